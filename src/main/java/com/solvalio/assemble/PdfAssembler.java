package com.solvalio.assemble;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfProcess.PDFDocument;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Wraps one PDFDocument for page-level assembly. Pages are moved between instances through their
 * documents.
 */
public class PdfAssembler {

	private static final String VERSION = "jPDFAssemble 1.00";
	private static final String DEMO_VERSION = VERSION + " - Demo Version";

	private PDFDocument document;

	public PdfAssembler(InputStream inputStream, IPassword password) throws PDFException {
		document = new PDFDocument(inputStream, password);
	}

	public PdfAssembler(String inputFile, IPassword password) throws PDFException {
		document = new PDFDocument(inputFile, password);
	}

	/**
	 * Constructor that uses a URL
	 */
	public PdfAssembler(URL url, IPassword password) throws PDFException {
		document = new PDFDocument(url, password);
	}

	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Returns the current version of the product.
	 */
	public static String getVersion() {
		if (DebugFlags.isUnlicensed())
			return DEMO_VERSION;

		return VERSION;
	}

	/**
	 * Appends pdfAssemble to the end of the current PdfAssembler object.
	 * 
	 * @param pdfAssemble
	 *            PdfAssembler object to append
	 */
	public void append(PdfAssembler pdfAssemble) throws PDFException {
		// The argument must not be null. All of its pages are added after the last page of this
		// document.
		document.appendDocument(pdfAssemble.document);
	}

	/**
	 * Appends a page from pdfAssemble to the end of the current PdfAssembler object.
	 * 
	 * @param pdfAssemble
	 *            PdfAssembler object from which the page is taken.
	 * @param pageIndex
	 *            Index of page to append.
	 */
	public void appendPage(PdfAssembler pdfAssemble, int pageIndex) throws PDFException {
		// pageIndex counts pages in the source document, not in this one.
		document.appendPage(pdfAssemble.document.getPage(pageIndex));
	}

	/**
	 * Inserts input page into the current document.
	 * 
	 * @param pdfAssemble
	 *            PdfAssembler object from which the insert page is taken.
	 * @param pageIndex
	 *            Index of the page to insert.
	 * @param insertIndex
	 *            Position in the current document at which the page is inserted.
	 */
	public void insertPage(PdfAssembler pdfAssemble, int pageIndex, int insertIndex) throws PDFException {
		// pageIndex selects the page in the source document; insertIndex is its position in this
		// document.
		document.insertPage(pdfAssemble.document.getPage(pageIndex), insertIndex);
	}

	/**
	 * Deletes a page from the current document.
	 * 
	 * @param pageIndex
	 *            Index of the page to delete.
	 */
	public void deletePage(int pageIndex) throws PDFException {
		document.deletePage(pageIndex);
	}

	/**
	 * Creates a root bookmark in the current document.
	 */
	public Bookmark createRootBookmark() throws PDFException {
		// Makes a new root bookmark; getRootBookmark only returns the one present.
		return document.createRootBookmark();
	}

	/**
	 * Returns the root bookmark of the current document.
	 * 
	 */
	public Bookmark getRootBookmark() {
		return document.getRootBookmark();
	}

	/**
	 * Saves the PDF document to the specified file.
	 * 
	 * @param outputFile
	 *            file to save the document to.
	 * 
	 */
	public void save(String outputFile) throws IOException, PDFException {
		// The output includes every append, insert and delete made so far.
		if (document != null)
			document.saveDocument(outputFile);
	}

	/**
	 * Saves the PDF file to an OutputStream.
	 * 
	 * @param outputStream
	 *            Output stream to save file to.
	 */
	public void save(OutputStream outputStream) throws IOException, PDFException {
		if (document != null)
			document.saveDocument(outputStream);
	}

	/**
	 * Passes the license key and the applet to the license check for this product.
	 * 
	 * @param key
	 *            applet key
	 * @param applet
	 *            Applet
	 */
	public static void registerLicense(String key, Applet applet) {
		// Must pass the same byte value as registerLicense(String) below.
		DebugFlags.checkAppletKey(key, (byte) 25, applet);
	}

	/**
	 * Passes the license key to the license check for this product.
	 * 
	 * @param key
	 *            license key
	 */
	public static void registerLicense(String key) {
		// Each product class passes its own byte value here.
		DebugFlags.applyKey(key, (byte) 25);
	}

}
