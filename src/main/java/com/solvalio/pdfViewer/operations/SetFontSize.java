package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * The font size of a Tf that a form field writes into its appearance; drawing does nothing, as
 * for SetFontName.
 */
public class SetFontSize extends PageObject {
	private double size;

	public SetFontSize(double size) {
		this.size = size;
	}

	/**
	 * Read back only through getSize; draw ignores it.
	 */
	public double getSize() {
		return size;
	}

	public void draw(Graphics2DAdapter g) {
	}
}
