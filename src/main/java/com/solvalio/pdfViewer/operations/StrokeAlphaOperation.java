/*
 * When drawn, sets the composite the renderer uses for later strokes and leaves the fill composite
 * as it is; it carries an ExtGState CA value.
 */
package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.AlphaComposite;

/**
 * ExtGState CA: the alpha of strokes.
 */
public class StrokeAlphaOperation extends PageObject {
	private AlphaComposite composite;

	public StrokeAlphaOperation(AlphaComposite composite) {
		this.composite = composite;
	}

	public void draw(Graphics2DAdapter g) {
		g.setStrokeComposite(composite);
	}
}
