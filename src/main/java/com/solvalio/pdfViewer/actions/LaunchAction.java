package com.solvalio.pdfViewer.actions;

/**
 * Opens a file with the program the system associates with it.
 */
public class LaunchAction extends Action {
	/**
	 * Kept as given; this class neither resolves nor checks the path.
	 */
	private String fileName;

	public LaunchAction(String fileName) {
		this.fileName = fileName;
	}

	public String getActionType() {
		return "Launch";
	}

	public String getFileName() {
		return fileName;
	}
}
