/*
 * Adds nothing to AnnotationView: it is painted, with its contents as tool tip, exactly as there.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;

/**
 * The view of lines.
 */
public class LineComponent extends AnnotationView {

	public LineComponent(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
	}
}
