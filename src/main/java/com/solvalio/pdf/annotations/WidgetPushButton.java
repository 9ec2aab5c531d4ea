/*
 * Push-button widget that shows a hand-cursor view and leaves its appearance untouched when the
 * field value changes, since pressing it carries no stored on or off state here.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.HandCursorAnnotationView;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class WidgetPushButton extends WidgetButton {

	public WidgetPushButton(FormField2 field, PdfDictionary widgetDict, boolean noView) {
		super(field, widgetDict, noView);
	}

	
	@Override
	public JComponent createComponent(Point2D pageOffset, IPDFActionHandler ah) {
		return new HandCursorAnnotationView(this, pageOffset, ah);
	}


	@Override
	public void fieldValueChanged() {
		//Push button widgets do not change their appearance when the value changes
	}


}
