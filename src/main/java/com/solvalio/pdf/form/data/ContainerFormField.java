/*
 * A field with no value of its own that groups child fields. XML export, PDF writing and XML
 * import are passed on to the children held in kids, and the value-related hooks are left empty.
 */
package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

import java.io.PrintWriter;
import java.util.Vector;

import nanoxml.XMLElement;

public class ContainerFormField extends FormField2 {
	public static final String TYPE_CONTAINER = "Container"; //$NON-NLS-1$


	protected ContainerFormField(AcroFormImpl form, FormField2 parentField, PdfDictionary field, PdfObject valueObject, AnnotationContext annotContext, int annotIndex, int tabOrder, boolean inPageDictionary, CatalogWrapper acroForm) throws PDFException {
		super(form, parentField, field, valueObject, annotContext, annotIndex, tabOrder, inPageDictionary, acroForm);
	}

	/**
	 * The container adds no attributes of its own, and each child writes itself under the same
	 * root element. A null kids list exports nothing.
	 */
	protected void writeXmlContent(XMLElement aRoot) {
		if (kids != null) {
			for (int i=0; i < kids.size(); i++) {
				FormField2 aChild = (FormField2) kids.get(i);
				aChild.exportToXml(aRoot);
			}
		}
	}
	
	/**
	 * Children are written inline as nested dictionaries between << and >> inside one /Kids array,
	 * not as references. When kids is null, no /Kids entry is written at all.
	 */
	protected void writePdf(PrintWriter aPw) throws PDFException {
		if (kids != null) {

			aPw.println("/Kids ["); //$NON-NLS-1$
			for (int i=0; i < kids.size(); i++) {
				FormField2 aC = (FormField2) kids.get(i);
				aPw.println("<<"); //$NON-NLS-1$
				aC.writePdfField(aPw);
				aPw.println(">>"); //$NON-NLS-1$
			}
			aPw.println("]"); //$NON-NLS-1$
		}
	}

	/**
	 * Sends each nested field element to the child whose name matches its name attribute, and that
	 * child applies its own part. Elements with no name, or with no matching child, are skipped
	 * without error.
	 */
	protected void appendXmlValue(XMLElement elem) throws PDFException {
		Vector v = elem.getChildrenByName("field");
		
		if (v != null && v.size() > 0) {
			for (int i = 0; i < v.size(); i++) {
				XMLElement aChildElem = (XMLElement) v.get(i);
				
				if (aChildElem != null) {
					String name = PdfUtils.toStringOrNull(aChildElem.getAttribute("name"));
					if (name != null) {
						FormField2 aChild = findField(name);
						
						if (aChild != null) {
							aChild.appendXml(aChildElem);
						}
					}
				}
			}
		}
	}
	
	public String getFieldType() {
		return null;
	}
	
	protected void loadFromXml(XMLElement elem) throws PDFException {}

	
	/**
	 * Reports no value, in line with the empty load, refresh and update hooks below.
	 */
	protected boolean hasValue() {
		return false;
	}

	protected void readFieldSpecifics(FormField2 parentField, PdfDictionary objKids) { }

	protected void updateXmlElement(XMLElement elem) {}
	
	protected void refreshValue() throws PDFException { }
	
	public String getFieldTypeDesc() { return TYPE_CONTAINER; }
}
