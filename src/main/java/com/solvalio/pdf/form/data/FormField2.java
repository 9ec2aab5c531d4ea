package com.solvalio.pdf.form.data;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.form.FieldListener;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.EndMarker;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.Operator;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.ui.ContentTokenizer;
import com.solvalio.pdf.ui.ObjectKey;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.PeekInputStream;
import com.solvalio.pdfViewer.colorspace.CMYKColorSpace;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.GrayColorSpace;
import com.solvalio.pdfViewer.colorspace.RGBColorSpace;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;
import com.solvalio.pdfViewer.content.OperatorInterpreter;
import com.solvalio.pdfViewer.content.PageResources;
import com.solvalio.pdfViewer.font.FontFactory;
import com.solvalio.pdfViewer.font.PdfFont;
import com.solvalio.pdfViewer.sound.AnnotUtil;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Base for AcroForm fields built from a field dictionary. A field holds its child fields in kids
 * and its own widget annotations in widgets. Flags, names and appearance are read from the
 * dictionary and, when the dictionary is kept, the setters write them back into it.
 */
public abstract class FormField2 implements FormField {

	/**
	 * reference to the associated AcroForm
	 */
	protected AcroFormImpl page = null;
	/**
	 * the drawState field stores the appearance settings from the acrobat form
	 */
	private FieldAppearance drawState;
	/***
	 * The default appearance string for the AcroForm Field
	 */
	private String defaultAppearance;
	/**
	 * The user name used with this field
	 */
	private String userName;
	private String altFieldName;
	/**
	 * The field name used with this field
	 */
	private String fieldName;
	/**
	 * The field flags stored in the ‘Ff’ key
	 */
	private int fieldFlags;

	private String mapFieldName;

	/**
	 * -1 means the field has no alignment of its own, so getAlignment falls back to the parent and
	 * then to the form.
	 */
	private int alignment = -1;

	protected PdfDictionary dictionary;

	/**
	 * reference to this fields parent field
	 */
	private FormField2 parent = null;
	/***
	 * The kids items contained in this forms field
	 */
	protected Vector kids;
	/***
	 * field widgets
	 */
	protected Vector widgets;

	private int fieldIndex;
	private int tabOrder;

	private int objectNumber;
	private int generationNumber;

	protected XMLElement templateElement;
	protected XMLElement xmlElement;

	/**
	 * These are bits of the Ff entry; each setter below toggles one bit and leaves the others as
	 * they are.
	 */
	public static final int READ_ONLY = 1;
	public static final int REQUIRED = 2;
	public static final int NO_EXPORT = 4;

	/**
	 * Create a new Acro form field from the given field dictionary
	 * 
	 * @param page
	 *            reference to the associated form document.
	 * @param parent
	 *            reference to this forms parent
	 * @param fieldDict
	 *            the field dictionary
	 * @throws PDFException
	 */
	protected FormField2(AcroFormImpl page, FormField2 parent, PdfDictionary fieldDict, PdfObject resources,
			AnnotationContext objMgr, int objNumber, int genNumber, boolean bStoreDict, CatalogWrapper catalog)
			throws PDFException {

		// The order of these steps matters. The dictionary is read first so the field name and DA
		// are known, and the form's DA fills in when the field has none. The appearance is parsed
		// next, then widgets and kids are built, and the XFA link comes last so every kid has
		// already linked itself.
		this.page = page;
		this.parent = parent;
		this.objectNumber = objNumber;
		this.generationNumber = genNumber;
		kids = new Vector();
		widgets = new Vector();
		fieldFlags = 0;

		drawState = new FieldAppearance();
		// readFieldSpecifics runs from here, inside this constructor, so it runs before any
		// subclass field initializers.
		readDictionary(parent, fieldDict);

		// Without bStoreDict the setters change only the Java fields and write nothing back into a
		// dictionary.
		if (bStoreDict)
			dictionary = fieldDict;

		if (defaultAppearance == null)
			defaultAppearance = page.getDefaultAppearance();

		// load the drawing parameters of the field
		parseAppearance(getDefaultAppearance(), resources, objMgr);

		// Check that this object is a widget before actually creating it
		boolean bIsWidget = PdfUtils.areEqual(fieldDict.get("Subtype"), "Widget");
		// A field dictionary that is also a widget gets its widget built from that same
		// dictionary.
		if (bIsWidget) {
			Widget widget = AnnotUtil.createWidget(this, fieldDict, resources, objMgr, objNumber, genNumber,
					bStoreDict, catalog);
			widget.setPDFObjectManager(objMgr);

			addWidget(widget);
		}

		// Process the children of this field if any
		ArrayObject kidsArray = (ArrayObject) PdfObject.resolve(fieldDict.get("Kids"));

		if (kidsArray != null) {
			for (int i = 0; i < kidsArray.size(); i++) {
				PdfReference objRef = (PdfReference) kidsArray.getElement(i);
				ObjectKey key = objRef.getKey();

				// Only this field and its parent chain are checked, by object and generation
				// number, so a kid pointing back up the tree is skipped instead of recursing
				// forever.
				if (isSelfOrAncestor(key.getObjectNumber(), key.getGeneration())) {
					if (DebugFlags.isDebugEnabled())
						System.out.println("Circular Kid Field reference");
					continue;
				}

				// A kid with a T entry is a field of its own; a kid without one is taken as
				// another widget of this field.
				PdfDictionary kidDict = (PdfDictionary) PdfObject.resolve(kidsArray.getElement(i));

				// Check to see if dict is a widget or not
				if (kidDict.get("T") != null) {
					// Field dictionary
					FormField2 kidField = FormField2.create(page, this, kidDict, resources, objMgr, key.getObjectNumber(),
							key.getGeneration(), bStoreDict, catalog);
					// create returns null for a typeless kid that has no Kids, and such a kid is
					// dropped.
					if (kidField != null) {
						kids.add(kidField);
					} else {
						if (DebugFlags.isDebugEnabled())
							System.out.println("Null Kid Field");
					}
				} else {
					Widget widget = AnnotUtil.createWidget(this, kidDict, resources, objMgr, key.getObjectNumber(),
							key.getGeneration(), bStoreDict, catalog);
					widget.setPDFObjectManager(objMgr);

					addWidget(widget);
				}
			}
		}

		// Link the field to the XFA data of the form
		linkToForm(page.getXFAForm());

	}

	public void addKid(FormField2 field) {
		kids.add(field);
	}

	private boolean isSelfOrAncestor(int objNumber, int genNumber) {
		for (FormField2 f = this; f != null; f = f.parent) {
			if (f.objectNumber == objNumber && f.generationNumber == genNumber) {
				return true;
			}
		}
		return false;
	}

	protected void addWidget(Widget widget) {
		widgets.add(widget);
	}

	/**
	 * Chooses the field class from FT and the Ff bits. A field without FT takes both the type and
	 * the flags of its parent, even if it has its own Ff. With no typed parent, a dictionary that
	 * has Kids becomes a container and anything else returns null. An FT other than Btn, Tx, Ch or
	 * Sig throws.
	 */
	static FormField2 create(AcroFormImpl acroForm, FormField2 parent, PdfDictionary fieldDict, PdfObject resources,
			AnnotationContext objMgr, int objNumber, int genNumber, boolean bStoreDict, CatalogWrapper catalog)
			throws PDFException {
		PdfName ft = (PdfName) fieldDict.get("FT");
		int ff = PdfUtils.toInt(fieldDict.get("Ff"));
		if (ft == null) {
			if (parent == null || parent.getFieldType() == null) {
				// Checking if the field is a container
				if (fieldDict.get("Kids") != null) {
					return new ContainerFormField(acroForm, parent, fieldDict, resources, objMgr, objNumber,
							genNumber, bStoreDict, catalog);
				}
				if (DebugFlags.isDebugEnabled())
					System.out.println("Invalid Acroform field - field type missing");
				return null;
			}
			ft = new PdfName(parent.getFieldType());
			ff = parent.getFieldFlags();
		}

		if (ft.matches("Btn")) {
			// 0x10000 is tested before 0x8000, so a field with both bits becomes a push button;
			// with neither bit set it is a check box.
			if ((ff & 0x10000) > 0) {
				return new PushButtonField(acroForm, parent, fieldDict, resources, objMgr,
						objNumber, genNumber, bStoreDict, catalog);
			} else if ((ff & 0x8000) > 0) {
				return new RadioButtonGroup(acroForm, parent, fieldDict, resources, objMgr,
						objNumber, genNumber, bStoreDict, catalog);
			} else {
				return new CheckBoxField(acroForm, parent, fieldDict, resources, objMgr,
						objNumber, genNumber, bStoreDict, catalog);
			}
		} else if (ft.matches("Tx")) {
			return new TextBox(acroForm, parent, fieldDict, resources, objMgr,
					objNumber, genNumber, bStoreDict, catalog);
		} else if (ft.matches("Ch")) {
			// Without the 0x20000 bit a choice field is built as a list box.
			if ((ff & 0x20000) > 0) {
				return new ComboBox(acroForm, parent, fieldDict, resources, objMgr,
						objNumber, genNumber, bStoreDict, catalog);
			}
			return new ListBox(acroForm, parent, fieldDict, resources, objMgr,
					objNumber, genNumber, bStoreDict, catalog);
		} else if (ft.matches("Sig")) {
			return new FormFieldBase(acroForm, parent, fieldDict, resources, objMgr,
					objNumber, genNumber, bStoreDict, catalog);
		}

		throw new PDFException("Unknown field type: " + ft.getName());
	}

	/***************************************************************************
	 * Get the acroForm field parent associated with this AcroFormField
	 *
	 * @return FormField2 that is the parent
	 */
	public FormField2 getParent() {
		return parent;
	}

	/***************************************************************************
	 * Get the field default appearance associated with this field or null if not
	 * known
	 * 
	 * @return String that is the appearance string
	 */
	public String getDefaultAppearance() {
		return defaultAppearance;
	}

	/***************************************************************************
	 * Set a the field default appearance for this field
	 * 
	 * @param defaultAppearance
	 *            String that represents the default appearance
	 */
	public void setDefaultAppearance(String defaultAppearance) {
		this.defaultAppearance = defaultAppearance;
	}

	public Vector getKids() {
		return kids;
	}

	/**
	 * Get the user name for this field
	 *
	 * @return String
	 */
	public String getUserName() {
		return userName;
	}

	public int getTabOrder() {
		return tabOrder;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public Vector getWidgets() {
		return widgets;
	}

	/**
	 * Return the form associated with this field
	 *
	 * @return AcroFormImpl representing the form containing this field.
	 */
	public AcroFormImpl getPage() {
		return page;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Get the dotted name that is the full field name.
	 *
	 * @return String that represents the name of the object
	 */
	public String getFullFieldName() {
		// Names join with dots from the root down, so parent "a" and child "b" give "a.b".
		if (parent == null) {
			return getFieldName();
		}

		return parent.getFullFieldName() + "." + getFieldName();
	}

	/***************************************************************************
	 * Try to look for a child field with the given name
	 *
	 * @param name
	 *            the field name to search for, if the field is a dotted name the
	 *            each component of the hierarchy will be searched.
	 * @return the field that matches the given name or null if none is found.
	 */
	public FormField2 findField(String name) {
		return findFieldIn(name, kids);
	}

	/**
	 * An exact name match is case-insensitive. For a dotted name such as "a.b", the first child
	 * whose name starts the path is searched for "b" among its own kids. That result is returned
	 * even when it is null, and later children are not tried.
	 */
	private FormField2 findFieldIn(String name, Vector children) {
		int index = name.indexOf('.');

		for (int c = 0; c < children.size(); c++) {
			FormField2 child = (FormField2) children.get(c);
			if (name.equalsIgnoreCase(child.getFieldName()))
				return child;
			else if (index != -1 && name.substring(0, index).equals(child.getFieldName()) && child.getKids() != null) {
				// The child is a container and might have a child with that name
				String kidName = name.substring(index + 1);
				return findFieldIn(kidName, child.getKids());
			}
		}

		return null;
	}

	/**
	 * Return this field and all of its descendant fields
	 *
	 * @return Hashtable of the fields keyed by their full field names.
	 */
	public Hashtable getAllFields() {
		// Keys are full names, so if two descendants share one, the one put later replaces the
		// earlier.
		Hashtable allFields = new Hashtable();
		allFields.put(getFullFieldName(), this);

		for (int c = 0; c < kids.size(); c++) {
			allFields.putAll(((FormField2) kids.get(c)).getAllFields());
		}

		return allFields;
	}

	public String getAltFieldName() {
		return altFieldName;
	}

	/**
	 * The user name uses the same TU entry, so this method and setUserName overwrite each other in
	 * the stored dictionary.
	 */
	public void setAltFieldName(String altFieldName) {
		this.altFieldName = altFieldName;

		if (dictionary != null) {
			dictionary.put("TU", new PdfString(altFieldName));
		}
	}

	/***************************************************************************
	 * Set the field name text for this field
	 *
	 * @param fieldName
	 *            String that represents the name of this field.
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
		if (dictionary != null) {
			dictionary.put("T", new PdfString(fieldName));
		}
	}

	/***************************************************************************
	 * Repaint the field widgets and sync any changes
	 * 
	 * @throws PDFException
	 */
	protected void repaintWidgets() throws PDFException {
		for (int c = 0; c < widgets.size(); c++) {
			Widget widget = (Widget) widgets.get(c);
			widget.fieldValueChanged();

			if (widget.getComponent() != null) {
				widget.getComponent().repaint();
			}
		}
	}

	/**
	 * Get the map field name for this field or null if not set
	 *
	 * @return String that represents the field name for this field
	 */
	public String getMapFieldName() {
		return mapFieldName;
	}

	public boolean isNoExport() {
		if ((getFieldFlags() & NO_EXPORT) != 0) {
			return true;
		}
		return false;
	}

	public void setNoExport(boolean noExport) {
		if (noExport) {
			setFieldFlags(getFieldFlags() | NO_EXPORT);
		} else {
			setFieldFlags(getFieldFlags() & ~NO_EXPORT);
		}
	}

	public boolean isReadOnly() {
		if ((getFieldFlags() & READ_ONLY) != 0) {
			return true;
		}
		return false;
	}

	public void setReadOnly(boolean readOnly) {
		if (readOnly) {
			setFieldFlags(getFieldFlags() | READ_ONLY);
		} else {
			setFieldFlags(getFieldFlags() & ~READ_ONLY);
		}
	}

	public boolean isRequired() {
		if ((getFieldFlags() & REQUIRED) != 0) {
			return true;
		}
		return false;
	}

	public void setRequired(boolean required) {
		if (required) {
			setFieldFlags(getFieldFlags() | REQUIRED);
		} else {
			setFieldFlags(getFieldFlags() & ~REQUIRED);
		}
	}

	public int getFieldFlags() {
		return fieldFlags;
	}

	public void setFieldFlags(int fieldFlags) {
		this.fieldFlags = fieldFlags;
		if (dictionary != null) {
			dictionary.put("Ff", new NumberObject(fieldFlags));
		}
	}

	/**
	 * Extract the field XML data from the given field object
	 *
	 * @param parentElement
	 *            XMLElement parent element to add children tags to
	 */
	protected void exportToXml(XMLElement parentElement) {
		XMLElement element = new XMLElement("field");
		parentElement.addChild(element);
		element.setAttribute("name", getFieldName());

		writeXmlContent(element);
	}

	protected abstract void writeXmlContent(XMLElement fieldElement);

	/**
	 * Write the form field data as a piece of PDF to the given PDF stream: the
	 * field name entry followed by the entries written by writePdf.
	 *
	 * @param out
	 *            PDF print writer
	 * @throws PDFException
	 *             if an exception occurs.
	 */
	protected void writePdfField(PrintWriter out) throws PDFException {
		out.println("/T (" + getFieldName() + ")");
		writePdf(out);
	}

	/**
	 * Write PDF content to the given output stream.
	 *
	 * @param out
	 *            the output stream.
	 * @throws PDFException
	 *             if an exception occurs.
	 */
	protected abstract void writePdf(PrintWriter out) throws PDFException;

	/**
	 * Reloads the field from another dictionary; a null dictionary does nothing. Every entry
	 * except Kids is copied into the stored dictionary, and then the values are re-read. Named
	 * kids are matched to existing child fields by their T name and reloaded. Only after that is
	 * the XML updated and the widgets repainted.
	 */
	protected void loadDictionary(PdfDictionary dict) throws PDFException {
		if (dict == null) {
			return;
		}

		if (dictionary != null) {
			// Update the values stored in the stored dictionary
			for (Enumeration e = dict.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();

				if (!PdfUtils.equalsIgnoreCase2(key, "Kids")) {

					dictionary.put(key, dict.get(key));
				}
			}
		}

		readDictionary(getParent(), dict);

		// Update the named kid fields from the kid dictionaries
		ArrayObject kidsArray = (ArrayObject) PdfObject.resolve(dict.get("Kids"));

		if (kidsArray != null && kidsArray.size() > 0) {
			for (int i = 0; i < kidsArray.size(); i++) {
				PdfDictionary kidDict = (PdfDictionary) PdfObject.resolve(kidsArray.getElement(i));
				if (kidDict == null) {
					continue;
				}

				PdfString name = (PdfString) kidDict.get("T");
				// Kid dictionaries without T are widgets rather than fields, so there is no child
				// field to match them to.
				if (name == null || name.getString() == null) {
					// Unnamed children are skipped
					continue;
				}

				// We find the child in this field by name
				FormField2 kidField = findField(name.getString());

				if (kidField != null) {
					kidField.loadDictionary(kidDict);
				}
			}
		}

		updateXmlElement(xmlElement);
		repaintWidgets();
	}

	protected abstract void updateXmlElement(XMLElement element);

	protected abstract void loadFromXml(XMLElement element) throws PDFException;

	public void appendXml(XMLElement parentElement) throws PDFException {
		appendXmlValue(parentElement);

	}

	protected abstract void appendXmlValue(XMLElement parentElement) throws PDFException;

	/***************************************************************************
	 * Get the field type that represents this field. The valid types are: Ch, Sig,
	 * Btn or Tx.
	 * 
	 * @return String
	 */
	public abstract String getFieldType();

	/**
	 * @return the name of the field's kind, such as "TextField"
	 */
	public abstract String getFieldTypeDesc();

	/**
	 * Recurses through all kids so every widget in the subtree is linked.
	 */
	public void registerWidgets(Hashtable linkedAnnots) {
		for (int c = 0; c < widgets.size(); c++) {
			Widget widget = (Widget) widgets.get(c);

			AnnotUtil.linkHideShowFields(widget, linkedAnnots);
		}

		// Check the child kids now
		for (int c = 0; c < kids.size(); c++) {
			FormField2 field = (FormField2) kids.get(c);

			field.registerWidgets(linkedAnnots);
		}
	}

	/**
	 * Blank values write nothing; other values are XML-escaped and written as one line.
	 */
	protected void writeAttribute(PrintWriter out, String name, String value) {
		if (PdfUtils.isBlank(value)) {
			return;
		}
		out.println(" " + name + "=\"" + PdfUtils.escapeXml(value, (Vector) null) + "\"");
	}

	/**
	 * Reset the value of this field back to the initial values if any
	 * 
	 * @throws PDFException
	 */
	public void reset() throws PDFException {
		for (int i = 0; i < kids.size(); i++) {
			((FormField2) kids.get(i)).reset();
		}
	}

	public String toString() {
		return "[Field FullName=" + getFullFieldName() + " Type=" + getFieldType() + "]";
	}

	public void setComponentVisible(boolean visible) {
		for (int i = 0; i < widgets.size(); i++) {
			((Widget) widgets.get(i)).setComponentVisible(visible);
		}
	}

	public void setPrintable(boolean printable) {
		for (int i = 0; i < widgets.size(); i++) {
			((Widget) widgets.get(i)).setPrintable(printable);
		}
	}

	public void setHidden(boolean hidden) {
		for (int i = 0; i < widgets.size(); i++) {
			((Widget) widgets.get(i)).setHidden(hidden);
		}
	}

	/**
	 * A field is hidden when it has widgets and every one of them is hidden.
	 */
	public boolean isHidden() {
		for (int i = 0; i < widgets.size(); i++) {
			if (!((Widget) widgets.get(i)).isHidden())
				return false;
		}
		return widgets.size() > 0;
	}

	public void setMapFieldName(String mapName) {
		this.mapFieldName = mapName;
		if (dictionary != null) {
			dictionary.put("TM", new PdfString(mapName));
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
		if (dictionary != null) {
			dictionary.put("TU", new PdfString(userName));
		}
	}

	/**
	 * Set the location index of this field
	 * 
	 * @param i
	 */
	public void setFieldIndex(int i) {
		fieldIndex = i;
	}

	/**
	 * Find the widget in the form field it self or its kids with the given token
	 * values of object and generation numbers. These two variables uniquely
	 * indentify the widget as unique in a tree of form fields of the form.
	 * 
	 * @param field
	 *            The field to search for the widget in, field is of type
	 *            FormField2
	 * @param objNumber
	 *            token value of the object id
	 * @param genNumber
	 *            token value of the generation number
	 * @return Widget object that is found
	 */
	public static Widget findWidget(FormField2 field, int objNumber, int genNumber) {
		// The search is depth-first: the field's own widgets are checked before any kid, and the
		// first match in that order is returned.
		if (field == null)
			return null;

		Vector widgets = field.getWidgets();
		for (int w = 0; w < widgets.size(); w++) {
			Widget widget = (Widget) widgets.get(w);
			if (widget.getObjNumber() == objNumber && widget.getGenNumber() == genNumber) {
				return widget;
			}
		}

		Vector kids = field.getKids();
		// Check the kids to see if any of them is the widget we are looking for
		for (int i = 0; i < kids.size(); i++) {
			FormField2 kidField = (FormField2) kids.get(i);

			Widget widget = findWidget(kidField, objNumber, genNumber);
			if (widget != null) {
				return widget;
			}
		}

		return null;
	}

	/**
	 * Method stub that will read values specific to the type of field inherited
	 * 
	 * @param parent
	 * @param fieldDict - the dictionary that has the values
	 * @throws PDFException
	 */
	protected abstract void readFieldSpecifics(FormField2 parent, PdfDictionary fieldDict) throws PDFException;

	/***************************************************************************
	 * Set the field with the values from the given dictionary. This is used mostly
	 * for inheritance from parent to field.
	 * 
	 * @param parent
	 *            the reference to this fields parent
	 * @param fieldDict
	 *            the dictionary that has the field values in it
	 */
	protected void readDictionary(FormField2 parent, PdfDictionary fieldDict) throws PDFException {
		// Read the field name
		PdfString name = (PdfString) fieldDict.get("T");
		if (name != null)
			fieldName = name.getString();

		// An explicit Ff always wins. Otherwise the parent's flags are used only while this field
		// has none yet, so a reload without Ff keeps flags that are already set.
		if (fieldDict.get("Ff") != null) {
			fieldFlags = PdfUtils.toInt(fieldDict.get("Ff"));
		} else if (fieldFlags == 0 && this.parent != null) {
			fieldFlags = this.parent.getFieldFlags();
		}

		// Read the fields user name
		PdfString user = (PdfString) fieldDict.get("TU");
		if (user != null)
			userName = user.getString();

		// Read the fields map name
		PdfString mapName = (PdfString) fieldDict.get("TM");
		if (mapName != null)
			mapFieldName = mapName.getString();

		// This reads the same TU entry as userName, so after reading both names hold the same
		// value.
		PdfString altName = (PdfString) fieldDict.get("TU");
		if (altName != null)
			altFieldName = altName.getString();

		// Read the fields Default Appearance
		try {
			// A DA that cannot be read is ignored, and the previous default appearance stays.
			PdfString appearance = (PdfString) PdfObject.resolve(fieldDict.get("DA"));
			if (appearance != null)
				defaultAppearance = appearance.getString();
		} catch (ClassCastException e) {
			if (DebugFlags.isDebugEnabled()) {
				System.out.println("Problem with DA in readDictionary in Acroform Field");
				e.printStackTrace();
			}
		}

		if (fieldDict.get("Q") != null) {
			int quad = PdfUtils.toInt(fieldDict.get("Q"));

			// Q values 0, 1 and 2 map to alignment codes 2, 0 and 4; any other Q leaves the
			// alignment unchanged.
			if (quad == 0) {
				setAlignment(2);
			} else if (quad == 1) {
				setAlignment(0);
			} else if (quad == 2) {
				setAlignment(4);
			}
		}

		// Check for type specific fields
		readFieldSpecifics(parent, fieldDict);
	}

	public FieldAppearance getDrawState() {
		return drawState;
	}

	/**
	 * Applies one color operator from the DA string to drawState. Operands sit on the stack in the
	 * order written, so they are popped last-first. Lowercase operators set the border color and
	 * the color space kept as the normal appearance. Uppercase operators set the background color
	 * and the color space kept as the rollover appearance.
	 */
	private void applyColorOperator(Operator operator, Stack operands, PdfObject resources, AnnotationContext objMgr)
			throws PDFException {
		Color color;
		ColorSpace cs;
		if (operator.matches("rg") || operator.matches("RG")) {
			// RGB
			float blue, green, red;
			// java.awt.Color rejects float components outside 0 to 1, so RGB values are clamped
			// first.
			blue = Math.max(0, Math.min(1, PdfUtils.toFloat(operands.pop())));
			green = Math.max(0, Math.min(1, PdfUtils.toFloat(operands.pop())));
			red = Math.max(0, Math.min(1, PdfUtils.toFloat(operands.pop())));
			color = new Color(red, green, blue);
			if (operator.matches("rg")) {
				drawState.setBorderColor(color);
				drawState.setNormalAppearance(RGBColorSpace.getInstance());
			} else {
				drawState.setBackgroundColor(color);
				drawState.setRolloverAppearance(RGBColorSpace.getInstance());
			}
		} else if (operator.matches("k") || operator.matches("K")) {
			// CMYK
			float black = PdfUtils.toFloat(operands.pop());
			float yellow = PdfUtils.toFloat(operands.pop());
			float magenta = PdfUtils.toFloat(operands.pop());
			float cyan = PdfUtils.toFloat(operands.pop());
			color = CMYKColorSpace.getInstance().toColor(new float[] { cyan, magenta, yellow, black });
			if (operator.matches("k")) {
				drawState.setBorderColor(color);
				drawState.setNormalAppearance(CMYKColorSpace.getInstance());
			} else {
				drawState.setBackgroundColor(color);
				drawState.setRolloverAppearance(CMYKColorSpace.getInstance());
			}
		} else if (operator.matches("g") || operator.matches("G")) {
			// Grey
			float gray = PdfUtils.toFloat(operands.pop());
			color = new Color(gray, gray, gray);
			if (operator.matches("g")) {
				drawState.setBorderColor(color);
				drawState.setNormalAppearance(GrayColorSpace.getInstance());
			} else {
				drawState.setBackgroundColor(color);
				drawState.setRolloverAppearance(GrayColorSpace.getInstance());
			}
		} else if (operator.matches("sc") || operator.matches("SC") || operator.matches("scn")
				|| operator.matches("SCN")) {
			// sc and scn use the color space stored by the last lowercase operator; SC and SCN use
			// the one stored by the last uppercase operator.
			if (operator.matches("sc") || operator.matches("scn")) {
				cs = drawState.getNormalAppearance();
			} else {
				cs = drawState.getRolloverAppearance();
			}
			PdfName patternName = null;
			if ((operator.matches("scn") || operator.matches("SCN")) && operands.peek() instanceof PdfName) {
				patternName = (PdfName) operands.pop();
			}
			// Every operand still on the stack is taken as a component, in push order, and then
			// the stack is emptied.
			float[] values = new float[operands.size()];
			for (int i = 0; i < operands.size(); i++) {
				values[i] = PdfUtils.toFloat(operands.elementAt(i));
			}
			operands.clear();

			Object pattern = null;
			// Patterns are not supported, they are drawn as black
			if (patternName != null) {
				color = Color.black;
			} else {
				color = cs.toColor(values);
			}

			if (operator.matches("sc") || operator.matches("scn")) {
				drawState.setBorderColor(color);
			} else {
				drawState.setBackgroundColor(color);
			}
		} else if (operator.matches("CS") || operator.matches("cs")) {
			// Look up the color space in the given resources
			PageResources res = new PageResources(null, (PdfDictionary) PdfObject.resolve(resources));
			// The space operand is resolved through the field's resources. CS stores it for SC and
			// SCN, and cs stores it for sc and scn.
			PdfObject oCS = (PdfObject) operands.pop();
			cs = objMgr.getColorSpaceFactory().getColorSpace(oCS, res, objMgr);

			if (operator.matches("CS")) {
				drawState.setRolloverAppearance(cs);
			} else {
				drawState.setNormalAppearance(cs);
			}
		} else {
			throw new PDFException("Unsupported color operation: " + operator);
		}
	}

	/**
	 * Reads the font and colors from the DA string into drawState, then stores the DA back without
	 * its Td operations. A null appearance leaves the default font and keeps the default
	 * appearance unchanged.
	 */
	private void parseAppearance(String appearance, PdfObject resources, AnnotationContext objMgr) throws PDFException {
		// Read the font name, font size and colors from the appearance string
		String fontCaption = null;
		int fontSize = 0;

		if (appearance != null) {
			// Search through the appearance string to get the fontface, the fontsize
			// and font color
			PeekInputStream in = new PeekInputStream(new ByteArrayInputStream(appearance.getBytes()));

			ContentTokenizer tok = new ContentTokenizer();
			Stack operands = new Stack();
			PdfObject op = tok.nextObject(in);
			while (!(op instanceof EndMarker)) {
				if (op.matches("Tf")) {
					// When this is the keyword, then the previous tokens
					// are the fonts name and the font size
					fontSize = PdfUtils.toInt(operands.pop());
					fontCaption = ((PdfName) operands.pop()).getName();
					drawState.setCaption(fontCaption);
				} else if (op instanceof Operator
						&& OperatorInterpreter.colorOperators.contains(((Operator) op).getValue())) {
					applyColorOperator((Operator) op, operands, resources, objMgr);
				} else {
					operands.push(op);
				}
				op = tok.nextObject(in);
			} // while
		} // if

		// The default font is kept unless a font name was found and the resources hold a font
		// dictionary under that name.
		PdfFont font = FontFactory.getDefaultFont();

		if (fontCaption != null && resources != null) {

			PdfDictionary resourcesDict = (PdfDictionary) PdfObject.resolve(resources);

			PdfDictionary fontsDict = (PdfDictionary) PdfObject.resolve(resourcesDict.get("Font"));
			PdfDictionary fontDict = fontsDict == null ? null
					: (PdfDictionary) PdfObject.resolve(fontsDict.get(fontCaption));

			if (fontDict != null) {
				font = new FontFactory().getFont(fontDict, fontSize, null);
			}
		}

		// Set the font used to render the field
		drawState.setRenderer(font);

		// Remove the text positioning ("x y Td") from the appearance string

		if (appearance != null) {

			// Each pass cuts from the space before the first Td operand through the character
			// after "Td", then searches again, so every Td is removed.
			int tdPos = appearance.indexOf("Td");
			int nlPos = 0;

			while (tdPos >= 0) {
				// Find the start of the two operands in front of "Td"
				int spacePos = appearance.substring(0, tdPos - 1).lastIndexOf(" ");
				if (spacePos >= 0) {
					nlPos = appearance.substring(0, spacePos)
							.lastIndexOf(" ");
					nlPos = Math.max(0, nlPos);
				}
				appearance = appearance.substring(0, nlPos) + appearance.substring(Math.min(tdPos + 3, appearance.length()));
				tdPos = appearance.indexOf("Td");
			}
			setDefaultAppearance(appearance);
		}
	}

	public void setTabOrder(int tabOrder) {
		this.tabOrder = tabOrder;
	}

	/**
	 * The field's own alignment comes first, then the parent's (which itself falls back up the
	 * chain), then the form's.
	 */
	public int getAlignment() {
		if (alignment != -1) {
			return alignment;
		} else if (parent != null && parent.getAlignment() != -1) {
			return parent.getAlignment();
		}

		return page.getAlignment();
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * Nothing happens without an XFA form, a name or a matching template element. The map name is
	 * preferred over the field name.
	 */
	public void linkToForm(XFAForm xfaForm) throws PDFException {
		if (xfaForm == null) {
			return;
		}

		String sName = mapFieldName != null ? mapFieldName : fieldName;

		if (sName == null) {
			return;
		}

		templateElement = xfaForm.getTemplateElement(sName);

		if (templateElement == null) {
			return;
		}

		// We check to see if an xml version already exist to load from
		xmlElement = xfaForm.getDataElement(templateElement);

		// With no data element, refreshValue builds one from the field; with one, the field is
		// loaded from it.
		if (xmlElement == null) {
			// We create the xml element from the field
			refreshValue();
		} else {
			// We update the field from the element
			loadFromXml(xmlElement);
		}
	}

	abstract protected void refreshValue() throws PDFException;

	abstract protected boolean hasValue();

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	void setPage(AcroFormImpl ef) {
		page = ef;
	}

	// Lets keep a list of field listeners for the field
	private Vector fieldListeners;

	/**
	 * Adds a field event listener to the field
	 * 
	 * @param listener - the FieldListener
	 */
	public void addFieldListener(FieldListener listener) {
		if (fieldListeners == null)
			fieldListeners = new Vector();

		fieldListeners.add(listener);
	}

	/**
	 * Adds a mouse listener to this field. The field has widgets that can have the
	 * mouseListener added to them. This convenience method does that just to save
	 * the hassle of looping through getWidgets() and calling this method in user
	 * code.
	 * 
	 * @param listener
	 */
	public void addMouseListener(MouseListener listener) {
		// One forwarding wrapper is shared by all current widgets; widgets added later do not get
		// it.
		if (widgets != null) {
			MouseListener rmouse = new ForwardingMouseListener(listener);
			for (int i = 0; i < widgets.size(); i++) {
				Widget w = (Widget) widgets.get(i);
				if (w.getComponent() != null) {
					w.getComponent().addMouseListener(rmouse);
				}
			}
		}
	}

	public void removeFieldListener(FieldListener listener) {
		if (fieldListeners != null && fieldListeners.contains(listener)) {
			fieldListeners.remove(listener);
		}
	}

	/**
	 * Notify the field listeners of a focus change
	 * 
	 * @param id 0 for focus gained, 1 for focus lost
	 */
	public void fireFocusEvent(int id) {
		// An id other than 0 or 1 notifies no one.
		if (fieldListeners != null) {
			for (int i = 0; i < fieldListeners.size(); i++) {
				if (id == 0) {
					((FieldListener) fieldListeners.get(i)).focusGained(this);
				} else if (id == 1) {
					((FieldListener) fieldListeners.get(i)).focusLost(this);
				}
			}
		}
	}

	/**
	 * Replaces the event source with the field before passing the event on. The event object
	 * itself is changed, so listeners on the same component that run after this one also see the
	 * field as the source.
	 */
	private class ForwardingMouseListener implements MouseListener {
		private MouseListener delegate;

		public ForwardingMouseListener(MouseListener delegate) {
			this.delegate = delegate;
		}

		public void mouseClicked(MouseEvent e) {
			e.setSource(FormField2.this);
			delegate.mouseClicked(e);
		}

		public void mouseEntered(MouseEvent e) {
			e.setSource(FormField2.this);
			delegate.mouseEntered(e);
		}

		public void mouseExited(MouseEvent e) {
			e.setSource(FormField2.this);
			delegate.mouseExited(e);
		}

		public void mousePressed(MouseEvent e) {
			e.setSource(FormField2.this);
			delegate.mousePressed(e);
		}

		public void mouseReleased(MouseEvent e) {
			e.setSource(FormField2.this);
			delegate.mouseReleased(e);
		}

	}
}
