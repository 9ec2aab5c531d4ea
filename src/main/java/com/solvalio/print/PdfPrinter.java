package com.solvalio.print;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdfProcess.PDFDocument;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.net.URL;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Implements Printable so an instance can be given straight to a PrinterJob. Page rendering is
 * forwarded to the document.
 */
public class PdfPrinter implements Printable {

	private static final String VERSION = "jPDFPrint v2.02";
	private static final String DEMO_VERSION = VERSION + " - Demo Version";
	private PDFDocument document;

	/**
	 * Constructor that uses a file path
	 */
	public PdfPrinter(String filePath, IPassword password) throws PDFException {
		document = new PDFDocument(filePath, password);
	}

	/**
	 * Constructor that uses an InputStream
	 */
	public PdfPrinter(InputStream is, IPassword password) throws PDFException {
		document = new PDFDocument(is, password);
	}

	/**
	 * Constructor that uses a URL
	 */
	public PdfPrinter(URL url, IPassword password) throws PDFException {
		document = new PDFDocument(url, password);
	}

	/**
	 * Prints the inputFile, with all the specified options in printSettings.
	 * 
	 * @param inputFile
	 *            path to the PDF file to print.
	 * @param printSettings
	 *            the printing settings, such as the printer name and printing ranges.
	 * @throws PrinterException
	 *             if the print job encounters a problem
	 */
	public static void printFile(String inputFile, PrintSettings printSettings, IPassword password)
			throws PrinterException, PDFException {

		// Opens a new document on every call; the password is used only to open it.
		PDFDocument reader = new PDFDocument(inputFile, password);
		reader.print(printSettings);
	}

	/**
	 * Prints all of the pages in the inputFile, with all the specified options in printSettings on the printer of the given name.
	 * 
	 * @param inputFile
	 *            path to the PDF file to print.
	 * @param printerName
	 *            name of the printer
	 * @param printSettings
	 *            the printing settings, such as the printer name and printing ranges.
	 * @throws PrinterException
	 *             if the print job encounters a problem
	 */
	public static void printFile(String inputFile, String printerName, PrintSettings printSettings, IPassword password)
			throws PrinterException, PDFException {
		// Goes through a temporary instance so the same path as printDocumentTo is used.
		PdfPrinter pdfPrinter = new PdfPrinter(inputFile, password);
		pdfPrinter.printDocumentTo(printerName, printSettings);
	}

	/**
	 * Prints the document with the given print settings.
	 */
	public void printDocument2(PrintSettings printSettings) throws PDFPermissionException, PrinterException {
		// Uses the settings-only print call; printDocument passes a null printer name instead.
		document.print(printSettings);
	}

	/**
	 * Prints the document, with all the specified options in printSettings on the printer of the given name.
	 * 
	 * @param printerName
	 *            name of the printer
	 * @param printSettings
	 *            the printing settings, such as the printer name and printing ranges.
	 * @throws PDFPermissionException
	 *             if documents does not have the right to be printed.
	 * @throws PrinterException
	 *             if the print job encounters a problem
	 */
	public void printDocumentTo(String printerName, PrintSettings printSettings) throws PDFPermissionException,
			PrinterException {
		document.print(printerName, printSettings);
	}
	
	public void printDocumentTo(String printerName, PrintSettings printSettings, PrintRequestAttributeSet attrset) throws PDFPermissionException,
	PrinterException{
		// The attribute set is forwarded together with the settings for this one job.
		document.print(printerName, printSettings, attrset);
	}

	/**
	 * Prints the document, with all the specified options in printSettings.
	 * 
	 * @param printSettings
	 *            the printing settings, such as the printer name and printing ranges.
	 * @throws PDFPermissionException
	 *             if documents does not have the right to be printed.
	 * @throws PrinterException
	 *             if the print job encounters a problem
	 */
	public void printDocument(PrintSettings printSettings) throws PDFPermissionException, PrinterException {
		// Same call as printDocumentTo, but with no printer name: the default printer.
		document.print(null, printSettings);
	}

	/**
	 * Passes the license key to the license check for this product.
	 * 
	 * @param key
	 *            license key
	 */
	public static void registerLicense(String key) {
		DebugFlags.applyKey(key, (byte) 19);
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
		DebugFlags.checkAppletKey(key, (byte) 19, applet);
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
	 * Prints a page using the given graphics context (g - Graphics), page format (pageFormat), and page number
	 * (pageIndex).
	 * 
	 * @param g
	 *            the graphics context to print on.
	 * @param pageFormat
	 *            the desired paper size, orientation and printable area, in 1/72 of an inch.
	 * @param pageIndex
	 *            the page index, numbered starting at zero.
	 * @return one of the following constants:<br />
	 *         Printable.NO_SUCH_PAGE, Printable.PAGE_EXISTS
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {

		// By the Printable contract, PrinterJob keeps calling with rising indexes until
		// NO_SUCH_PAGE. It may call the same index more than once, so rendering must not depend on
		// call count.
		return document.print(g, pageFormat, pageIndex);

	}

	/**
	 * Returns the current PrintSettings object.
	 * 
	 * @return Current printSettings object for this document.
	 */
	public PrintSettings getPrintSettings() {
		return document.getPrintSettings();
	}

	/**
	 * Returns a Pageable object with the document's set of printable pages and their formats.
	 * 
	 * @return The Pageable object with the document's set of printable pages and their formats.
	 */
	public Pageable getPageable(PrinterJob pj) {
		// Pass the result to PrinterJob.setPageable so each page gets its own format.
		return document.getPageable(pj);
	}

	/**
	 * Set the print settings to use in this document.
	 * 
	 * @param printSettings
	 *            PrintSettings object to use during printing.
	 */
	public void setPrintSettings(PrintSettings printSettings) {
		document.setPrintSettings(printSettings);
	}

	/**
	 * Returns the PageFormat object for the given page index.
	 * 
	 * @param pageIndex
	 *            The page index, numbered starting at zero.
	 * @throws IndexOutOfBoundsException
	 *             if the pageIndex is out of bounds.
	 * @return The PageFormat object for the given page number.
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		// An index out of range makes this method throw IndexOutOfBoundsException.
		IPDFPage page = document.getIPage(pageIndex);
		Paper p = new Paper();
		// Media box sizes go straight into Paper, since PDF space and PageFormat both use 1/72
		// inch.
		p.setSize(page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
		// The printable area is the page's display rectangle, which can be smaller than the media
		// box.
		p.setImageableArea(page.getDisplayX(), page.getDisplayY(), page.getDisplayWidth(), page.getDisplayHeight());
		PageFormat pageFormat = new PageFormat();
		// Orientation stays at the PageFormat default, portrait.
		pageFormat.setPaper(p);
		return pageFormat;
	}

	/**
	 * Returns the number of pages for this document.
	 * 
	 * @return The number of pages for this document
	 */
	public int getPageCount() {
		return document.getPageCount();
	}
	
	public boolean isPrintAllowed2() {
		// Reports the print permission of the open document.
		return document.getPermissions().isPrintAllowed();
	}

}
