package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.form.ListField;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

import java.io.PrintWriter;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * List box field that may hold several selected values.
 */
public class ListBox extends ChoiceFieldBase implements ListField {
	/**
	 * The type of a list field.
	 */
	public final static String TYPE_NAME = "List"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param formImpl
	 *            AcroForm that this field belongs to
	 * @param parent
	 *            Parent form field
	 * @param dict
	 *            Dictionary containing configuration properties for the field
	 */
	public ListBox(AcroFormImpl formImpl, FormField2 parent, PdfDictionary dict, PdfObject da, AnnotationContext context,
			int pageIndx, int fNum, boolean sameFile, CatalogWrapper doc) throws PDFException {
		super(formImpl, parent, dict, da, context, pageIndx, fNum, sameFile, doc);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#writePdf(java.io.PrintWriter)
	 */
	@Override
	protected void writePdf(PrintWriter fieldWriter) {
		Vector vals = getValues();
		// Nothing is written for null or no values, so the FDF carries no /V for an empty list.
		if (vals != null && vals.size() > 0) {
			// One value is written as a single string; two or more as an array after "/V ".
			if (vals.size() == 1) {
				fieldWriter.println("/V " + "(" + vals.get(0) + ")"); //$NON-NLS-1 //$NON-NLS-2
			} else {
				fieldWriter.println("/V "); //$NON-NLS-1
				FdfWriter.writeArray(vals, fieldWriter);
			}
		}
	}

	/**
	 * Reads the field value from the supplied XMLElement.
	 */
	@Override
	protected void appendXmlValue(XMLElement root) throws PDFException {
		Vector valueElements = root.getChildrenByName("value");
		// A missing value element yields an empty list, so setValues clears any existing
		// selection.
		Vector vals = new Vector();
		if (valueElements != null) {
			for (int i = 0; i < valueElements.size(); i++) {
				XMLElement valueElem = (XMLElement) valueElements.get(i);
				if (valueElem != null) {
					vals.add(PdfUtils.unescapeXml(valueElem.getContent()));
				}
			}
		}

		setValues(vals);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#hasValue()
	 */
	@Override
	protected boolean hasValue() {
		Vector vals = getValues();
		if (vals != null) {
			// Null and an empty list both count as empty.
			if (vals.size() != 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}	
	}


	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#getFieldTypeDesc()
	 */
	@Override
	public String getFieldTypeDesc() {
		return TYPE_NAME;
	}
}
