package com.solvalio.pdfViewer.graphics;

/**
 * One drawing operation of a page's display list.
 */
public abstract class PageObject {
	/**
	 * Each object draws through the adapter, which holds the current paints and clip.
	 */
	public abstract void draw(Graphics2DAdapter g);
}
