package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * The view of a button that is not edited through a component: a click on an editable button
 * activates it (onActivate), then runs its actions.
 */
public abstract class ButtonWidgetView extends ButtonComponent {

	public ButtonWidgetView(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
	}

	/**
	 * What a click does to the field, such as checking a box.
	 */
	public abstract void onActivate();

	public void mouseClicked(MouseEvent e) {
		// Only the first click of a series counts, so a double click toggles once. A field that is
		// not editable neither changes nor runs its actions.
		if (e.getClickCount() == 1 && getWidget().isEditable()) {
			onActivate();
			runActions(annotation.getActions());
		}
	}
}
