package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;

/**
 * The view of shapes (circles, ink, polygons and text mark-up).
 */
public class ShapeComponent extends AnnotationView {

	/**
	 * Adds nothing: these shapes are shown like any annotation, with contents as tool tip.
	 */
	public ShapeComponent(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
	}
}
