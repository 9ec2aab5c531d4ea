package com.solvalio.pdf;

/**
 * A node of a document's outline (bookmark) tree.
 */
public interface Bookmark {
	/**
	 * The title is the only thing this interface lets callers change.
	 */
	public void setTitle(String title);
}
