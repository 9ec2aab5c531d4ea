/*
 * A File whose isDirectory always answers true, whatever the path names on disk and whether it
 * exists.
 */
package com.solvalio.pdf.ui;

import java.io.File;

public class DirectoryFile extends File {

	public DirectoryFile(File parent) {
		super(parent, "");
	}

	public DirectoryFile(String pathname) {
		super(pathname);
	}

	public DirectoryFile(String parent, String child) {
		super(parent, child);
	}
	
	public boolean isDirectory() {
		return true;
	}

}
