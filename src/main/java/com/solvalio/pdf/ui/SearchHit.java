package com.solvalio.pdf.ui;

/**
 * One place where a searched text was found: the page and the region of the text on it.
 */
public class SearchHit {
	private int pageNumber;
	private TextSearcher region;

	/**
	 * The region is kept as given; search has already moved it by the page's display origin.
	 */
	public SearchHit(int pageNumber, TextSearcher region) {
		this.pageNumber = pageNumber;
		this.region = region;
	}

	/**
	 * The one-based page number.
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	public TextSearcher getRegion() {
		return region;
	}

	/**
	 * The line shown in the list of hits.
	 */
	public String toString() {
		// Shows the bundle's label, the number as stored, and the text of the region.
		return Messages.bundle.getString("Page") + " " + pageNumber + ": " + region.getText();
	}
}
