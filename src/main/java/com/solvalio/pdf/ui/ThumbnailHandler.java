package com.solvalio.pdf.ui;

/**
 * Told by the thumbnail list when the user picks a page.
 */
public interface ThumbnailHandler {
	/**
	 * @param pageIndex the index of the chosen page, from 0
	 */
	public void pageChanged(int pageIndex);
}
