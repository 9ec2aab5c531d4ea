package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.Paint;

/**
 * Sets the paint of fills (a colour, a pattern or a shading).
 */
public class FillColorOperation extends PageObject {
	private Paint paint;

	public FillColorOperation(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Only the fill paint is set; strokes keep their own paint.
	 */
	public void draw(Graphics2DAdapter g) {
		g.setFillPaint(paint);
	}
}
