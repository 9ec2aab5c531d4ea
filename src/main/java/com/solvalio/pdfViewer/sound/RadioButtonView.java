package com.solvalio.pdfViewer.sound;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.WidgetRadioButton;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The view of a radio button: a click gives the group the button's on value, which turns the
 * group's other buttons off.
 */
public class RadioButtonView extends ButtonWidgetView {

	public RadioButtonView(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
		setCursor(getHandCursor());
	}

	public void onActivate() {
		WidgetRadioButton button = (WidgetRadioButton) getWidget();
		try {
			// Setting the group's field, not the widget, is what turns the other buttons off.
			// Clicking a button that is already on leaves it on.
			button.getRadioButtonField().setValue(button.getOnValue());
		} catch (PDFException e) {
			if (DebugFlags.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
	}

	public JComponent createComponent() {
		return null;
	}

	public void loadValue() {
	}

	public void saveValue() {
	}
}
