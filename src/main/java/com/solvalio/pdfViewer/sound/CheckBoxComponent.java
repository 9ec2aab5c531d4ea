/*
 * Toggles a check-box field between its widget's on value and "Off" when the button view is
 * clicked, then repaints. The field is changed directly, with no editing component, so
 * createComponent returns null and loadValue and saveValue do nothing.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.WidgetCheckBox;
import com.solvalio.pdf.form.data.CheckBoxField;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The view of a check box: a click turns it on (its on value) or off ("Off").
 */
public class CheckBoxComponent extends ButtonWidgetView {

	public CheckBoxComponent(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
		setCursor(getHandCursor());
	}

	public void onActivate() {
		WidgetCheckBox checkBox = (WidgetCheckBox) getWidget();
		CheckBoxField field = (CheckBoxField) checkBox.getField();
		try {
			// If the field already holds this box's on value it becomes "Off"; any other value,
			// such as "Off" or another value, becomes this box's on value.
			if (PdfUtils.areEqual(field.getValue(), checkBox.getOnValue())) {
				field.setValue("Off"); //$NON-NLS-1$
			} else {
				field.setValue(checkBox.getOnValue());
			}
		} catch (PDFException e) {
			// A failed setValue is printed only with debugging on; the repaint still follows.
			if (DebugFlags.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		repaint();
	}

	public JComponent createComponent() {
		return null;
	}

	public void loadValue() {
	}

	public void saveValue() {
	}
}
