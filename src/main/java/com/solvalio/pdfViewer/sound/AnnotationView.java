package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;

/**
 * The view of an annotation that is only shown: its contents, if any, are its tool tip.
 */
public class AnnotationView extends BaseAnnotationView {

	public AnnotationView(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
		refreshContent();
	}

	protected void refreshContent() {
		// Revalidated first so the tool tip shows current contents; null contents give no tool
		// tip.
		annotation.revalidate();
		setToolTipText(annotation.getContents());
	}
}
