package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * An annotation view whose content is refreshed through refreshContent, and that can run the
 * actions of its annotation.
 */
public class BaseAnnotationView extends AnnotationComponent {

	public BaseAnnotationView(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
	}

	/**
	 * Brings what the view holds of the annotation up to date; by default the annotation itself is
	 * revalidated.
	 */
	protected void refreshContent() {
		annotation.revalidate();
	}

	public void refresh() {
		// Content comes first, so the bounds that super.refresh takes come from the revalidated
		// annotation.
		refreshContent();
		super.refresh();
	}

	public Cursor getHandCursor() {
		return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}

	/**
	 * Hands each action, in order, to the action handler.
	 */
	public void runActions(Vector actions) {
		// With no actions or no handler nothing runs. An element that is not an Action throws
		// ClassCastException.
		if (actions == null || actionHandler == null) {
			return;
		}
		for (int i = 0; i < actions.size(); i++) {
			actionHandler.handleAction((Action) actions.get(i));
		}
	}
}
