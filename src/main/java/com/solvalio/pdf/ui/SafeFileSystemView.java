package com.solvalio.pdf.ui;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * File system view whose roots are listed without touching the drives, so that a removable
 * drive with no medium is not probed when a file chooser opens.
 */
public class SafeFileSystemView extends FileSystemView {
	/**
	 * FileSystemView leaves this abstract, so folder creation goes to the platform's own view.
	 */
	public File createNewFolder(File containingDir) throws IOException {
		return FileSystemView.getFileSystemView().createNewFolder(containingDir);
	}

	public File[] getRoots() {
		// Only the root paths are read here, and each is wrapped by its path alone.
		File[] roots = File.listRoots();
		File[] result = new File[roots.length];
		for (int i = 0; i < roots.length; i++) {
			result[i] = new DirectoryFile(roots[i].getPath());
		}
		return result;
	}
}
