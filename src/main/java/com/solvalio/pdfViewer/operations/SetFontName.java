package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * The font name of a Tf that a form field writes into its appearance. The font itself travels in
 * the graphics state of the text operations, so drawing does nothing.
 */
public class SetFontName extends PageObject {
	/**
	 * Read back only through getName; draw ignores it.
	 */
	private String name;

	public SetFontName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void draw(Graphics2DAdapter g) {
	}
}
