package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;
import com.solvalio.pdfViewer.paint.TilingPattern;

import java.awt.Color;

/**
 * Gives an uncoloured tiling pattern the colour of the scn components before it paints.
 */
public class PatternFillOperation extends PageObject {
	private TilingPattern pattern;
	private Color color;

	public PatternFillOperation(TilingPattern pattern, Color color) {
		this.pattern = pattern;
		this.color = color;
	}

	public void draw(Graphics2DAdapter g) {
		// The colour is set on the shared pattern object. It holds for every later use of that
		// pattern until set again.
		pattern.setColor(color);
	}
}
