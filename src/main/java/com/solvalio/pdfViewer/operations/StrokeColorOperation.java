/*
 * Holds a paint and, when replayed, makes it the renderer's stroke paint, while fills keep their
 * own paint.
 */
package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.Paint;

/**
 * Sets the paint of strokes.
 */
public class StrokeColorOperation extends PageObject {
	private Paint paint;

	public StrokeColorOperation(Paint paint) {
		this.paint = paint;
	}

	public void draw(Graphics2DAdapter g) {
		g.setStrokePaint(paint);
	}
}
