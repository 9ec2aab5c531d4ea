package com.solvalio.text;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfProcess.PDFDocument;

import java.applet.Applet;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Wraps one PDF document for text extraction. Page numbers here start at 1, unlike the 0-based
 * indexes of ImageDocument.
 */
public class TextDocument {
    private PDFDocument document;

    /**
     * The product version string.
     */
    private final static String productName = "jPDFText v1.30"; //$NON-NLS-1$
    
    /**
     * The product version string reported when no license key is registered.
     */
    private final static String demoProductName = productName + " - Demo Version"; //$NON-NLS-1$
    
	/**
	 * Creates a text document from the PDF document read from InputStream is.
	 */
	public TextDocument (InputStream is, IPassword pwp) throws PDFException{
		document = new PDFDocument(is, pwp);		
	}
    
    /**
     * Creates a text document from the PDF document in file fname.
     * @throws PDFException 
     */
	public TextDocument (String fname, IPassword pwp) throws PDFException{		
		document = new PDFDocument(fname, pwp);
	}
	
	/**
	 * Creates a text document from the PDF document at url.
	 * @throws PDFException 
	 */
	public TextDocument (URL url, IPassword pwp) throws PDFException{		
		document = new PDFDocument(url, pwp);
	}
	
	public DocumentInfo getDocumentInfo () {
		return document.getDocumentInfo();
	}
	
	/**
	 * Returns the document information of a PDF document.
	 * @param is InputStream from which the PDF document is parsed. 
	 * @param pwp Optional Password interface
	 * @return the document information
	 */
	public static DocumentInfo loadDocumentInfo (InputStream is, IPassword pwp) throws PDFException {
		// Parses the whole document only to read its information; the parsed document is not kept.
		return new PDFDocument(is, pwp).getDocumentInfo();
	}
	/**
	 * Returns the name given to the current document.
	 * @return the name given to the current document.
	 */
	public String getFileName() {
		return document.getFileName();
	}	

	/**
	 * Returns the number of pages in this document.
	 * @return the number of pages in this document.
	 */
	public int getPageCount() {
		return document.getPageCount();
	}

	/**
	 * Returns a string representing the document text.
	 * @return Returns a string with pages separated by "\n". If the document is null, then returns null.
	 * @throws PDFException Thrown if the text is not accessible.
	 */
	public String getText() throws PDFException {
		if (document != null){
			StringBuffer text = new StringBuffer ();

			// Pages are passed as i + 1 because getPageText is 1-based. getPageCount is called
			// again on each pass.
			for (int i = 0; i < getPageCount(); ++i) {
				String pageText = getPageText(i + 1);
				text.append (pageText);
				// The separator goes only between pages, so two pages give "a\nb" and a document
				// with no pages gives an empty string.
				if (i != getPageCount() - 1)
					text.append ("\n");
			}

			return text.toString ();
		}
		else
			return null;
	}

	/**
	 * Returns a string representing the given page's text.
	 * @param pageNumber Page number. Range [1, N], where N is the number of pages.
	 * @return Returns the text of the page. If the document is null, then returns null.
	 * @throws PDFException Thrown if the text is not accessible.
	 */
	public String getPageText(int pageNumber) throws PDFException {
		// pageNumber is passed through unchanged; the range [1, N] is not checked here.
		if (document != null)
			return document.getText(pageNumber);
		else
			return null;
	}
	
	/**
	 * Registers the product with a license key bound to the host the applet was loaded from.
	 * @param licenseKey The license key to use to register.
	 * @param applet The applet in which this component is used.
	 */
	public static void register(String licenseKey, Applet applet) {
		// Type 22 must match the key's product type. On a mismatch the earlier license status is
		// kept.
		DebugFlags.checkAppletKey(licenseKey, (byte) 22, applet);
	}
	
	/**
	 * Registers the product with a license key.
	 * @param licenseKey The license key to use to register.
	 */
	public static void register(String licenseKey) {
		// Replaces the shared license status, so a failing key leaves every product unlicensed.
		DebugFlags.applyKey(licenseKey, (byte) 22);
	}
	
	/**
	 * Returns the current version string of this product. 
	 * @return product name string
	 */
	public static String getProductName (){
 		// Reflects the shared status, so registering another product also changes this result.
 		if (DebugFlags.isUnlicensed())
 			return demoProductName;
 		else
 			return productName;
	}
	
	/**
	 * Returns the all words in this document.
	 * @return Returns all words in the document or null if there is no document.
	 * @throws PDFException This exception is thrown when text words can not be retrieved.
	 */
	public Vector getAllWords() throws PDFException {
		if (document != null){
			Vector pages = new Vector ();
			
			// Words are collected in page order into one flat Vector. A document with no pages
			// gives an empty Vector, not null.
			for (int i = 0; i < getPageCount(); ++i) 
				pages.addAll(getPageWords(i + 1));

			return pages;
		}
		else
			return null;
	}
	
	/**
	 * Returns the words of the page indicated by page.
	 * @param page Page number where words are located.
	 * @return Returns the words located in the specified page.
	 * @throws PDFException This exception is thrown when text words can not be retrieved.
	 */
	public Vector getPageWords(int page) throws PDFException {
		if (document != null)
			return document.getWords(page);			
		else
			return null;
	}
}
