package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.form.ComboField;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

/**
 * Combo box field whose value storage and handling come from ChoiceFieldBase.
 */
public class ComboBox extends ChoiceFieldBase implements ComboField {
	public final static String TYPE_NAME = "ComboBox"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param formImpl
	 *            Parent acro form
	 * @param parentFld
	 *            Parent form field
	 * @param dict
	 *            Dictionary used to configure this field
	 */
	public ComboBox (AcroFormImpl formImpl, FormField2 parentFld, PdfDictionary dict, PdfObject fieldObj,
			AnnotationContext context, int pageIndx, int fieldNum, boolean sameFile, CatalogWrapper cw) throws PDFException {
		super(formImpl, parentFld, dict, fieldObj, context, pageIndx, fieldNum, sameFile, cw);
	}

	@Override
	public boolean hasValue() {
		// Only null counts as empty; an empty string is treated as a value.
		if (getValue() != null) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#getFieldTypeDesc()
	 */
	@Override
	public String getFieldTypeDesc() {
		return TYPE_NAME;
	}

}
