package com.solvalio.pdf.ui;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * Static helpers for showing file choosers; the last approved directory is kept in one static
 * field shared by every dialog.
 */
public class FileDialogs {
	public static int SAVE = 0;
	public static int OPEN = 1;
	public static int CUSTOM = 2;

	private static File lastDirectory = null;

	/**
	 * Create a file chooser based on the running Java version.
	 */
	protected static JFileChooser createChooser() {
		JFileChooser chooser = null;

		String version = System.getProperty("java.version");
		StringTokenizer st = new StringTokenizer(version, ".");
		// The first token is skipped, so "1.3.1" gives a minor of 3 while "11.0.2" gives 0 and
		// "17" leaves no second token for the next call.
		st.nextToken();
		int minor = st.hasMoreTokens() ? PdfUtils.toInt(st.nextToken()) : 0;

		// Versions whose second number is below 4 get a SafeFileSystemView instead of the default
		// file system view.
		if (minor >= 4) {
			chooser = new JFileChooser();
		} else {
			chooser = new JFileChooser(new SafeFileSystemView());
		}

		return chooser;
	}

	/**
	 * Create a custom file chooser that asks the user before overwriting files.
	 */
	protected static JFileChooser createOverwriteChooser() {
		JFileChooser chooser = null;

		String version = System.getProperty("java.version");
		StringTokenizer st = new StringTokenizer(version, ".");
		st.nextToken();
		// Same version parsing as createChooser, so the same version strings give the same minor
		// number here.
		int minor = st.hasMoreTokens() ? PdfUtils.toInt(st.nextToken()) : 0;

		if (minor >= 4) {
			chooser = new OverwriteFileChooser();
		} else {
			chooser = new OverwriteFileChooser(new SafeFileSystemView());
		}

		return chooser;
	}

	/**
	 * Returns the approved file, or null when the dialog is cancelled or dialogType is not SAVE,
	 * OPEN or CUSTOM.
	 */
	public static File showFileDialog(Component parent, String defaultDirectory, boolean useNameFieldAsSelectedFile, int dialogType,
			String extensions[], String defaultExtension) {
		JFileChooser chooser = null;
		// Only SAVE dialogs use the chooser that asks before replacing an existing file.
		if (dialogType == SAVE) {
			chooser = createOverwriteChooser();
			((OverwriteFileChooser) chooser).defaultExtension = defaultExtension;
		} else {
			chooser = createChooser();
		}

		// Set remembered last directory
		chooser.setCurrentDirectory(lastDirectory);
		// Can override last directory by passing in a location to use.
		if (defaultDirectory != null) {
			// A non-null defaultDirectory replaces the remembered directory, and with
			// useNameFieldAsSelectedFile it also fills the name field.
			File directory = new File(defaultDirectory);
			chooser.setCurrentDirectory(directory);
			if (useNameFieldAsSelectedFile) {
				chooser.setSelectedFile(directory);
			}
		}

		// Removing every filter first leaves "all files" as the first entry and the extension
		// filter, when given, as the one selected.
		FileFilter filters[] = chooser.getChoosableFileFilters();
		if (filters != null) {
			for (int j = 0; j < filters.length; j++) {
				chooser.removeChoosableFileFilter(filters[j]);
			}
		}

		chooser.addChoosableFileFilter(new AllFilesFilter());

		if (extensions != null) {
			FileFilter curFilter = new ExtensionFileFilter(extensions);
			chooser.addChoosableFileFilter(curFilter);
			chooser.setFileFilter(curFilter);
		}

		int retVal = -1;
		if (dialogType == OPEN) {
			retVal = chooser.showOpenDialog(parent);
		} else if (dialogType == SAVE) {
			retVal = chooser.showSaveDialog(parent);
		} else if (dialogType == CUSTOM) {
			retVal = chooser.showDialog(parent, "Choose");
		}

		if (retVal == JFileChooser.APPROVE_OPTION) {
			File selectedFile = chooser.getSelectedFile();
			// Save with no extension typed: "report" with defaultExtension "pdf" becomes
			// "report.pdf".
			if (dialogType == SAVE && !PdfUtils.isBlank(defaultExtension)
					&& PdfUtils.isBlank(FileDialogs.getLowerCaseExtension(chooser.getSelectedFile())))
				selectedFile = new File(selectedFile.getAbsolutePath() + "." + defaultExtension);

			// Always remember the last directory used.
			lastDirectory = selectedFile.getParentFile();
			return selectedFile;
		}
		return null;
	}

	/**
	 * Remember the parent directory of this file for later dialogs.
	 */
	public static void rememberDirectory(File directory) {
		// Stores the parent of the given file, not the file itself; a file with no parent sets the
		// remembered directory to null.
		lastDirectory = directory.getParentFile();
	}

	/** Shortcut for copying a file to disk */
	public static void copyFile(File source, File dest) throws Exception {
		// Streams are only closed when the copy finishes; an exception while reading or writing
		// leaves both open.
		FileInputStream in = new FileInputStream(source);
		FileOutputStream out = new FileOutputStream(dest);

		byte[] buf = new byte[1024];
		int i = 0;
		while ((i = in.read(buf)) != -1) {
			out.write(buf, 0, i);
		}
		in.close();
		out.close();
	}

	/** Helper for getting file extension. */
	public static String getFileExtension(File f) {
		if (f != null) {
			String filename = f.getName();
			int dotpos = filename.lastIndexOf('.');
			// A leading dot or a trailing dot counts as no extension: ".profile" and "name." both
			// return null.
			if (dotpos > 0 && dotpos < filename.length() - 1)
				return filename.substring(dotpos + 1);
		}
		return null;
	}

	/**
	 * Lists names from the file up to the root, so the file name comes first and the root last;
	 * returns null if the path cannot be made canonical.
	 */
	private static List getPathComponents(File file) {
		List retList = new ArrayList();
		try {
			file = file.getCanonicalFile();
			// getCanonicalFile() resolves symlinks and ".."
			while (file != null) {
				retList.add(file.getName());
				file = file.getParentFile();
			}
		} catch (IOException ioe) {
			// return null to indicate the path could not be resolved
			ioe.printStackTrace();
			retList = null;
		}
		return retList;
	}

	private static String buildRelativePath(List startPathComponents, List endPathComponents, String fileSeparator) {
		String retVal = "";
		// Both lists run from leaf to root, so comparing from the last index walks down from the
		// root.
		int orgPathShared = startPathComponents.size() - 1;
		int newPathShared = endPathComponents.size() - 1;
		// Trim off common prefixes
		while (orgPathShared >= 0 && newPathShared >= 0 && startPathComponents.get(orgPathShared).equals(endPathComponents.get(newPathShared))) {
			orgPathShared--;
			newPathShared--;
		}
		// For each level of directory in the original path that
		// isn't included in the
		// new path, add a ../ to the backward traveling path
		for (int i = orgPathShared; i >= 0; i--) {
			retVal += ".." + fileSeparator;
		}
		// Add the file label, and file path components of the
		// new file, at this point we know we're above the
		// common path component shared by both.
		for (int i = newPathShared; i >= 1; i--) {
			retVal += endPathComponents.get(i) + fileSeparator;
		}
		// Index 0 is the target's own name; paths that match give an empty string.
		if (newPathShared >= 0) {
			retVal += endPathComponents.get(0);
		}
		if (retVal.length() >= 1 && retVal.endsWith(fileSeparator)) {
			// Strip trailing separator
			retVal = retVal.substring(0, retVal.length() - 1);
		}
		return retVal;
	}

	/**
	 * Throws NullPointerException if either path cannot be made canonical, because
	 * getPathComponents then returns null.
	 */
	public static String getRelativePath(File file, File relativeTo, String fileSeparator) {
		List startPath = getPathComponents(file);
		List endPath = getPathComponents(relativeTo);
		return buildRelativePath(startPath, endPath, fileSeparator);
	}

	/**
	 * Get the name of the file without its extension. If you pass in /myHomedir/myFile.txt then you
	 * will get myFile, or /myHomedir/myFile when fullPath is true.
	 * 
	 * @param f
	 * @return string -- the file name or absolute path without extension.
	 */
	public static String getBaseName(File f, boolean fullPath) {
		String baseName = null;

		if (f != null) {
			// get the filename of the file.
			if (fullPath)
				baseName = f.getAbsolutePath();
			else {
				baseName = f.getName();
			}

			// strip off the extension.
			int dotpos = baseName.lastIndexOf('.');
			// Same dot rule as getFileExtension, applied to the file name part only.
			if (dotpos > baseName.length() - f.getName().length() && dotpos < baseName.length() - 1) {
				return baseName.substring(0, dotpos);
			}
		}
		return baseName;
	}

	/**
	 * Display a file dialog box and return the path as a string to the caller.
	 **/
	public static String showFilePath(Component parent, String defaultDirectory, boolean useNameFieldAsSelectedFile, int dialogType, String extensions[],
			String defaultExtension) {
		String retPath = null;
		File f = showFileDialog(parent, defaultDirectory, useNameFieldAsSelectedFile, dialogType, extensions, defaultExtension);
		if (f != null) {
			retPath = f.getAbsolutePath();
		}
		return retPath;

	}

	public static File[] showMultiFileDialog(Component parent, String defaultDirectory, boolean useNameFieldAsSelectedFile, int dialogType,
			String extensions[]) {
		JFileChooser chooser = createChooser();
		chooser.setMultiSelectionEnabled(true);

		// A null defaultDirectory makes the File constructor throw, so the empty path stays in
		// use.
		File f = new File("");
		try {
			f = new File(defaultDirectory);
		} catch (Exception e) {

		}

		chooser.setCurrentDirectory(f);
		if (useNameFieldAsSelectedFile)
			chooser.setSelectedFile(f);
		else
			chooser.setSelectedFile(null);

		FileFilter filters[] = chooser.getChoosableFileFilters();
		if (filters != null) {
			for (int j = 0; j < filters.length; j++) {
				chooser.removeChoosableFileFilter(filters[j]);
			}
		}

		chooser.addChoosableFileFilter(new AllFilesFilter());

		if (extensions != null) {
			FileFilter curFilter = new ExtensionFileFilter(extensions);
			chooser.addChoosableFileFilter(curFilter);
			chooser.setFileFilter(curFilter);
		}

		int retVal = -1;
		if (dialogType == OPEN) {
			retVal = chooser.showOpenDialog(parent);
		} else if (dialogType == SAVE) {
			retVal = chooser.showSaveDialog(parent);
		} else if (dialogType == CUSTOM) {
			retVal = chooser.showDialog(parent, "Choose");
		}

		if (retVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFiles();
		}
		return null;
	}

	/**
	 * Returns the lower case extension for a file, or null if the file does not have an
	 * extension.
	 */
	public static String getLowerCaseExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	private static class OverwriteFileChooser extends JFileChooser {
		private String defaultExtension;

		public OverwriteFileChooser() {
			super();
		}

		public OverwriteFileChooser(FileSystemView currentDirectoryModel) {
			super(currentDirectoryModel);
		}

		/**
		 * Leaving the method without calling super keeps the dialog open, so a "No" answer lets
		 * the user choose another name.
		 */
		public void approveSelection() {
			File selectedPDF = getSelectedFile();
			if (selectedPDF != null && !PdfUtils.isBlank(defaultExtension) && PdfUtils.isBlank(getLowerCaseExtension(selectedPDF)))
				selectedPDF = new File(selectedPDF.getAbsolutePath() + "." + defaultExtension);

			// Only an explicit "No" blocks saving; closing the warning dialog counts as consent.
			if (selectedPDF != null && selectedPDF.exists() && confirmOverwrite(selectedPDF) == JOptionPane.NO_OPTION) {
			} else {
				super.approveSelection();
			}
		}

		/**
		 * Warn the user before overwriting any file.
		 */
		private int confirmOverwrite(File file) {
			String message = new StringBuffer("File ").append(file.getAbsolutePath()).append(" already exists.\nDo you want to overwrite this file?")
					.toString();
			return JOptionPane.showOptionDialog(getParent(), message, "Save Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null,
					null);
		}
	}
}
