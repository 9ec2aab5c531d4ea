package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * d0 or d1 in a Type 3 glyph procedure: the glyph's advance width.
 */
public class Type3Width extends PageObject {
	/**
	 * The advance taken from the d0 or d1 operands; getWidth is the only reader.
	 */
	private double width;

	public Type3Width(double width) {
		this.width = width;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * Draws nothing: this operator only gives the glyph's width.
	 */
	public void draw(Graphics2DAdapter g) {
	}
}
