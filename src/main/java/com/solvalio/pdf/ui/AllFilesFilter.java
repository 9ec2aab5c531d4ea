package com.solvalio.pdf.ui;

import java.io.File;

import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * Accepts every file; described with the look and feel's "All Files" text.
 */
public class AllFilesFilter extends FileFilter {
	public boolean accept(File f) {
		return true;
	}

	public String getDescription() {
		// Uses the look and feel's own text, so it matches the file chooser's wording.
		return UIManager.getString("FileChooser.acceptAllFileFilterText");
	}
}
