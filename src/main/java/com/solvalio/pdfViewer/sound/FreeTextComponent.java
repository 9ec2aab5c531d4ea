package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Cursor;
import java.awt.geom.Point2D;

/**
 * A view (Swing component) of an annotation that shows the default cursor.
 */
public class FreeTextComponent extends BaseAnnotationView {

	/**
	 * Constructor
	 * 
	 * @param annotation
	 * @param point
	 * @param parentPanel
	 */
	public FreeTextComponent(Annotation annotation, Point2D point, IPDFActionHandler parentPanel) {
		super(annotation, point, parentPanel);
		
		refreshContent();

		// The mouse listener is registered, but the cursor stays the default arrow rather than the
		// hand used by link views.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		addMouseListener(this);
	}

	/**
	 * Revalidates the annotation
	 */
	@Override
	protected void refreshContent() {
		annotation.revalidate();
	}

}
