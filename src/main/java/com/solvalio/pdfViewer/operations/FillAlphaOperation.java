/*
 * When drawn, sets the composite the renderer uses for later fills and leaves the stroke composite
 * as it is; it carries an ExtGState ca value.
 */
package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.AlphaComposite;

/**
 * ExtGState ca: the alpha of fills.
 */
public class FillAlphaOperation extends PageObject {
	private AlphaComposite composite;

	public FillAlphaOperation(AlphaComposite composite) {
		this.composite = composite;
	}

	public void draw(Graphics2DAdapter g) {
		g.setFillComposite(composite);
	}
}
