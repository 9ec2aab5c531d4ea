package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StreamObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * The XFA packet of an AcroForm: its template, which names the fields, and its datasets, which
 * hold their data. The /XFA entry is either one stream with the whole XDP document or an array of
 * packet names and streams. A field's data is the first element under the datasets whose name
 * is the field's name.
 */
public class XFAForm {
	private XMLElement template;
	private XMLElement datasets;
	/** The stream written back by refresh: the datasets packet, or the whole document. */
	private StreamObject stream;
	/** The whole XDP document when /XFA is one stream, else null. */
	private XMLElement document;

	private XFAForm() {
	}

	/**
	 * @return the form's XFA, or null when the AcroForm dictionary has no /XFA entry
	 */
	public static XFAForm create(PdfDictionary acroFormDict) throws PDFException {
		PdfObject xfa = PdfObject.resolve(acroFormDict.get("XFA"));
		if (xfa == null) {
			return null;
		}

		XFAForm form = new XFAForm();
		if (xfa instanceof ArrayObject) {
			ArrayObject packets = (ArrayObject) xfa;
			// Entries come as name, stream pairs. A trailing name without a stream is ignored, as
			// are packets other than template and datasets.
			for (int i = 0; i + 1 < packets.size(); i += 2) {
				String name = ((PdfString) PdfObject.resolve(packets.getElement(i))).getString();
				StreamObject packet = (StreamObject) PdfObject.resolve(packets.getElement(i + 1));
				if (name.equals("template")) { //$NON-NLS-1$
					form.template = parse(packet);
				} else if (name.equals("datasets")) { //$NON-NLS-1$
					form.datasets = parse(packet);
					// Only the datasets stream is kept, since refresh writes back just that
					// packet.
					form.stream = packet;
				}
			}
		} else {
			// A single stream holds the whole XDP document, and refresh rewrites all of it.
			form.stream = (StreamObject) xfa;
			form.document = parse(form.stream);
			form.template = findChild(form.document, "template"); //$NON-NLS-1$
			form.datasets = findChild(form.document, "datasets"); //$NON-NLS-1$
		}
		return form;
	}

	private static XMLElement parse(StreamObject packet) throws PDFException {
		XMLElement element = new XMLElement();
		try {
			element.parseFromReader(new InputStreamReader(new ByteArrayInputStream(packet.getDecodedBytes()), "UTF-8")); //$NON-NLS-1$
		} catch (IOException e) {
			throw new PDFException("Error reading the XFA form: " + e.getMessage());
		}
		return element;
	}

	/**
	 * The first child whose name, without its namespace prefix, is the given one.
	 */
	private static XMLElement findChild(XMLElement parent, String localName) {
		Vector children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XMLElement child = (XMLElement) children.get(i);
			String name = child.getName();
			// indexOf gives -1 when there is no prefix, so the whole name is compared.
			// "xfa:datasets" compares as "datasets".
			if (name.substring(name.indexOf(':') + 1).equals(localName)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Depth first, the first element below root (root itself excluded) that has the tag name, and
	 * the given name attribute when that is not null.
	 */
	private static XMLElement findElement(XMLElement root, String tag, String nameAttr) {
		Vector children = root.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XMLElement child = (XMLElement) children.get(i);
			// The tag is compared whole here, prefix included, unlike in findChild.
			if (child.getName().equals(tag) && (nameAttr == null || nameAttr.equals(child.getAttribute("name")))) { //$NON-NLS-1$
				return child;
			}
			XMLElement found = findElement(child, tag, nameAttr);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * @return the template's field (or exclusion group, for radio buttons) of the given name, or
	 *         null
	 */
	public XMLElement getTemplateElement(String name) {
		if (template == null) {
			return null;
		}
		// A field of that name anywhere in the template wins over an exclusion group of the same
		// name.
		XMLElement field = findElement(template, "field", name); //$NON-NLS-1$
		if (field == null) {
			field = findElement(template, "exclGroup", name); //$NON-NLS-1$
		}
		return field;
	}

	/**
	 * @return the data element bound by name to the template element, or null when the datasets
	 *         hold none
	 */
	public XMLElement getDataElement(XMLElement templateElement) {
		String name = templateElement.getAttribute("name"); //$NON-NLS-1$
		if (datasets == null || name == null) {
			return null;
		}
		// Data is matched by an element tag equal to the field name, at any depth, taking the
		// first in document order.
		return findElement(datasets, name, null);
	}

	/**
	 * @return the datasets element, as written into an XDP file
	 */
	public XMLElement getXmlElement() {
		return datasets;
	}

	/**
	 * Takes the datasets read from an XDP file in place of the form's own; the fields are linked
	 * to it again by the caller.
	 */
	public void loadDatasets(XMLElement data) {
		if (document != null) {
			document.getChildren().remove(datasets);
			// The new datasets element goes last among the document's children.
			document.addChild(data);
		}
		// In the array form, stream is still the datasets packet, so refresh writes the new data
		// there.
		datasets = data;
	}

	/**
	 * Writes the datasets, with the values the fields put in them, back into the PDF stream they
	 * came from, so that a saved file holds them.
	 */
	public void refresh() throws PDFException {
		// Nothing to write when the array had no datasets packet.
		if (stream == null) {
			return;
		}
		StringWriter w = new StringWriter();
		try {
			(document != null ? document : datasets).write(w);
			// The old decode parameters belong to the data being replaced.
			stream.remove("DecodeParms"); //$NON-NLS-1$
			stream.setCompressedData(w.toString().getBytes("UTF-8")); //$NON-NLS-1$
		} catch (IOException e) {
			throw new PDFException("Error writing the XFA form: " + e.getMessage());
		}
	}
}
