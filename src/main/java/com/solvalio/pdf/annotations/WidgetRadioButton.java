/*
 * Radio-button widget that, when its group's value changes, switches its own appearance state
 * between its on value and Off and repaints its view.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdf.form.data.RadioButtonGroup;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.RadioButtonView;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class WidgetRadioButton extends WidgetButton {

	public WidgetRadioButton(FormField2 field, PdfDictionary widgetDict, boolean noView) {
		super(field, widgetDict, noView);
	}
	
	@Override
	public JComponent createComponent(Point2D pageOffset, IPDFActionHandler ah) {
		return new RadioButtonView(this, pageOffset, ah);
	}
	
	public void fieldValueChanged() {
		String val = getRadioButtonField().getValue();
		
		// A button is on only when the group value equals its own on value: group value B with on
		// value A gives Off, so buttons whose on value differs all show Off.
		if (val != null && PdfUtils.areEqual(val, getOnValue())) {
			setAppearanceState(val);
		} else {
			setAppearanceState("Off");
		}
		
		// Repaint is skipped when no component is attached.
		if (getComponent() != null) {
			getComponent().repaint();
		}
	}
	
	public RadioButtonGroup getRadioButtonField() {
		return (RadioButtonGroup) field;
	}
}
