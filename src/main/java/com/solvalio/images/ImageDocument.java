package com.solvalio.images;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfProcess.PDFDocument;

import java.applet.Applet;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Wraps one PDF document for rendering pages to images and for building pages from images. No
 * method here checks for a missing document. Page indexes are 0-based.
 */
public class ImageDocument {
	/**
	 * The product version string.
	 */
	private final static String productName = "jPDFImages v1.22"; //$NON-NLS-1$
	
	/**
	 * The product version string reported when no license key is registered.
	 */
	private final static String demoProductName = productName + " - Demo Version"; //$NON-NLS-1$
	
	private PDFDocument document;

	/**
	 * Starts from an empty document, which the append methods can fill and the save methods write
	 * out.
	 */
	public ImageDocument () throws PDFException {
		document = new PDFDocument();
	}

	public ImageDocument (String fname, IPassword pwp) throws PDFException{
		document  = new PDFDocument(fname, pwp);
	}
	
	/**
	 * Creates a PDFDocument object based on an InputStream and an optional
	 * password. The input stream, with the optional password, should point to a
	 * valid PDF document.
	 */
	public ImageDocument (InputStream is, IPassword pwp) throws PDFException{
		document  = new PDFDocument(is, pwp);
	}
	
	/**
	 * Creates a PDFDocument object based on a URL and an optional password. The
	 * URL, with the optional password, should point to a valid PDF document.
	 */
	public ImageDocument (URL url, IPassword pwp) throws PDFException{
		document  = new PDFDocument(url, pwp);
	}
	
	public DocumentInfo getDocumentInfo () {
		// No null check; a constructed instance always holds a document, since a failing
		// constructor throws.
		return document.getDocumentInfo();
	}
	
	/**
	 * Registers the product with a license key.
	 */
	public static void register (String key) {
		// Type 24 must match the type byte inside the key. The license status is shared by all
		// products in the process, so this call replaces any earlier registration.
		DebugFlags.applyKey(key, (byte) 24);
	}
	
	/**
	 * Registers the product with a license key bound to the host the applet was loaded from.
	 */
	public static void register(String key, Applet applet) {
		// Unlike the plain register, a mismatched key leaves the previous license status in place
		// rather than resetting it.
		DebugFlags.checkAppletKey(key, (byte) 24, applet);
	}
	
	/**
	 * Returns the current version string of this product. With no registered
	 * license key, this includes the word demo to indicate that.
	 */
	public static String getProductName (){
 		// Reflects the shared status, so a registration made through another product also changes
 		// this result.
 		if (DebugFlags.isUnlicensed())
 			return demoProductName;
 		else
 			return productName;
	}

	/**
	 * Returns a BufferedImage representative of the page at the 0-based index specified by i
	 * @param i Index of page to get
	 */
	public BufferedImage getPageImage (int i){
		// The index is 0-based, unlike TextDocument, whose page numbers start at 1.
		return document.getPage(i).getImage();
	}
		
	/**
	 * Returns a BufferedImage representative of the page at the 0-based index specified by i
	 * @param i Index of page to get
	 * @param scale Scale to use when rendering image
	 */
	public BufferedImage getScaledPageImage (int i, double scale) throws PDFException{
		return document.getPage(i).getImage(scale);
	}

	/**
	 * @param i Page number, 0-based, to retrieve area from
	 * @param rect A specific sub-area of the page in PDF coordinates (72 units / inch)
	 * @param dpi Resolution in dots per inch; divided by 72 to get the rendering scale
	 * @return BufferedImage
	 */
	public BufferedImage getPageSubImage (int i, Rectangle2D rect, double dpi){
		// PDF space has 72 units per inch, so dpi/72 is the scale. For example, 72 dpi renders at
		// 1.0, 144 dpi at 2.0 and 300 dpi at about 4.17.
		return document.getPage(i).getSubImage(rect, dpi/72);
	}

	/**
	 * Returns the height of the page at the 0-based index specified by i
	 * @param i Index of page to query
	 */
	public double getPageHeight (int i){
		return document.getPage(i).getPaperHeight();
	}
		
	/**
	 * Returns the width of the page at the 0-based index specified by i
	 * @param i Index of page to query
	 */
	public double getPageWidth (int i){
		return document.getPage(i).getPaperWidth();
	}
	
	/**
	 * Returns the number of pages in this document.
	 */
	public int getPageCount (){
		return document.getPageCount();
	}
	
	/**
	 * Creates a PNG representation of one page in this document, with the specified scale.
	 * @param os OutputStream to write the image to.
	 * @param page The 0-based index of the page to get the image of.
	 * @param mp Scale for page.
	 */
	public void savePageAsPNG2 (int page, OutputStream os, double mp) throws IOException, PDFException{
		// Argument order differs from the page method: the page index comes first here, the stream
		// first on the page.
		document.getPage(page).savePageAsPNG(os, mp);		
	}

	/**
	 * Creates a PNG file representation of one page in this document, with the specified scale.
	 * @param fileName Filename to write image to.
	 * @param page The 0-based index of the page to get the image of.
	 * @param mp Scale for page.
	 */
	public void savePageAsPNGToFile (int page, String fileName, double mp) throws IOException, PDFException {
		// The file is created, or an existing one truncated, before rendering starts. If rendering
		// throws, an empty or partial file remains.
		FileOutputStream fos = new FileOutputStream(fileName);
		
		savePageAsPNG2(page, fos, mp);
		
		fos.close();
	}

	/**
	 * Creates a JPEG representation of one page in this document, with the specified scale.
	 * @param os OutputStream to write the image to.
	 * @param page The 0-based index of the page to get the image of.
	 * @param scale Scale for page.
	 * @param quality JPEG quality.
	 */
	public void savePageAsJPEG2 (int page, OutputStream os, double scale, float quality) throws IOException, PDFException {
		// scale and quality are passed to the page unchanged; no range is checked here.
		document.getPage(page).savePageAsJPEG(os, scale, quality);		
	}

	/**
	 * Creates a JPEG file representation of one page in this document, with the specified scale and JPEG quality.
	 * @param fileName Filename to write image to.
	 * @param page The 0-based index of the page to get the image of.
	 * @param scale Scale for page.
	 * @param quality JPEG quality.
	 */
	public void savePageAsJPEGToFile (int page, String fileName, double scale, float quality) throws IOException, PDFException {
		// The file is created or truncated before encoding, so a failed render leaves an empty or
		// partial file.
		FileOutputStream fos = new FileOutputStream(fileName);
		
		savePageAsJPEG2(page, fos, scale, quality);
		
		fos.close();
	}

	/**
	 * Creates a TIFF representation of one page in this document, with the specified multiplier.
	 * @param os OutputStream to write the image to.
	 * @param page The 0-based index of the page to get the image of.
	 * @param mp Scale for page.
	 */
	public void savePageAsTIFF2 (int page, OutputStream os, double mp, String opts) throws IOException, PDFException {
		// mp and opts are passed to the page unchanged; their meaning is defined there.
		document.getPage(page).savePageAsTIFF(os, mp, opts);		
	}

	/**
	 * Creates a TIFF file representation of one page in this document, with the specified multiplier.
	 * @param fileName Filename to write image to.
	 * @param page The 0-based index of the page to get the image of.
	 * @param mp Scale for page.
	 */
	public void savePageAsTIFFToFile (int page, String fileName, double mp, String opts) throws IOException, PDFException {
		FileOutputStream fos = new FileOutputStream(fileName);
		
		savePageAsTIFF2(page, fos, mp, opts);
		
		fos.close();
	}

	/**
	 * Saves the entire document as a multi page TIFF.
	 * @param os OutputStream to write the image to.
	 * @throws PDFException Thrown when the document cannot be rendered.
	 * @throws IOException Thrown when the TIFF data cannot be written.
	 */
	public void saveDocumentAsTIFF (OutputStream os, double mp, String opts) throws PDFException, IOException{
		// Uses the same mp and opts parameters as savePageAsTIFF2 and passes them to the document
		// unchanged.
		document.saveDocumentAsTIFF(os, mp, opts);
	}

	/**
	 * Saves the entire document as a multi page TIFF file.
	 * @param filename Filename to write image to.
	 * @throws PDFException Thrown when the document cannot be rendered.
	 * @throws IOException Thrown when the TIFF file cannot be written.
	 */
	public void saveDocumentAsTIFFToFile (String filename, double mp, String opts) throws PDFException, IOException{
		// The file is created or truncated before any page is rendered, so a failure leaves an
		// empty or partial file.
		FileOutputStream fos = new FileOutputStream(filename);
		
		saveDocumentAsTIFF(fos, mp, opts);
		
		fos.close();
	}

	/**
	 * Allows for appending images in a TIFF as pages to this PDF file.
	 * @param fileName String of TIFF filename.
	 * @throws PDFException Thrown when document parsing does not finish successfully.
	 * @exception IOException Thrown when IO problems occur while accessing the TIFF.
	 */
	public void appendTIFFFileAsPages (String fileName) throws PDFException, IOException {
		document.appendTIFFAsPages(fileName);
	}

	/**
	 * Allows for appending images from an InputStream containing TIFF data as pages to this PDF file.
	 * @param is InputStream containing TIFF data.
	 * @throws PDFException Thrown when document parsing does not finish successfully.
	 * @exception IOException Thrown when IO problems occur while accessing the TIFF.
	 */
	public void appendTIFFAsPages (InputStream is) throws PDFException, IOException {
		document.appendTIFFAsPages(is);
	}

	/**
	 * Allows for appending a single image as a page to this PDF file.
	 * @param fileName String of JPEG filename.
	 * @throws PDFException Thrown when document parsing does not finish successfully.
	 * @exception IOException Thrown when IO problems occur while accessing the JPEG.
	 */
	public void appendJPEGFileAsPage (String fileName) throws PDFException, IOException {
		document.appendJPEGAsPage(fileName);
	}

	/**
	 * Allows for appending a single image as a page to this PDF file.
	 * @param fileName String of JPEG filename.
	 * @param pageLocation The location, in index terms, where the image page should be appended.
	 * @throws PDFException Thrown when document parsing does not finish successfully.
	 * @exception IOException Thrown when IO problems occur while accessing the JPEG.
	 */
	public void appendJPEGFileAsPageAt (String fileName, int pageLocation) throws PDFException, IOException {
		document.appendJPEGAsPage(fileName, pageLocation);
	}

	/**
	 * Allows for appending a PNG as a page to this PDF file.
	 * @param fileName String of PNG filename.
	 * @throws PDFException Thrown when document parsing does not finish successfully.
	 * @exception IOException Thrown when IO problems occur while accessing the PNG.
	 */
	public void appendPNGFileAsPage(String fileName) throws PDFException, IOException {
		document.appendPNGAsPage(fileName);
	}

	/**
	 * Saves the resulting PDF to an OutputStream.
	 * @param os OutputStream to write data to.
	 * @throws IOException The document could not be written
	 * @throws PDFException The document could not be created
	 */
	public void saveDocument (OutputStream os) throws IOException, PDFException{
		// Throws on a missing document, since there is no null check as there is in the forms
		// wrapper.
		document.saveDocument(os);
	}
	
	/**
	 * Saves the resulting PDF to a file.
	 * @param filename String of filename.
	 * @throws IOException The document could not be written to disk
	 * @throws PDFException The document could not be created
	 */
	public void saveDocumentToFile (String filename) throws IOException, PDFException{
		document.saveDocument(filename);
	}
}
