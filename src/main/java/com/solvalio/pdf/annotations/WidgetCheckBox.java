package com.solvalio.pdf.annotations;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.form.data.CheckBoxField;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.CheckBoxComponent;

import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * A GUI component which represents a check box form field. Check boxes consist of Off and any On values.
 */
public class WidgetCheckBox extends WidgetButton {

	public WidgetCheckBox(FormField2 pFormField, PdfDictionary widget, boolean bCopyDrawing) {
		super(pFormField, widget, bCopyDrawing);
	}

	public JComponent createComponent(Point2D origin, IPDFActionHandler handler) {
		return new CheckBoxComponent(this, origin, handler);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.annotations.Widget#fieldValueChanged()
	 */
	@Override
	public void fieldValueChanged() {
		// A null value means unchecked and maps to the "Off" state.
		String val = ((CheckBoxField) field).getValue();
		if (val != null) {
			setAppearanceState(val);
		} else {
			setAppearanceState("Off"); //$NON-NLS-1$
		}
	}
}
