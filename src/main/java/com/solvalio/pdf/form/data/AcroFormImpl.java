package com.solvalio.pdf.form.data;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.security.SignatureChecker;
import com.solvalio.pdf.ui.ObjectKey;
import com.solvalio.pdf.ui.FileDialogs;
import com.solvalio.pdf.ui.PdfFileReader;
import com.solvalio.pdf.ui.PdfParser;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

public class AcroFormImpl implements AcroForm {
	/**
	 * The AcroForm dictionary, kept only when requested.
	 */
	private PdfDictionary acroFormDict;
	private Vector fields;
	private Hashtable fieldsByName;
	private IPDFDocument document;
	private int alignment = 2;
	
	private XFAForm xfaForm;
	
	public static final String FIELDS_TAG = "fields";
	public static final String FIELD_TAG = "field";
	public static final String NAME_ATTR = "name";
	public static final String VALUE_ATTR = "value";
	private static final String FIELDS_KEY = "Fields";
	private String defaultAppearance;
	
	/**
	 * The following fields, demoFieldLimit and demoCounter, are used in demo mode
	 * only, to replace the values of every few text fields with a demo marker.
	 */
	private int demoFieldLimit = 5;
	private int demoCounter = 0;
		
	/**
	 * Creates an empty form with no fields. When bKeepDict is set, a new AcroForm
	 * dictionary with an empty Fields array is created.
	 * @param document
	 */
	public AcroFormImpl(IPDFDocument document, boolean bKeepDict){
		if (bKeepDict){
			acroFormDict = new PdfDictionary();
			acroFormDict.put(FIELDS_KEY, new ArrayObject());
		}
		fields = new Vector();
		fieldsByName = new Hashtable();
		this.document = document;
	}

	public AcroFormImpl(IPDFDocument document, PdfDictionary catalog, AnnotationContext annotContext, boolean bKeepDict, CatalogWrapper catWrapper) throws PDFException {
		
		xfaForm = XFAForm.create(catalog);
		
		// With bKeepDict, the dictionary passed as catalog itself becomes the AcroForm dictionary,
		// so later registerField calls modify its Fields array.
		if (bKeepDict)
			acroFormDict = catalog;
		
		fields = new Vector();
		fieldsByName = new Hashtable();
		this.document = document;
		
		
		// DA is read only at construction. Later changes through setDefaultAppearance write back
		// only when the dictionary is kept.
		PdfString da = (PdfString)PdfObject.resolve(catalog.getObject("DA"));
		if (da != null){
			defaultAppearance = da.getString();
		}
		
		if (catalog.getObject("Q") != null){
			int intQuadding = PdfUtils.toInt(catalog.getObject("Q"));
			
			// quadding 0, 1, 2 (left, center, right) maps to alignment 2, 0, 4
			if (intQuadding == 0)
				setAlignment(2);
			else if (intQuadding == 1)
				setAlignment(0);
			else if (intQuadding == 2)
				setAlignment(4);
		}
		
		PdfDictionary resources = (PdfDictionary)PdfObject.resolve(catalog.getObject("DR"));
		
		ArrayObject fieldArray = (ArrayObject)PdfObject.resolve(catalog.getObject(FIELDS_KEY));
		// The counter restarts for each form load, so demo replacement begins after demoFieldLimit
		// non-empty text fields.
		demoCounter = 0;
		if (fieldArray != null && fieldArray.size() > 0){
			for (int i= 0; i < fieldArray.size(); ++i){
				// Each entry of Fields is cast to PdfReference, so a direct dictionary in the
				// array fails the cast here. A null result from addField is skipped and only
				// logged in debug mode.
				FormField2 field = addField(resources, (PdfReference)fieldArray.getElement(i), annotContext, bKeepDict, catWrapper);
				if (field == null && DebugFlags.isDebugEnabled()){
					System.out.println("Couldn't Add Acroform Field " + (i+1));
				}
			}
			
			// Names are registered only after every top-level field has been added. With no fields
			// or an empty Fields array, fieldsByName stays as filled by addField.
			for (int i = 0; i < fields.size(); ++i) {
				((FormField2)fields.get(i)).registerWidgets(fieldsByName);
			}
		}
	}
	
	public FormField2 addField(PdfDictionary parentResources, PdfReference fieldRef, AnnotationContext annotContext, boolean bKeepDict, CatalogWrapper catWrapper) throws PDFException{
		ObjectKey fieldNames = fieldRef.getKey();
		
		FormField2 field = FormField2.create(this, null, (PdfDictionary)PdfObject.resolve(fieldRef), parentResources, annotContext, fieldNames.getObjectNumber(), fieldNames.getGeneration(), bKeepDict, catWrapper);
		if (field != null){
			fields.add(field);
			fieldsByName.putAll(field.getAllFields());
				
			if (DebugFlags.isUnlicensed() && field instanceof TextBox){
				TextBox tb = (TextBox)field;
				String value = tb.getValue();
				if (!PdfUtils.isBlank(value)){
					// Once the limit is reached, a value is replaced only if it has at least 4
					// characters. Shorter values leave the counter at the limit, so the next long
					// enough value gets replaced.
					if (demoCounter >= demoFieldLimit){
						if (value.length() >= 12){
							tb.setValue("Demo Version");
							demoCounter = 0;
						}else if (value.length() >= 4){
							tb.setValue("Demo");
							demoCounter = 0;
						}
					}else{
						demoCounter++;
					}
				}
			}
		}
		return field;
	}
	
	

	
	/**
	 * Returns the name of the PDF file that this Acroform is associated with
	 * @return
	 */
	public String getFileName(){
		if (document != null)
			return document.getFileName();
		return null;
	}

	public String getFileOriginalID() {
		if (document != null)
			return document.getFileOriginalID();
		return null;
	}

	public String getFileModifiedID() {
		if (document != null)
			return document.getFileModifiedID();
		return null;
	}
	
	/**
	 * Writes the form field data to an XFDF file.
	 * @param filePath File Path
	 */
	
	public void exportAsXFDF(String filePath) throws PDFException{
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
			File newXFPath = new File(filePath);
			File pdfPath = document.getFile();
			// The href is derived from the export directory relative to the PDF's directory, with
			// "/" as separator; a document not read from a file has none.
			String relativePath = pdfPath == null ? null : FileDialogs.getRelativePath(newXFPath.getParentFile(), pdfPath.getParentFile(), "/");
			writeXFDF(w, relativePath);
		} catch (IOException e) {
			throw new PDFException("Error writing to file " + filePath + " (" + e.getMessage() + ")" );
		}
	}
	
	
	private void writeXFDF(Writer w, String relativePath) throws IOException {
		XMLElement xElem = new XMLElement("xfdf");
		xElem.setAttribute("xmlns", "http://ns.adobe.com/xfdf/" );
		xElem.setAttribute("xml:space", "preserve");
		
		if (getFileName() != null){
			XMLElement fElem = new XMLElement("f");
			String filename = getFileName();
			// An empty relative path means the XFDF sits beside the PDF, so the bare file name is
			// used.
			if (!PdfUtils.isBlank(relativePath))
				filename = relativePath + "/" + filename;
			fElem.setAttribute("href", filename);
			xElem.addChild(fElem);
		}
		
		if (getFileOriginalID() != null && getFileModifiedID() != null){
			XMLElement idElem = new XMLElement("ids");
			idElem.setAttribute("original", PdfUtils.toHexString(new PdfString(getFileOriginalID()).getBytes()));
			idElem.setAttribute("modified", PdfUtils.toHexString(new PdfString(getFileModifiedID()).getBytes()));
			xElem.addChild(idElem);
		}
		
		XMLElement fieldsElem = new XMLElement(FIELDS_TAG);
		xElem.addChild(fieldsElem);
		
		for (int i=0; i < fields.size(); ++i){
			FormField2 field = (FormField2)fields.get(i);
			//if not hidden
			if (!field.isHidden()) {
				//add tag for this field
				field.exportToXml(fieldsElem);
			}
		}

		try {
			
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xElem.write(w);
		}finally {
			// The writer is closed in all cases, so a stream passed through the OutputStream
			// overload is closed too.
			w.close();
		}

	}
	
	/**
	 * Writes the form field data to an FDF file.
	 * @param filePath File Path
	 */
	public void exportAsFDF(String filePath) throws PDFException{
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(filePath);
				try {
					File newFDFPath = new File(filePath);
					File pdfPath = document.getFile();
					String relativePath = pdfPath == null ? null : FileDialogs.getRelativePath(newFDFPath.getParentFile(), pdfPath.getParentFile(), "/");
					
					exportAsFDF(fos, relativePath);
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				throw new PDFException("Error writing to file " + e.getMessage() );
			}
	}
	
	
	public void exportAsXDP(String filePath) throws PDFException, IOException {
		String relativePath = null;
		File pdfPath = getDocument().getFile();
		if (pdfPath != null){
			File newPDFPath = new File(filePath);
			relativePath = FileDialogs.getRelativePath(newPDFPath.getParentFile(), pdfPath.getParentFile(), "/");
			// Joined with "/" as the XFDF and FDF exports do; the same folder gives just the name.
			relativePath = PdfUtils.isBlank(relativePath) ? pdfPath.getName() : relativePath + "/" + pdfPath.getName();
		}
		
		FileOutputStream fos = new FileOutputStream(filePath);
		exportAsXDP(fos, relativePath);
		// The stream is not closed if the export throws, including when no XFA form is present.
		fos.close();
	}
	
	
	public void exportAsXDP(OutputStream os, String associatedPdf) throws PDFException, IOException {
		// Closing w also closes the caller's stream. When no XFA form exists, nothing is written
		// and the method throws.
		if (xfaForm != null) {
			BufferedWriter w = new BufferedWriter(new OutputStreamWriter(os));
			w.write("<xdp:xdp xmlns:xdp=\"http://ns.adobe.com/xdp/\">");
			xfaForm.getXmlElement().write(w);

			if (associatedPdf != null){
				w.write("<pdf href=\"" + associatedPdf + "\" xmlns=\"http://ns.adobe.com/xdp/pdf/\"/>");
			}
			w.write("</xdp:xdp>");
			w.close();
			return;
		}
		
		throw new PDFException("No XFA form present.");
	}

	
	
	public void exportAsXFDF(OutputStream filePath, String relPath) throws PDFException{
		try {
			writeXFDF(new BufferedWriter(new OutputStreamWriter(filePath, "UTF-8")), relPath);
		} catch (IOException e) {
			throw new PDFException("Error writing to outputstream (" + e.getMessage() + ")" );
		}
	}
	

	public void exportAsFDF(OutputStream filePath, String relativePath) throws PDFException{
		
		PrintWriter pw = new PrintWriter(filePath);

		pw.println("%FDF-1.2");
		pw.println("1 0 obj");
		pw.println("<<");
		pw.println("/FDF 2 0 R");
		pw.println(">>");
		pw.println("endobj");

		pw.println("2 0 obj");
		pw.println("<<");
		pw.println("/Fields [");

		// Field objects are numbered from 3 because objects 1 and 2 are the catalog and the FDF
		// dictionary. The numbering is reset to 3 further down and must skip hidden fields in
		// exactly the same way, or the references in /Fields will not match the objects written.
		int objNum = 3;

		for (int i = 0; i < fields.size(); i++) {
			FormField2 field = (FormField2) fields.get(i);
			//if not hidden
			if (!field.isHidden()) {
				//add tag for this field
				pw.println(objNum + " 0 R");
				objNum++;
			}
		}

		pw.println("] ");	
		
		String fileName = getFileName();
		if (fileName != null){
			if (!PdfUtils.isBlank(relativePath))
				fileName = relativePath + "/" + fileName;
			
			pw.println("/F (" + fileName + ")");
		}
		
		// The /ID entry is written only when a file name is present, even if both IDs exist.
		if (fileName != null && getFileOriginalID() != null && getFileModifiedID() != null){
			pw.println("/ID ["+PdfString.escape(getFileOriginalID().toCharArray(), true, true) + " " + PdfString.escape(getFileModifiedID().toCharArray(), true, true) + "]");
		}
		
		pw.println(">>");
		pw.println("endobj");

		// Restarting at 3 keeps each written object number equal to the reference emitted in the
		// first loop. For example, with fields A (visible), B (hidden) and C (visible), A is 3 0
		// obj and C is 4 0 obj in both passes.
		objNum = 3;

		for (int i = 0; i < fields.size(); i++) {
			FormField2 field = (FormField2) fields.get(i);

			//if not hidden
			if (!field.isHidden()) {
				//create form field obj

				pw.println(objNum + " 0 obj");
				pw.println("<<");
				//write out values in form field
				field.writePdfField(pw);
				pw.println(">>");
				pw.println("endobj");
				objNum++;
			}
		}

		pw.println("trailer");
		pw.println("<< /Root 1 0 R");
		pw.println(">>");
		pw.println("%%EOF");

		// The writer is flushed but not closed, so the caller keeps ownership of the stream.
		pw.flush();
	}
	
	public Vector getRegisteredFields() {
		return fields;
	}
	
	/**
	 * Returns a Vector of FormField objects encapsulating the field data registered with this form.
	 * Field groups are flattened into their leaf fields.
	 * @return
	 */
	public Vector getFieldList(){
		if (fields == null)
			return null;
		
		Vector ff = new Vector();
		
		for (int i=0; i < fields.size(); ++i){
			FormField2 tmpField = (FormField2)fields.get(i);
			if (tmpField instanceof ContainerFormField){
				collectLeafFields((ContainerFormField)tmpField, ff);
			}else{
				ff.add(tmpField);
			}
		}
		
		return ff;
	}
	
	/**
	 * Recursion descends through nested groups, keeping only non-group fields in depth-first
	 * order.
	 */
	private void collectLeafFields(ContainerFormField ffGroup, Vector ff) {
		Vector children = ffGroup.getKids();
		if (children != null){
			for (int i=0; i < children.size(); ++i){
				FormField2 field = (FormField2)children.get(i);
				if (field instanceof ContainerFormField){
					collectLeafFields((ContainerFormField)field, ff);
				}else{
					ff.add(field);
				}
			}
		}
	}

	/**
	 * Returns the field with the specified name or null.
	 * @param fieldName
	 * @return
	 */
	public FormField getField(String fieldName){
		if (fieldName != null && fieldsByName != null){
			return (FormField2)fieldsByName.get(fieldName);
		}
		return null;
	}

	/**
	 * Imports field data from an FDF form.  If fields names do not match the
	 * names present in the form, no action is performed and no exception is thrown.
	 * @param path
	 * @throws PDFException
	 */
	public void importFDF(String path) throws PDFException {
		
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));
			
			importFDF(bis);
			// The stream is not closed if importFDF throws a PDFException.
			bis.close();
		} catch (FileNotFoundException e) {
			throw new PDFException("File not found: " + path);
		} catch (IOException e){
			throw new PDFException("Error reading FDF file: " + path );
		}
	}
	
	
	public void importFDF(InputStream is) throws PDFException {
		try {
			// This local counter shadows the field, so every import starts counting from zero
			// independently of the load-time counter.
			int demoCounter = 0;
			PdfDictionary catalog = (PdfDictionary) PdfObject.resolve(PdfFileReader.loadTrailer(PdfParser.parse(is, "%FDF-").data, null).getObject("Root"));
			PdfDictionary fdfNode = (PdfDictionary) PdfObject.resolve(catalog.getObject("FDF"));

			if (fdfNode != null) {
				ArrayObject ao = (ArrayObject) PdfObject.resolve(fdfNode.getObject(FIELDS_KEY));
				
				if (ao != null && ao.size() > 0){
					for (int i = 0; i < ao.size(); ++i) {
						PdfDictionary fieldDict = (PdfDictionary) PdfObject.resolve(ao.getElement(i));
						// The T entry is looked up as a full name in fieldsByName. Names that
						// match nothing are ignored rather than raising an error.
						PdfString name = (PdfString) fieldDict.getObject("T");
						if (name != null && name.getString() != null){
							FormField2 field = (FormField2)getField(name.getString());
							if (field != null){
								field.loadDictionary(fieldDict);
								
								if (DebugFlags.isUnlicensed() && field instanceof TextBox){
									if (demoCounter >= demoFieldLimit){
										TextBox tb = (TextBox)field;
										String value = tb.getValue();
										if (value != null){
											if (value.length() >= 12){
												tb.setValue("Demo Version");
												demoCounter = 0;
											}else if (value.length() >= 4){
												tb.setValue("Demo");
												demoCounter = 0;
											}
										}
									}else{
										demoCounter++;
									}
								}
								
							}else if (DebugFlags.isDebugEnabled()){
								System.out.println("Field not found " + name);
							}
						}else if (DebugFlags.isDebugEnabled()){
							System.out.println("Empty Name for Field " + (i+1));
						}
					}
				}
			} else {
				// A missing FDF dictionary is the only content check that throws. An FDF with an
				// empty or absent Fields array imports nothing silently.
				throw new PDFException("Invalid FDF File");
			}
			
		} catch (ClassCastException e) {
			if (DebugFlags.isDebugEnabled())
				e.printStackTrace();
			throw new PDFException("Error reading FDF document.");
		}		
		
	}
	
	/**
	 * Load the form's XFA data from an XML Data Package file (XDP).
	 * @param path The source XDP file.
	 * @throws PDFException 
	 * @throws IOException 
	 */
	public void importXDP(String path) throws PDFException, IOException {
		FileInputStream fis = new FileInputStream(path);
		importXDP(fis);
		fis.close();
	}

	
	public void importXDP(InputStream is) throws PDFException, IOException {
		if (xfaForm != null){
			XMLElement xdp = new XMLElement();
			
			xdp.parseFromReader(new BufferedReader(new InputStreamReader(is)));
			XMLElement data = xdp.getChildByName("xfa:datasets");
			if (data != null){
				xfaForm.loadDatasets(data);
				
				// Every registered name, including group entries, gets linkToForm. The order of
				// enumeration over the Hashtable is unspecified.
				Enumeration ffenum = fieldsByName.elements();
				while (ffenum.hasMoreElements()){
					FormField2 field = (FormField2)ffenum.nextElement();
					field.linkToForm(xfaForm);
				}
				
			}else
				throw new PDFException("Invalid XDP data.");
		
		}else{
			throw new PDFException("No XFA Form Present.");
		}
	}
	/**
	 * Loads field data from an XFDF form.  If fields names do not match the
	 * names present in the form, no action is performed and no exception is thrown.
	 * @param path
	 * @throws PDFException
	 */
	public void importXFDF(String path) throws PDFException {
		Reader r;
		try {
			r = new InputStreamReader(new FileInputStream(path), "UTF-8");
			// The reader opened here is closed once parsing ends.
			try {
				parseXFDF(r);
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new PDFException("Error reading " + path + "(" + e.getMessage() + ")");
		}
		
	}
	
	
	public void importXFDF(InputStream xfdfPath) throws PDFException {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(xfdfPath, "UTF-8"));
			parseXFDF(r);
		} catch (IOException e) {
			throw new PDFException("Error reading from InputStream (" + e.getMessage() + ")");
		}
	}
	
	
	public void importXFDF(XMLElement xElem) throws PDFException {
		
		if (xElem != null){
			XMLElement fields = xElem.getChildByName(FIELDS_TAG);
			
			// Like the FDF import, this local counter shadows the field and starts from zero on
			// each call.
			int demoCounter = 0;
			
			if (fields != null){
				Vector v = fields.getChildrenByName(FIELD_TAG);
				if (v != null){
					for (int i=0; i < v.size(); ++i){
						XMLElement field = (XMLElement)v.get(i);
						String xname = field.getAttribute(NAME_ATTR);
						// The name attribute is unescaped before lookup, so it must match the
						// unescaped key under which fields were registered.
						xname = PdfUtils.unescapeXml(xname);
						if (xname != null){
							FormField2 temp = (FormField2)getField(xname);
							if (temp != null){
								/* load data */
								temp.appendXml(field);
								
								if (DebugFlags.isUnlicensed() && temp instanceof TextBox){
									if (demoCounter >= demoFieldLimit){
										TextBox tb = (TextBox)temp;
										String value = tb.getValue();
										if (value != null){
											if (value.length() >= 12){
												tb.setValue("Demo Version");
												demoCounter = 0;
											}else if (value.length() >= 4){
												tb.setValue("Demo");
												demoCounter = 0;
											}
										}
									}else{
										demoCounter++;
									}
								}
								
							}
						}
					}
				}
			}
		}
	}
	
	
	private void parseXFDF(Reader r) throws PDFException, IOException {
		try {
			XMLElement xElem = new XMLElement();
			xElem.parseFromReader(r);
			importXFDF(xElem);
		} catch (XMLParseException e) {
			throw new PDFException(e.getMessage());
		}
	}
	
	/**
	 * Returns the document this form belongs to.
	 * @return
	 */
	public IPDFDocument getDocument(){
		return document;
	}
	
	public PdfDictionary getAcroFormDict(){
		return acroFormDict;
	}
	
	public String getDefaultAppearance(){
		return defaultAppearance;
	}
	
	public void setDefaultAppearance(String da){
		defaultAppearance = da;
		if (acroFormDict != null){
			if (defaultAppearance != null)
				acroFormDict.put("DA", new PdfString(da));
			else
				acroFormDict.remove("DA");
				
		}
		
	}
	
	public PdfObject getDefaultResources(){
		if (acroFormDict != null){
			return acroFormDict.getObject("DR");
		}
		return null;
	}
	
	public void setDefaultResources(PdfObject dr){
		if (acroFormDict != null){
			if (dr != null)
				acroFormDict.put("DR", dr);
			else
				acroFormDict.remove("DR");
		}
	}

	public int getAlignment() {
		return alignment;
	}

	public void resetFields() throws PDFException {
		for (int i=0; i < fields.size(); ++i){
			FormField2 f = (FormField2)fields.get(i);
			f.reset();
		}
	}
	
	public void setAlignment(int _alignment) {
		this.alignment = _alignment;
	}

	public XFAForm getXFAForm(){
		return this.xfaForm;
	}
	
	public void refreshXFA() throws PDFException{
		if (xfaForm != null)
			xfaForm.refresh();
	}
	
	/**
	 * Returns true if field instance is registered in form.
	 * @param field
	 * @return
	 */
	public boolean containsField(FormField2 field) throws PDFException {
		if (acroFormDict == null){
			return false;
		}
		
		ArrayObject fieldArray = (ArrayObject)PdfObject.resolve(acroFormDict.getObject(FIELDS_KEY));
		
		if (fieldArray != null && fieldArray.size() > 0){
			for (int i=0; i < fieldArray.size(); ++i){
				// This compares dictionary identity, not content. A field whose dictionary is an
				// equal copy counts as not contained.
				if ((PdfDictionary)PdfObject.resolve(fieldArray.getElement(i)) == field.getDictionary())
					return true;
			}
			return false;
		}
		
		return false;
	}

	/**
	 * Updates the form with the new field.  If the field name is already taken,
	 * a numeric suffix is appended to make it unique.
	 * @param field
	 * @throws PDFException 
	 */
	public void registerField(FormField2 field) throws PDFException {
		/* we need to ensure that field names are unique.  */
		
		int counter = 1;
		String octoStr = field.getFieldName();
		while (fieldsByName.containsKey(field.getFieldName())){
			field.setFieldName(octoStr + "_" + counter);
			counter++;
		}
		
		fields.add(field);
		// The field is added to the in-memory lists even when no AcroForm dictionary is kept. Only
		// the Fields array update below depends on the dictionary.
		fieldsByName.putAll(field.getAllFields());
		field.setPage(this);
		
		if (acroFormDict == null)
			return;
		
		// If the Fields array is missing, a new one is created and stored, so the reference added
		// below is never lost.
		ArrayObject fieldArray = (ArrayObject) PdfObject.resolve(acroFormDict.getObject(FIELDS_KEY));
		if (fieldArray == null) {
			fieldArray = new ArrayObject();
			acroFormDict.put(FIELDS_KEY, fieldArray);
		}
		fieldArray.addElement(new PdfReference(field.getDictionary()));
	}

	/**
	 * Returns true if a signed signature field was found.
	 * @return
	 */
	public boolean hasSignedSignature() {
		Vector v = getFieldList();
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i) instanceof FormFieldBase) {
				FormFieldBase f = (FormFieldBase) v.get(i);
				if (f.hasBeenSigned()) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Returns a list of signature fields, or null if there are none.
	 *  
	 * @return
	 */
	public Vector getSignatureFields() {
		Vector v = getFieldList();
		Vector fields = new Vector();
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i) instanceof FormFieldBase) {
				fields.add(v.get(i));
			}
		}
		// An empty result is returned as null rather than an empty Vector, so callers must check
		// for null.
		if (fields.size() > 0) {
			return fields;
		} else {
			return null;
		}
	}
	/**
	 * Reads bytes from the stream until there are no more bytes to be
	 * read to check all the signatures
	 *  
	 * @param is The stream that contains the updated signature objects
	 * @throws IOException
	 */
	public void checkSignatures(InputStream is) throws IOException {
		Vector v = getFieldList();
		Vector checkers = new Vector();
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i) instanceof FormFieldBase) {
				// Only checkers whose start() reported no exception are kept. If none remain, the
				// method returns without reading the stream at all.
				FormFieldBase f = (FormFieldBase) v.get(i);
				if (f.hasBeenSigned()) {
					SignatureChecker sc = f.getValidator();
					sc.start();
					if (sc.getResult().getException() == null) {
						checkers.add(sc);
					}
				} 
			}
		}
		
		if (checkers.size() == 0) {
			return;
		}
		
		// Every signed field's checker receives every chunk read from the stream, and offset
		// counts the bytes fed so far. With 2500 bytes and a 1024-byte buffer, the reads return
		// 1024, 1024 and 452, so the offsets passed are 0, 1024 and 2048.
		int len = 0;
		int offset = 0;
		byte[] buffer = new byte[1024];
		len = is.read(buffer);
		while (len >= 0) {
			for (int i = 0; i < checkers.size(); i++) {
				SignatureChecker sc = (SignatureChecker) checkers.get(i);
				sc.update(buffer, offset, len);
			}
			offset += len;
			len = is.read(buffer);
		}
		
		// finish() is called only after the stream reports end of input (read returns -1), so each
		// checker sees the full byte sequence before finishing.
		for (int i = 0; i < checkers.size(); i++) {
			SignatureChecker sc = (SignatureChecker) checkers.get(i);
			sc.finish();
		}
	}
}
