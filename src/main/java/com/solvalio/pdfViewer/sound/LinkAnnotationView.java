/*
 * Clickable view of a Link annotation. Construction revalidates the annotation, sets a tooltip and
 * a hand cursor, and registers the view as its own mouse listener. A single left click then runs
 * every action the link carries through runActions.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Link;
import com.solvalio.pdfViewer.actions.Action;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.actions.URLAction;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Supports Link annotation Views
 */
public class LinkAnnotationView extends BaseAnnotationView implements MouseListener {

	/**
	 * Constructor
	 * 
	 * @param annotation
	 * @param point
	 * @param parentPanel
	 */
	public LinkAnnotationView(Link annotation, Point2D point, IPDFActionHandler parentPanel) {
		super(annotation, point, parentPanel);

		refreshContent();

		setCursor(getHandCursor());

		addMouseListener(this);
	}

	/**
	 * Revalidates the annotation and updates the tooltip
	 */
	@Override
	protected void refreshContent() {
		annotation.revalidate();

		updateTooltip();
	}

	public void mouseClicked(MouseEvent e) {
		// The bitwise test accepts a left click even while modifier keys are held, and double
		// clicks are ignored.
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
			if (e.getClickCount() == 1) {
				// Run actions
				runActions(((Link) annotation).getActions());
			}
		}
	}

	private void updateTooltip() {
		Vector<Action> actions = ((Link) annotation).getActions();
		for (int i = 0; i < actions.size(); i++) {
			Action action = actions.get(i);
			// Only the first URL action sets the tooltip, and a link without one keeps whatever
			// tooltip it already had.
			if (action instanceof URLAction) {
				setToolTipText(((URLAction) action).getURL());
				break;
			}
		}
	}

	public void focusLost(FocusEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}
}
