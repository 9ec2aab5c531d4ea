package com.solvalio.pdf.ui;

import java.io.File;

/**
 * Resolves the file names that actions name.
 */
public class PathResolver {
	/**
	 * A relative name is taken from the folder of the document's file; an absolute name, or any
	 * name when the document has no file, is returned as given.
	 */
	public static String resolve(String fileName, File documentFile) {
		if (documentFile == null || new File(fileName).isAbsolute()) {
			return fileName;
		}
		// The document path is made absolute first, so a bare file name still has a parent folder.
		return new File(documentFile.getAbsoluteFile().getParentFile(), fileName).getPath();
	}
}
