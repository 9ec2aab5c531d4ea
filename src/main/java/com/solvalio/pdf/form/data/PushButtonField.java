/*
 * Fills the value hooks of ButtonFormField for a button that holds no state: hasValue always
 * answers false, and each read, write, XML and refresh hook does nothing, so only the behaviour
 * inherited from ButtonFormField applies.
 */
package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

import java.io.PrintWriter;

import nanoxml.XMLElement;

/**
 * A push button. It has no value, so it exports and imports nothing.
 */
public class PushButtonField extends ButtonFormField {
	public final static String TYPE_NAME = "PushButton"; //$NON-NLS-1$

	public PushButtonField(AcroFormImpl form, FormField2 parentField, PdfDictionary field, PdfObject resources,
			AnnotationContext annotContext, int objNumber, int genNumber, boolean bStoreDict, CatalogWrapper catalog)
			throws PDFException {
		super(form, parentField, field, resources, annotContext, objNumber, genNumber, bStoreDict, catalog);
	}

	/**
	 * Always false, since the class keeps no field a value could be stored in.
	 */
	protected boolean hasValue() {
		return false;
	}

	/**
	 * Ignores /V and /DV, so a dictionary holding either leaves the button unchanged.
	 */
	protected void readFieldSpecifics(FormField2 parent, PdfDictionary dict) {
	}

	/**
	 * Writes no /V line, unlike the check box and choice fields.
	 */
	protected void writePdf(PrintWriter out) {
	}

	protected void writeXmlContent(XMLElement root) {
	}

	protected void appendXmlValue(XMLElement xmlData) {
	}

	protected void updateXmlElement(XMLElement element) {
	}

	protected void loadFromXml(XMLElement element) {
	}

	protected void refreshValue() {
	}

	public String getFieldTypeDesc() {
		return TYPE_NAME;
	}
}
