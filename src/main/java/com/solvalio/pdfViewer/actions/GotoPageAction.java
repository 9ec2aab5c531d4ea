package com.solvalio.pdfViewer.actions;

/**
 * Goes to a page of this document.
 */
public class GotoPageAction extends Action {
	private int pageNumber;

	/**
	 * @param pageNumber the target page, 1 for the first page
	 */
	public GotoPageAction(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getActionType() {
		return "GoTo";
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Same numbering as the constructor. The value is not range checked, so an out-of-range page
	 * is kept.
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
