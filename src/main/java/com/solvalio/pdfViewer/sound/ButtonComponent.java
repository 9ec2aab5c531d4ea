package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * The view of a button widget. It follows the mouse, so that the button is painted with its down
 * appearance while pressed and its rollover appearance while the mouse is over it.
 */
public abstract class ButtonComponent extends WidgetAnnotationView {
	private boolean pressed;
	private boolean rolledOver;

	public ButtonComponent(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
	}

	public boolean isPressed() {
		return pressed;
	}

	public boolean isRolledOver() {
		return rolledOver;
	}

	/**
	 * Painting picks the down or rollover appearance from these flags, so each change is followed
	 * by a repaint.
	 */
	public void mousePressed(MouseEvent e) {
		pressed = true;
		repaint();
	}

	public void mouseReleased(MouseEvent e) {
		pressed = false;
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
		rolledOver = true;
		repaint();
	}

	/**
	 * Leaving does not clear pressed; only a release does.
	 */
	public void mouseExited(MouseEvent e) {
		rolledOver = false;
		repaint();
	}
}
