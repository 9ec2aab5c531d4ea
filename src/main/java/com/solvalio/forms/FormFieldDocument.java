package com.solvalio.forms;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdfProcess.PDFDocument;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Wraps one parsed PDF document and exposes its AcroForm operations. Every form method first
 * checks for a document and an AcroForm. On a PDF without a form, exports and imports do nothing
 * and lookups return null instead of throwing.
 */
public class FormFieldDocument {
	/**
	 * The product version string.
	 */
	private final static String productName = "jPDFFields 1.61"; //$NON-NLS-1$
	
	/**
	 * The product version string reported when no license key is registered.
	 */
	private final static String demoProductName = productName + " - Demo Version"; //$NON-NLS-1$
	
	private PDFDocument document;
	
	/**
	 * Creates a FormField Document based on InputStream, and optional Password interface.
	 * The input stream, with the optional password, should point to a valid PDF document.
	 * @param is InputStream
	 * @param pwp Optional Password interface
	 * @throws PDFException Thrown when document parsing does not finish successfully.
	 */
	public FormFieldDocument (InputStream is, IPassword pwp) throws PDFException{
		// If parsing or the password fails, PDFException leaves no object behind, so a constructed
		// instance always holds a document.
		document  = new PDFDocument(is, pwp);
	}

	/**
	 * Creates a FormField Document based on a filename, and optional Password interface.
	 * The file referenced by fname ,with the optional password, should point to a valid PDF document.
	 * @param fname String of filename
	 * @param pwp Optional Password interface
	 * @throws PDFException Thrown when document parsing does not finish successfully.
	 */
	public FormFieldDocument (String fname, IPassword pwp) throws PDFException{
		document  = new PDFDocument(fname, pwp);
	}
	
	/**
	 * Creates a FormField Document based on a URL, and optional Password interface.
	 * The url, with the optional password, should point to a valid PDF document.
	 * @param url URL
	 * @param pwp Optional Password interface
	 * @throws PDFException Thrown when document parsing does not finish successfully.
	 */
	public FormFieldDocument (URL url, IPassword pwp) throws PDFException{
		document  = new PDFDocument(url, pwp);
	}
	/**
	 * Unlike the form methods, this has no null check and reads the document directly.
	 */
	public DocumentInfo getDocumentInfo (){
		return document.getDocumentInfo();
	}
	
	/**
	 * Returns the current version string of this product. With no registered license key, this includes
	 * the word demo to indicate that.  
	 * @return product name string
	 */
	public static String getProductName (){
 		// Reads the process-wide license status kept in DebugFlags. Every product's register call
 		// overwrites that status, so the result reflects the last registration of any product
 		// type, not only this one.
 		if (DebugFlags.isUnlicensed()){
 			return demoProductName;
 		}else{
 			return productName;
 		}
	}
	
	/**
	 * Saves Acroform data as Forms Data Format (FDF) to an OutputStream.
	 * Does nothing when the document has no AcroForm.
	 * @param os OutputStream to save data to.
	 * @param linkedpdf Name of the linked PDF file passed to the exporter.
	 * @throws PDFException Thrown when the export fails.
	 */
	public void exportFDF (OutputStream os, String linkedpdf) throws PDFException {
		// Without an AcroForm the stream is left untouched and no exception signals it.
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().exportAsFDF(os, linkedpdf);
	}
	
	/**
	 * Saves Acroform data as Forms Data Format (FDF) to a file.
	 * Does nothing when the document has no AcroForm.
	 * @param outfile FileName as destination for FDF data
	 * @throws PDFException Thrown when the export fails.
	 */
	public void exportFDFToFile (String outfile) throws PDFException {
		// Without an AcroForm no file is created, so an existing file at outfile stays as it was.
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().exportAsFDF(outfile);
	}
	
	/**
	 * Saves Acroform data as XFDF (XML form of FDF) to a OutputStream.
	 * Does nothing when the document has no AcroForm.
	 * @throws PDFException Thrown when the export fails.
	 */
	public void exportXFDF(OutputStream os, String linkedpdf) throws PDFException {
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().exportAsXFDF(os, linkedpdf);
	}
	
	/**
	 * Saves Acroform data as XFDF (XML form of FDF) to a file.
	 * Does nothing when the document has no AcroForm.
	 * @param outfile FileName as destination for XFDF data
	 * @throws PDFException Thrown when the export fails.
	 */
	public void exportXFDFToFile(String outfile) throws PDFException {
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().exportAsXFDF(outfile);
	}
	
	/**
	 * Saves Acroform data as XML Data Package (XDP) to a file.
	 * Does nothing when the document has no AcroForm.
	 * @param outfile FileName as destination for XDP data
	 * @throws PDFException Thrown when the export fails.
	 * @throws IOException Thrown when problems occur during IO operations.
	 */
	public void exportXDPToFile (String outfile) throws IOException, PDFException {
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().exportAsXDP(outfile);
	}
	
	/**
	 * Saves Acroform data as XML Data Package (XDP) to a OutputStream.
	 * Does nothing when the document has no AcroForm.
	 * @param os OutputStream to write XDP data to.
	 * @throws PDFException Thrown when the export fails.
	 * @throws IOException Thrown when problems occur during IO operations.
	 */
	public void exportXDP (OutputStream os, String linkedpdf) throws IOException, PDFException {
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().exportAsXDP(os, linkedpdf);
	}
	
	/**
	 * Flattens the form fields of the document. Does nothing when no document is loaded.
	 * @param inc_widgets First option passed to the document's flattenFields.
	 * @param remove Second option passed to the document's flattenFields.
	 * @throws PDFException Thrown when flattening fails.
	 */
	public void flattenFields ( boolean inc_widgets, boolean remove) throws PDFException {
		// Both flags are passed through unchanged; their meaning is defined by the document's
		// flattenFields.
		if (document != null)
			document.flattenFields(inc_widgets, remove);
	}
	
	/**
	 * Returns a list of the interactive fields in this document. 
	 * @return a list of the interactive fields in this document, or null if there is no AcroForm.
	 */
	public Vector getFieldList2 (){
		// Returns null, not an empty Vector, when there is no AcroForm, so callers must check
		// before iterating.
		if (document != null && document.getAcroForm() != null)
			return document.getAcroForm().getFieldList();
		
		return null;
	}
	
	/**
	 * Returns a field by name. The name is the fully qualified name of the interactive field.
	 * @param fieldname The fully qualified name of the field.
	 * @return a field by name, or null if there is no AcroForm.
	 */
	public FormField getField2 (String fieldname){
		// A null result can mean the PDF has no AcroForm, so callers must check for null.
		if (document != null && document.getAcroForm() != null)
			return document.getAcroForm().getField(fieldname);
		
		return null;
	}
	
	/**
	 * Populates the field values with data from the specified InputStream containing FDF data.
	 * @param is InputStream containing FDF data.
	 * @throws PDFException Thrown when the import fails.
	 */
	public void importFDF2 (InputStream is) throws PDFException {
		// Same behaviour as importFDFFromStream: both hand the stream to the AcroForm's importFDF.
		// Without an AcroForm the stream is not read.
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().importFDF(is);
	}
	
	/**
	 * Populates the field values with data from the specified file containing FDF data.
	 * @param filename String of filename containing FDF data.
	 * @throws PDFException Thrown when the import fails.
	 */
	public void importFDFFromFile(String filename) throws PDFException {
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().importFDF(filename);
	}
	
	/**
	 * Populates the field values with data from the specified InputStream containing FDF data.
	 * @param is InputStream containing FDF data.
	 * @throws PDFException Thrown when the import fails.
	 */	
	public void importFDFFromStream(InputStream is) throws PDFException {
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().importFDF(is);
	}
	
	/**
	 * Loads AcroForm field values from the specified XML Data Package (XDP).
	 */
	public void importXDPFromFile(String xdpFileName) throws PDFException, IOException {
		// With no AcroForm the file is not opened and no error is raised.
		if (document != null && document.getAcroForm() != null){
			document.getAcroForm().importXDP(xdpFileName);
		}
	}
	
	/**
	 * Loads AcroForm field values from the specified XML Data Package (XDP) stream.  
	 * @throws IOException Thrown when problems occur during IO operations.
	 */
	public void importXDP2 (InputStream is) throws PDFException, IOException  {
		if (document != null && document.getAcroForm() != null){
			document.getAcroForm().importXDP(is);
		}
	}
	
	/**
	 * Import field values from an XFDF file. This is an XML form of FDF (Forms Data Format).
	 * @param infile Name of the file containing XFDF data.
	 * @throws PDFException Thrown when the import fails.
	 */	
	public void importXFDF2(String infile) throws PDFException {
		if (document != null && document.getAcroForm() != null){
			document.getAcroForm().importXFDF(infile);
		}
	}
	
	/**
	 * Saves the resulting PDF to a file.
	 * @param filename String of filename.
	 */
	public void saveDocumentToFile (String filename) throws IOException, PDFException{
		// Saves the same document the form methods change. Imports, resets or flattening meant for
		// the output must happen before this call.
		if (document != null)
			document.saveDocument(filename);
	}
	
	/**
	 * Saves the resulting PDF to an OutputStream.
	 * @param os OutputStream to write data to.
	 */
	public void saveDocument (OutputStream os) throws IOException, PDFException{
		if (document != null)
			document.saveDocument(os);
	}

	/**
	 * Registers the product with a license key bound to the host the applet was loaded from.
	 * @param key Key for evaluation.
	 * @param applet Applet object.
	 */
	public static void register(String key, Applet applet) {
		// The byte is the product type a key must be issued for. The host comes from the applet's
		// document base, so applet must not be null and key needs at least four hex characters.
		DebugFlags.checkAppletKey(key, (byte) 21, applet);
	}

	/**
	 * Registers the product with a license key.
	 * @param key Key for evaluation.
	 */
	public static void register (String key){
		// Type 21 must match the type byte inside the key, so a key for another product type fails
		// here. The shared status is reset first, so a bad key revokes an earlier registration.
		DebugFlags.applyKey(key, (byte) 21);
	}
	
	/**
	 * Does nothing when the PDF has no AcroForm.
	 */
	public void resetFields2 () throws PDFException {
		if (document != null && document.getAcroForm() != null){
			document.getAcroForm().resetFields();
		}
	}
}
