/*
 * Base type for button form fields: it always reports the "Btn" field type and passes its
 * constructor arguments unchanged to the shared field constructor.
 */
package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

public abstract class ButtonFormField extends FormField2 {
	/**
	 * Each flag is a single power-of-two bit (1<<14, 1<<15, 1<<16), so the flags can be tested and
	 * combined with bitwise operations on a field-flags integer.
	 */
	public static final int NO_TOGGLE_TO_OFF = 16384;
	public static final int RADIO_FLAG = 32768;
	public static final int PUSH_BUTTON_FLAG = 65536;
	public static final String TYPE_BUTTON = "Btn"; //$NON-NLS-1$

	protected ButtonFormField(AcroFormImpl form, FormField2 parentField, PdfDictionary field, PdfObject valueObject, AnnotationContext annotContext, int annotIndex, int tabOrder, boolean inPageDictionary, CatalogWrapper acroForm) throws PDFException {
		super(form, parentField, field, valueObject, annotContext, annotIndex, tabOrder, inPageDictionary, acroForm);
	}
	
	public String getFieldType() {
		return ButtonFormField.TYPE_BUTTON;
	}
}
