package com.solvalio.pdf.form.data;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.form.TextField;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.TextEncoder;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

import java.io.PrintWriter;

import nanoxml.XMLElement;

/**
 * This class represents a data structure associated with a text field in a PDF form.
 * This class is responsible for storing information about the text in a field
 * such as the maximum number of characters, whether the widget allows multiple lines
 * and what the default text is for the field.
 */
public class TextBox extends FormField2 implements TextField {
	
	/**
	 * Field flag bit indicating that the text field allows multiple lines of text.
	 */
	private final static int MULTILINE_FLAG = (1 << 12);
	
	/**
	 * The value of the text field, or null if no value is set.
	 */
	private String value;
	
	/**
	 * The default text field value, or null if a default value is not set.
	 */
	private String defaultValue;
	
	/**
	 * The maximum number of characters allowed in this text field, or zero for
	 * no length limit.
	 */
	private int maxLength;
	
	/**
	 * The field type key of a text field.
	 */
	public static final String TYPE_KEY = "Tx"; //$NON-NLS-1$
	
	/**
	 * The field type description of a text box.
	 */
	public final static String TYPE_NAME = "TextField"; //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param formImpl
	 *            Parent acro form
	 * @param parentFld
	 *            Parent field
	 * @param dict
	 *            Dictionary containing configuration data for this field
	 */
	public TextBox (AcroFormImpl formImpl, FormField2 parentFld, PdfDictionary dict, PdfObject fieldObj, AnnotationContext context,
			  int pageIndx, int fieldNum, boolean sameFile, CatalogWrapper doc) throws PDFException {
		super(formImpl, parentFld, dict, fieldObj, context, pageIndx, fieldNum, sameFile, doc);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#getFieldType()
	 */
	@Override
	public String getFieldType() {
		return TYPE_KEY;
	}

	/**
	 * Returns the text value of this field, or null if no value was received.
	 *
	 * @return the value of this text field as a String object
	 */
	public String getValue(){
		return this.value;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#hasValue()
	 */
	@Override
	protected boolean hasValue() {
		if (value != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the text field allows multiple lines.  This corresponds to the
	 * multi-line bit in the field flags.
	 *
	 * @return whether the text field can handle multiple lines of text
	 */
	public boolean isMultiLine(){
		// MULTILINE_FLAG is bit 13 (value 4096) of the field flags; the result is true only when
		// that bit is set.
		if ((getFieldFlags() & MULTILINE_FLAG) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads field specific data from the /V, /DV and /MaxLen keys.
	 *
	 * @param parentFld the parent field of this field
	 * @param dict the dictionary associated with this field
	 */
	@Override
	protected void readFieldSpecifics(FormField2 parentFld, PdfDictionary dict) throws PDFException {
		if (dict != null) {
			PdfObject valObj = PdfObject.resolve(dict.get("V"));

			// A /V or /DV that is not a string is ignored and leaves its value unchanged.
			if (valObj != null && valObj instanceof PdfString) {
				this.value = ((PdfString)valObj).getString();
			}

			PdfObject defVal = PdfObject.resolve(dict.get("DV"));
			if (defVal instanceof PdfString) {
				this.defaultValue = ((PdfString)defVal).getString();
			}

			//  The /MaxLen key indicates the maximum length for the text field
			maxLength = PdfUtils.toInt(dict.get("MaxLen"));
		}
	}
	

	/**
	 * Sets the text value for this field.
	 * 
	 * @param value
	 *            Text value for this field
	 */
	public void setValue(String value) throws PDFException {
		// Check write permissions, if permissions exist.
		PDFPermissions permissions = getPage().getDocument().getPermissions();
		// The owner password overrides a missing fill-forms permission; a document with no
		// permissions object is always writable.
		if ( permissions != null &&
				!permissions.ownerPasswordEntered()
				&& !permissions.isFillFormFieldsAllowed()) {
			throw new PDFPermissionException(Messages.bundle.getString("Nopermissiontofillformfields")); //$NON-NLS-1$
		}
		
		// The field is updated before the dictionary and XFA node so that listeners fired
		// afterwards see the new value.
		this.value = value;
		
		if (dictionary != null) {
			// Either set the value in the dictionary or remove the key to
			// reset to default value
			if (value != null) {
				// Make sure the value is text encoded.
				dictionary.put("V", new PdfString(TextEncoder.encode(value)));
			} else {
				// Removing /V, rather than storing an empty string, leaves the field with no value
				// of its own.
				dictionary.remove("V");
			}
		}
		
		// XFA data is kept in step with the AcroForm value so the two representations agree.
		updateXmlElement(xmlElement);
		repaintWidgets();
	}
	
	/**
	 * Write the text area value into the XMLElement.
	 * 
	 * @param ximon
	 *            XMLElement containing field description in XFA.
	 */
	protected void updateXmlElement(XMLElement ximon) {
		if (ximon != null) {
			ximon.setContent(value);
		}
	}

	/**
	 * Overrides the default and set the field value from the xml.
	 */
	protected void loadFromXml(XMLElement valueElem) throws PDFException {
		if (valueElem != null){
			setValue(valueElem.getContent());
		}
	}
	
	/**
	 * Sets the initial value of the field to be the current state of the filed.
	 */
	@Override
	protected void refreshValue() throws PDFException {
		// This form field has a resetted value. Restore the value that was
		// initially loaded.
		if (templateElement != null && PdfUtils.isBlank(getValue())) {
			XMLElement valueElem = templateElement.getChildByName("Value");
			if (valueElem != null && valueElem.countChildren() > 0) {
				// Only the first child of the initial Value element is used; it runs only when the
				// current value is empty.
				setValue(((XMLElement) valueElem.getChildren().get(0)).getContent());
			}
		}
	}

	/**
	 * Gets the maximum number of characters allowed in this text field.
	 * 
	 * @return maximum number of characters allowed, 0 if no limit.
	 */
	public int getMaxLength() {
		return maxLength;
	}
	
	/**
	 * Sets the maximum length for the text field.
	 * 
	 * @param maxLength
	 *            Maximum number of characters allowed in this field.
	 */
	public void setMaxLen(int maxLength) {
		this.maxLength = maxLength;
		
		if (dictionary != null) {
			// MaxLen is always written, so setting 0 stores an explicit 0 instead of removing the
			// key.
			dictionary.put("MaxLen", new NumberObject(maxLength));
		}
	}
	
	/**
	 * Gets the default field value.
	 * @return default field value.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
	
	/**
	 * Sets the default field value.
	 * @param defaultValue new default value.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;

		//Add the value to the dictionary.
		if (dictionary != null) {
			if (defaultValue != null) {
				// The default is stored without text encoding, unlike the value, which setValue
				// encodes.
				dictionary.put("DV", new PdfString(defaultValue));
			} else {
				dictionary.remove("DV");

			}
		}
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#writeXmlContent(nanoxml.XMLElement)
	 */
	@Override
	protected void writeXmlContent(XMLElement root) {
		XMLElement value = new XMLElement("value");
		value.setContent(getValue());
		root.addChild(value);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#appendXmlValue(nanoxml.XMLElement)
	 */
	@Override
	protected void appendXmlValue(XMLElement xmlData) throws PDFException {
		XMLElement valueElem = xmlData.getChildByName("value");
		if (valueElem != null) {
			setValue(PdfUtils.unescapeXml(valueElem.getContent()));
		}
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#writePdf(java.io.PrintWriter)
	 */
	@Override
	protected void writePdf(PrintWriter fieldWriter) {
		// The value is text encoded, then escaped into an FDF string.
		if (getValue() == null)
			return;
		fieldWriter.println("/V " + PdfString.escape(TextEncoder.encode(getValue()).toCharArray(), true, true)); //$NON-NLS-1

	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.form.data.FormField2#reset()
	 */
	@Override
	public void reset() throws PDFException {
		super.reset();

		// Reset restores the default when one exists and otherwise clears the value; both paths go
		// through setValue and its permission check.
		if (getDefaultValue() != null) {
			setValue(defaultValue);
		} else {
			setValue(null);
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
