/*
 * Button-widget view that only shows a hand cursor over its annotation. Activation, loading and
 * saving do nothing, and createComponent returns null, so no Swing editor is built.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Cursor;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * This is just an empty component that displays a hand cursor.
 */
public class HandCursorAnnotationView extends ButtonWidgetView {

	public HandCursorAnnotationView(Annotation annotation, Point2D point, IPDFActionHandler parentPanel) {
		super(annotation, point, parentPanel);

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void onActivate() {
	}

	@Override
	public JComponent createComponent() {
		return null;
	}

	@Override
	public void loadValue() {
	}

	@Override
	public void saveValue() {
	}
}
