package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.form.RadioButtonGroupField;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

import java.io.PrintWriter;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * A specific implementation of formfield for radio buttons.
 * 
 */
public class RadioButtonGroup extends ButtonFormField implements RadioButtonGroupField {

	/**
	 * Current selected button in the group
	 */
	private String value;

	/**
	 * Default selected button in the group
	 */
	private String defaultValue;

	/**
	 * Vector of options labels in this field as they appear on the
	 * appearance of the field. This attribute is null if the field has
	 * no /Opt entry.
	 */
	private Vector options;

	/**
	 * Field type string.
	 */
	public final static String TYPE_NAME = "RadioButtonGroup"; //$NON-NLS-1$

	/**
	 * This is an array of text strings, each representing an option in a choice
	 * field.
	 */
	public final static String OPT_KEY = "Opt"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param formImpl
	 *            parent acro form
	 * @param parent parent form field
	 * @param fieldDesc
	 *            field dictionary
	 * @throws PDFException
	 *             if the field cannot be initialized
	 */
	public RadioButtonGroup(AcroFormImpl formImpl, FormField2 parent, PdfDictionary fieldDesc,
			PdfObject decl, AnnotationContext context, int displayFlags,
			int pi, boolean sf, CatalogWrapper doc)
					throws PDFException {
		super(formImpl, parent, fieldDesc, decl, context, displayFlags, pi, sf, doc);
	}

	/**
	 * Returns the current selected button or a null string if no selection was
	 * made.
	 */
	public String getValue() {
		return value;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#hasValue()
	 */
	protected boolean hasValue() {
		if (value != null) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the current selected button.
	 * 
	 * @param value
	 *            currently selected option
	 */
	public void setValue(String value) throws PDFException {
		// Check write permissions, if permissions exist.
		PDFPermissions permissions = getPage().getDocument().getPermissions();
		// The owner password overrides a missing fill-forms permission; a document with no
		// permissions object is always writable.
		if (permissions != null &&
				!permissions.ownerPasswordEntered()
				&& !permissions.isFillFormFieldsAllowed()) {
			throw new PDFPermissionException(Messages.bundle.getString("Nopermissiontofillformfields")); //$NON-NLS-1$
		}
		// The field is updated before the dictionary and XFA node so that listeners fired
		// afterwards see the new value.
		this.value = value;

		// Add the value to the dictionary.
		if (dictionary != null) {
			// The value is written as a PDF name, not a string, so it must be a legal name such as
			// an export state; null removes /V entirely.
			if (this.value != null)
				dictionary.put("V", new PdfName(value)); //$NON-NLS-1$
			else
				dictionary.remove("V"); //$NON-NLS-1$
		}

		// With /Opt present the stored value is an index string, which updateXmlElement turns back
		// into the option label.
		updateXmlElement(xmlElement);
		repaintWidgets();
	}

	/**
	 * Overrides the default and set the field value from the xml.
	 */
	protected void loadFromXml(XMLElement valueElem) throws PDFException {

		if (valueElem != null){
			selectOption(valueElem.getContent());
		}
	}

	/**
	 * Selects the option index that matches the given string. Without options,
	 * the string itself becomes the value.
	 */
	private void selectOption(String optionVal) throws PDFException {

		// With /Opt, the value stored is the option's index as text: for options ("Red", "Blue"),
		// "Blue" becomes "1".
		if(options != null) {
			for (int i = 0; i < options.size(); i++){
				if (PdfUtils.areEqual(optionVal, options.get(i))) {
					setValue(Integer.toString(i));
					return;
				}
			}

			// A label that matches no option clears the selection rather than keeping a stale one.
			setValue(null);
		} else {
			setValue(optionVal);
		}		
	}

	/**
	 * Set the initial value for the radio button from the xml data if available and set the initial state 
	 * to the saved initial value which should be the field value.
	 */
	@Override
	protected void refreshValue() throws PDFException {
		// This form field has a resetted value. Restore the value that was
		// initially loaded.
		if (templateElement != null && PdfUtils.isBlank(getValue())) {
			// Only the first child of the initial Value element is used; further children are
			// ignored.
			XMLElement valueElem = templateElement.getChildByName("Value");
			if (valueElem != null && valueElem.countChildren() > 0) {
				setValue(((XMLElement) valueElem.getChildren().get(0)).getContent());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#updateXmlElement(nanoxml.XMLElement)
	 */
	protected void updateXmlElement(XMLElement ximon) {
		// No point in continuing if we don't have a field or value to use
		if (ximon == null) {
			return;
		}

		// Here value must be a decimal index within options, or parseInt or get will throw.
		if (options != null && value != null) {
			ximon.setContent((String)options.get(Integer.parseInt(value)));
		} else {
			ximon.setContent(value);
		}		
	}


	/**
	 * Gets the default field value.
	 * 
	 * @return the default field value
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the default field value.
	 * 
	 * @param defaultValue
	 *            new default value.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;

		// Add the value to the dictionary.
		if (dictionary != null) {
			if (defaultValue != null) {
				dictionary.put("DV", new PdfString(defaultValue));
			} else {
				dictionary.remove("DV");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#writeXmlContent(nanoxml.XMLElement)
	 */
	protected void writeXmlContent(XMLElement root) {
		XMLElement value = new XMLElement("value");
		value.setContent(getValue());
		root.addChild(value);
	}


	/**
	 * {@inheritDoc}
	 */
	protected void writePdf(PrintWriter fieldWriter) {
		// The value goes out as an FDF name; a null selection writes no /V entry.
		if (getValue() != null) {
			fieldWriter.println("/V " + "/" + getValue());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected void appendXmlValue(XMLElement xmlData) throws PDFException {
		XMLElement valueElem = xmlData.getChildByName("value");
		if (valueElem != null) {
			setValue(PdfUtils.unescapeXml(valueElem.getContent()));
		}
	}

	@Override
	protected void readFieldSpecifics(FormField2 parent, PdfDictionary dict) throws PDFException {
		//  This is the semantic value of this field
		PdfName fv = (PdfName) PdfObject.resolve(dict.get("V"));
		if (fv != null) {
			value = fv.getName();
		}
   // This is the default value of this field
   PdfObject dV = PdfObject.resolve(dict.get("DV"));
   if (dV instanceof PdfName) {
      defaultValue = ((PdfName) dV).getName();
   } else if (dV instanceof PdfString) {
      defaultValue = ((PdfString) dV).getString();
   }
		// The options are stored as strings
		ArrayObject fOpts = (ArrayObject) PdfObject.resolve(dict.get(OPT_KEY));
		// Every /Opt entry must be a string; other entries throw on the cast.
		if (fOpts != null) {
			options = new Vector();
			for (int index = 0; index < fOpts.size(); index++) {
				PdfString option = (PdfString) fOpts.getElement(index);
				options.add(option.getString());
			}
		}
	}


	/** {@inheritDoc} */
	@Override
	public void reset() throws PDFException {
		super.reset();

		// Reset always clears the selection and ignores the default value, unlike TextBox.
		setValue(null);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getFieldTypeDesc() {
		return TYPE_NAME;
	}
}
