package com.solvalio.pdf.annotations;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.form.data.FormField2;

/**
 * An abstract class for choice widgets such as combo boxes.
 */
public abstract class WidgetChoice extends Widget {

	/**
	 * Adds no behaviour; it only groups choice widgets under Widget.
	 */
	public WidgetChoice(FormField2 pFormField, PdfDictionary widget, boolean bCopyDict) {
		super(pFormField, widget, bCopyDict);
	}

}
