package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

import java.io.PrintWriter;

import nanoxml.XMLElement;

/**
 * A check box. Its value is the name of the state it is in, such as "Yes" or "Off", and null when
 * it has none.
 */
public class CheckBoxField extends ButtonFormField {
	public final static String TYPE_NAME = "CheckBox"; //$NON-NLS-1$

	private String value;
	private String defaultValue;

	public CheckBoxField(AcroFormImpl form, FormField2 parentField, PdfDictionary field, PdfObject resources,
			AnnotationContext annotContext, int objNumber, int genNumber, boolean bStoreDict, CatalogWrapper catalog)
			throws PDFException {
		super(form, parentField, field, resources, annotContext, objNumber, genNumber, bStoreDict, catalog);
	}

	public String getValue() {
		return value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the state; it is stored in /V as a name, and null removes /V.
	 */
	public void setValue(String value) throws PDFException {
		// Filling is refused only when permissions exist, no owner password was given and form
		// filling is not allowed. Nothing changes before the throw.
		PDFPermissions permissions = getPage().getDocument().getPermissions();
		if (permissions != null && !permissions.ownerPasswordEntered() && !permissions.isFillFormFieldsAllowed()) {
			throw new PDFPermissionException(Messages.bundle.getString("Nopermissiontofillformfields")); //$NON-NLS-1$
		}
		this.value = value;

		// Without a dictionary, only the in-memory value and the XML element change.
		if (dictionary != null) {
			if (value != null)
				dictionary.put("V", new PdfName(value)); //$NON-NLS-1$
			else
				dictionary.remove("V"); //$NON-NLS-1$
		}

		// updateXmlElement does nothing when the field has no XML element.
		updateXmlElement(xmlElement);
		repaintWidgets();
	}

	protected boolean hasValue() {
		return value != null;
	}

	protected void readFieldSpecifics(FormField2 parent, PdfDictionary dict) throws PDFException {
		// An absent /V or /DV leaves the current value as it is rather than clearing it.
		PdfName v = (PdfName) PdfObject.resolve(dict.get("V"));
		if (v != null) {
			value = v.getName();
		}
		PdfName dv = (PdfName) PdfObject.resolve(dict.get("DV"));
		if (dv != null) {
			defaultValue = dv.getName();
		}
	}

	protected void writePdf(PrintWriter out) {
		if (value != null) {
			out.println("/V " + PdfName.escape(value)); //$NON-NLS-1$
		}
	}

	protected void writeXmlContent(XMLElement root) {
		XMLElement valueElem = new XMLElement("value"); //$NON-NLS-1$
		valueElem.setContent(value);
		root.addChild(valueElem);
	}

	protected void appendXmlValue(XMLElement xmlData) throws PDFException {
		XMLElement valueElem = xmlData.getChildByName("value"); //$NON-NLS-1$
		if (valueElem != null) {
			// Goes through setValue, so the permission check applies and /V is updated too.
			setValue(PdfUtils.unescapeXml(valueElem.getContent()));
		}
	}

	protected void updateXmlElement(XMLElement element) {
		if (element != null) {
			element.setContent(value);
		}
	}

	protected void loadFromXml(XMLElement element) throws PDFException {
		if (element != null) {
			setValue(element.getContent());
		}
	}

	protected void refreshValue() throws PDFException {
	}

	/**
	 * Puts the check box back in its default state, or in none when there is no /DV.
	 */
	public void reset() throws PDFException {
		super.reset();
		setValue(defaultValue);
	}

	public String getFieldTypeDesc() {
		return TYPE_NAME;
	}
}
