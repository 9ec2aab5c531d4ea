package com.solvalio.pdfViewer.actions;

/**
 * Opens another PDF file at a page.
 */
public class GotoPageRemoteAction extends Action {
	/**
	 * Kept as the action gives it; nothing here resolves the name or checks that the file exists.
	 */
	private String fileName;
	private int pageNumber;

	/**
	 * @param pageNumber the target page, 1 for the first page
	 */
	public GotoPageRemoteAction(String fileName, int pageNumber) {
		this.fileName = fileName;
		this.pageNumber = pageNumber;
	}

	public String getActionType() {
		return "GoToR";
	}

	public String getFileName() {
		return fileName;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}
