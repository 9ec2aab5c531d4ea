package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

import java.io.PrintWriter;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Base of the list and combo box fields. Each /Opt entry is either a text that is both the export
 * value and the display text, or a pair [export display]. /V holds the selected export value as a
 * string, or several of them in an array.
 */
public abstract class ChoiceFieldBase extends FormField2 {
	public static final String TYPE_CHOICE = "Ch"; //$NON-NLS-1$

	// No initializers: readFieldSpecifics fills these from inside the FormField2 constructor.
	private Vector values;
	private Vector defaultValues;
	private Vector exportOptions;
	private Vector optionTexts;

	protected ChoiceFieldBase(AcroFormImpl form, FormField2 parentField, PdfDictionary field, PdfObject resources,
			AnnotationContext annotContext, int objNumber, int genNumber, boolean bStoreDict, CatalogWrapper catalog)
			throws PDFException {
		super(form, parentField, field, resources, annotContext, objNumber, genNumber, bStoreDict, catalog);
	}

	public String getFieldType() {
		return TYPE_CHOICE;
	}

	/**
	 * @return the first selected export value, or null when nothing is selected
	 */
	public String getValue() {
		// A field never given a value and an empty selection both give null.
		if (values == null || values.size() == 0) {
			return null;
		}
		return (String) values.get(0);
	}

	/**
	 * @return the selected export values, or null when the field has no value
	 */
	public Vector getValues() {
		// This is the stored vector itself, not a copy. Changing it changes the selection but not
		// /V.
		return values;
	}

	/**
	 * Selects the given export values. One value is stored in /V as a string, several as an array,
	 * and none removes /V.
	 */
	public void setValues(Vector vals) throws PDFException {
		PDFPermissions permissions = getPage().getDocument().getPermissions();
		if (permissions != null && !permissions.ownerPasswordEntered() && !permissions.isFillFormFieldsAllowed()) {
			throw new PDFPermissionException(Messages.bundle.getString("Nopermissiontofillformfields")); //$NON-NLS-1$
		}
		// The vector is kept as given, so a caller changing it later changes the selection without
		// updating /V.
		values = vals;

		if (dictionary != null) {
			if (vals == null || vals.size() == 0) {
				dictionary.remove("V");
			} else if (vals.size() == 1) {
				// A single value is a plain string, not a one-element array, and writePdf writes
				// it the same way.
				dictionary.put("V", new PdfString((String) vals.get(0)));
			} else {
				ArrayObject array = new ArrayObject();
				for (int i = 0; i < vals.size(); i++) {
					array.addElement(new PdfString((String) vals.get(i)));
				}
				dictionary.put("V", array);
			}
		}

		updateXmlElement(xmlElement);
		repaintWidgets();
	}

	/**
	 * @return the export values of the options, or null when the field has no /Opt
	 */
	public Vector getExportOptions() {
		return exportOptions;
	}

	/**
	 * Valid only when the field has /Opt, with index in the order of getExportOptions.
	 */
	public String getOptionText(int index) {
		return (String) optionTexts.get(index);
	}

	/**
	 * @return the display text of the option with the given export value, or the value itself when
	 *         no option has it
	 */
	public String getDisplayValue(String value) {
		// With duplicate export values, the first matching option's text is used.
		int index = exportOptions != null ? exportOptions.indexOf(value) : -1;
		if (index < 0) {
			return value;
		}
		return (String) optionTexts.get(index);
	}

	/**
	 * @return the indices of the options whose export value is in selected, in option order
	 */
	public int[] getSelectedIndices(Vector selected) {
		Vector found = new Vector();
		if (selected != null && exportOptions != null) {
			for (int i = 0; i < exportOptions.size(); i++) {
				// Selected values that match no option give no index. The result follows option
				// order, not selection order.
				if (selected.contains(exportOptions.get(i))) {
					found.add(Integer.valueOf(i));
				}
			}
		}
		int[] indices = new int[found.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = ((Integer) found.get(i)).intValue();
		}
		return indices;
	}

	/**
	 * V, DV and Opt are each read only when present, so a dictionary holding only a value, as an
	 * imported FDF field does, leaves the options and the default as they are.
	 */
	protected void readFieldSpecifics(FormField2 parent, PdfDictionary fieldDict) throws PDFException {
		if (fieldDict.get("V") != null) {
			values = toStrings(PdfObject.resolve(fieldDict.get("V")));
		}
		if (fieldDict.get("DV") != null) {
			defaultValues = toStrings(PdfObject.resolve(fieldDict.get("DV")));
		}

		// A present /Opt replaces both option lists whole, so the two stay the same length and in
		// step.
		ArrayObject opts = (ArrayObject) PdfObject.resolve(fieldDict.get("Opt"));
		if (opts != null) {
			exportOptions = new Vector();
			optionTexts = new Vector();
			for (int i = 0; i < opts.size(); i++) {
				PdfObject opt = PdfObject.resolve(opts.getElement(i));
				if (opt instanceof ArrayObject) {
					ArrayObject pair = (ArrayObject) opt;
					// In a pair, element 0 is the export value and element 1 the display text.
					exportOptions.add(toText(PdfObject.resolve(pair.getElement(0))));
					optionTexts.add(toText(PdfObject.resolve(pair.getElement(1))));
				} else {
					exportOptions.add(toText(opt));
					optionTexts.add(toText(opt));
				}
			}
		}
	}

	private static String toText(PdfObject obj) {
		if (obj instanceof PdfName) {
			return ((PdfName) obj).getName();
		}
		return PdfUtils.toStringOrNull(obj);
	}

	/**
	 * A single value gives one string; an array gives one per element.
	 */
	private static Vector toStrings(PdfObject obj) {
		Vector v = new Vector();
		if (obj instanceof ArrayObject) {
			ArrayObject array = (ArrayObject) obj;
			for (int i = 0; i < array.size(); i++) {
				v.add(toText(PdfObject.resolve(array.getElement(i))));
			}
		} else if (obj != null) {
			// E.g. /V (A) gives [A] and /V [(A) (B)] gives [A, B]. A missing value gives an empty
			// vector.
			v.add(toText(obj));
		}
		return v;
	}

	protected void writePdf(PrintWriter out) throws PDFException {
		// Matches setValues: several values as an array, one as a string, and none writes no /V.
		if (values != null && values.size() > 1) {
			out.print("/V ["); //$NON-NLS-1$
			for (int i = 0; i < values.size(); i++) {
				out.print(PdfString.escape(((String) values.get(i)).toCharArray(), true, true) + " "); //$NON-NLS-1$
			}
			out.println("]"); //$NON-NLS-1$
		} else if (getValue() != null) {
			out.println("/V " + PdfString.escape(getValue().toCharArray(), true, true)); //$NON-NLS-1$
		}
	}

	protected void writeXmlContent(XMLElement root) {
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				XMLElement value = new XMLElement("value"); //$NON-NLS-1$
				value.setContent((String) values.get(i));
				root.addChild(value);
			}
		}
	}

	protected void appendXmlValue(XMLElement xmlData) throws PDFException {
		// This only checks that a value child exists; all value children are then read in order.
		// With none, the selection stays as it is.
		XMLElement valueElem = xmlData.getChildByName("value"); //$NON-NLS-1$
		if (valueElem != null) {
			Vector vals = new Vector();
			Vector children = xmlData.getChildren();
			for (int i = 0; i < children.size(); i++) {
				XMLElement child = (XMLElement) children.get(i);
				if ("value".equals(child.getName())) { //$NON-NLS-1$
					vals.add(PdfUtils.unescapeXml(child.getContent()));
				}
			}
			setValues(vals);
		}
	}

	protected void updateXmlElement(XMLElement element) {
		if (element != null) {
			// The XFA element holds only the first selected value.
			element.setContent(getValue());
		}
	}

	/**
	 * Empty XFA data selects nothing.
	 */
	protected void loadFromXml(XMLElement element) throws PDFException {
		if (element != null) {
			Vector vals = new Vector();
			// Blank content gives an empty selection, which removes /V.
			if (!PdfUtils.isBlank(element.getContent())) {
				vals.add(element.getContent());
			}
			setValues(vals);
		}
	}

	protected void refreshValue() throws PDFException {
	}

	/**
	 * Selects the default values again, or nothing when there is no /DV.
	 */
	public void reset() throws PDFException {
		super.reset();
		// The default vector itself becomes the selection, so changes made through getValues
		// afterwards also change the defaults.
		setValues(defaultValues);
	}
}
