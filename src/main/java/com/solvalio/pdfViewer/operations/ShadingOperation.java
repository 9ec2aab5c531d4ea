/*
 * Paints a shading when drawn, over an area chosen in this order: the shading's bounding box, then
 * the current clip, then the whole device mapped back through the inverse transform. An axial
 * shading fills the area itself using the transform copied at construction, and any other paint is
 * set on the graphics and filled.
 */
package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;
import com.solvalio.pdfViewer.paint.AxialShadingPaint;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

/**
 * sh: paints a shading over its bounding box, or else over the whole current clip.
 */
public class ShadingOperation extends PageObject {
	private Paint paint;
	private Rectangle2D bbox;
	private AffineTransform transform;

	public ShadingOperation(Paint paint, Rectangle2D bbox, GraphicsState state) {
		this.paint = paint;
		this.bbox = bbox;
		// The copy keeps later changes to the state's transform from moving the shading.
		transform = new AffineTransform(state.getTransform());
	}

	public void draw(Graphics2DAdapter g) {
		Shape area = bbox;
		if (area == null) {
			area = g.graphics.getClip();
		}
		if (area == null) {
			try {
				// With no clip, the device bounds taken back to user space cover all that can be
				// seen; a singular transform draws nothing.
				area = g.graphics.getTransform().createInverse().createTransformedShape(g.graphics.getDeviceConfiguration().getBounds());
			} catch (NoninvertibleTransformException e) {
				return;
			}
		}

		if (paint instanceof AxialShadingPaint) {
			((AxialShadingPaint) paint).fillShape(g.graphics, area, transform);
		} else {
			g.graphics.setPaint(paint);
			g.graphics.fill(area);
		}
	}
}
