package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.form.data.AcroFormImpl;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.OutlineTree;
import com.solvalio.pdf.ui.PageText;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * What a loaded document has beyond its pages: the outline, the form, the page mode and the
 * document information read from the catalog and the trailer, the text of the pages, and
 * printing through java.awt.print.
 */
public abstract class PdfViewerBase implements IPDFDocument, Printable {
	/**
	 * The root of the outline, or null when the document has none.
	 */
	protected Bookmark rootBookmark;

	/**
	 * The document's form, or null when it has none.
	 */
	protected AcroFormImpl acroForm;

	/**
	 * The PageMode entry of the catalog, or null.
	 */
	protected String pageMode;

	/**
	 * Used by print(Graphics, ...) and getPageable. The print methods that take their own settings
	 * leave it unchanged.
	 */
	private PrintSettings printSettings = new PrintSettings(true, true, false, false);

	/**
	 * Where the document was read from; the name of its print jobs.
	 */
	private String sourceName;

	protected void setSourceURL(URL url) {
		// url must not be null.
		sourceName = url.toString();
	}

	protected void setSourceName(String name) {
		sourceName = name;
	}

	/**
	 * Reads the outline of the catalog; null when the catalog has no Outlines entry.
	 */
	protected Bookmark loadBookmarks(PdfDictionary catalog, CatalogWrapper catalogWrapper, boolean retainDocument) throws PDFException {
		PdfDictionary outlines = (PdfDictionary) catalog.getObject("Outlines");
		if (outlines == null) {
			return null;
		}
		return new OutlineTree(null, outlines, catalog, catalogWrapper, retainDocument);
	}

	/**
	 * Reads the form of the catalog; null when the catalog has no AcroForm entry.
	 */
	protected AcroFormImpl loadAcroForm(PdfDictionary catalog, AnnotationContext context, boolean keepDictionary, CatalogWrapper catalogWrapper) throws PDFException {
		PdfDictionary form = (PdfDictionary) catalog.getObject("AcroForm");
		if (form == null) {
			return null;
		}
		return new AcroFormImpl(this, form, context, keepDictionary, catalogWrapper);
	}

	/**
	 * Copies the entries of the Info dictionary (which may be null) into info.
	 */
	protected void readDocumentInfo(PdfDictionary infoDict, DocumentInfo info) {
		if (infoDict == null) {
			return;
		}
		info.setTitle(getString(infoDict, "Title"));
		info.setAuthor(getString(infoDict, "Author"));
		info.setSubject(getString(infoDict, "Subject"));
		info.setKeywords(getString(infoDict, "Keywords"));
		info.setCreator(getString(infoDict, "Creator"));
		info.setProducer(getString(infoDict, "Producer"));
		// A missing or non-string entry reaches parsePdfDate as null.
		info.setCreationDate(DateUtil.parsePdfDate(getString(infoDict, "CreationDate")));
		info.setModifiedDate(DateUtil.parsePdfDate(getString(infoDict, "ModDate")));
	}

	/**
	 * Gives null both for a missing key and for a value of another type, such as a name.
	 */
	private static String getString(PdfDictionary dict, String key) {
		PdfObject value = dict.getObject(key);
		if (value instanceof PdfString) {
			return ((PdfString) value).getString();
		}
		return null;
	}

	/**
	 * The text of a page, one line after the other, separated by new lines.
	 * 
	 * @param page the page number, from 1
	 */
	public String getText(int page) throws PDFException {
		return getPageText(page).getText();
	}

	/**
	 * The words (String) of a page in reading order.
	 * 
	 * @param page the page number, from 1
	 */
	public Vector getWords(int page) throws PDFException {
		return getPageText(page).getWords();
	}

	private PageText getPageText(int page) throws PDFException {
		// page counts from 1 and getIPage from 0, so page 1 reads index 0. The 1-based number is
		// passed to getText.
		return new PageText(((BasePage) getIPage(page - 1)).getText(page));
	}

	public Bookmark getRootBookmark() {
		return rootBookmark;
	}

	public String getPageMode() {
		return pageMode;
	}

	/**
	 * The pages to print with the present print settings, each on the job's default page format.
	 */
	public Pageable getPageable(PrinterJob job) {
		// The book keeps the settings it was built with. A later setPrintSettings does not change
		// pages it prints.
		return createBook(job, printSettings);
	}

	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	public void setPrintSettings(PrintSettings printSettings) {
		this.printSettings = printSettings;
	}

	/**
	 * Prints one page (from 0) with the present print settings.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// printSettings is read again on every call.
		return printPage(g, pageFormat, pageIndex, printSettings);
	}

	/**
	 * Asks for the printer in the print dialog and prints there; without a display, prints on
	 * the default printer.
	 */
	public void print(PrintSettings settings) throws PDFPermissionException, PrinterException {
		// Checked before a job is created, so a refused print never opens a dialog.
		checkPrintAllowed();
		PrinterJob job = createJob(settings);
		// printDialog cannot be shown without a display (it throws HeadlessException), so headless
		// printing goes straight to the default printer. Cancelling the dialog prints nothing.
		if (GraphicsEnvironment.isHeadless() || job.printDialog()) {
			job.print();
		}
	}

	/**
	 * Prints on the printer of the given name, or on the default printer when the name is null.
	 * 
	 * @param attributes the attributes of the job, or null
	 * @throws PrinterException when no printer has that name
	 */
	public void print(String printerName, PrintSettings settings, PrintRequestAttributeSet attributes) throws PDFPermissionException, PrinterException {
		checkPrintAllowed();
		PrinterJob job = createJob(settings);
		if (printerName != null) {
			PrintService service = null;
			PrintService[] services = PrinterJob.lookupPrintServices();
			// Names must match exactly, case included, and the first match wins.
			for (int i = 0; i < services.length && service == null; i++) {
				if (services[i].getName().equals(printerName)) {
					service = services[i];
				}
			}
			if (service == null) {
				throw new PrinterException("Printer not found: " + printerName);
			}
			job.setPrintService(service);
		}
		if (attributes != null) {
			job.print(attributes);
		} else {
			job.print();
		}
	}

	private void checkPrintAllowed() throws PDFPermissionException {
		PDFPermissions permissions = getPermissions();
		// Printing is refused only when permissions exist, the owner password was not entered and
		// printing is not allowed. Null permissions allow it.
		if (permissions != null && !permissions.ownerPasswordEntered() && !permissions.isPrintAllowed()) {
			throw new PDFPermissionException(Messages.bundle.getString("Nopermissiontoprint"));
		}
	}

	private PrinterJob createJob(PrintSettings settings) {
		PrinterJob job = PrinterJob.getPrinterJob();
		if (sourceName != null) {
			job.setJobName(sourceName);
		}
		// The job prints this book with the given settings, not through this object's
		// print(Graphics, ...) and printSettings.
		job.setPageable(createBook(job, settings));
		return job;
	}

	private Book createBook(PrinterJob job, final PrintSettings settings) {
		Book book = new Book();
		Printable pages = new Printable() {
			public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
				return printPage(g, pageFormat, pageIndex, settings);
			}
		};
		// An empty document gives an empty book.
		if (getPageCount() > 0) {
			// Every page uses the job's default page format, not the size of the PDF page.
			book.append(pages, job.defaultPage(), getPageCount());
		}
		return book;
	}

	private int printPage(Graphics g, PageFormat pageFormat, int pageIndex, PrintSettings settings) {
		// The printing system may ask for pages past the end. NO_SUCH_PAGE tells it the job is
		// over.
		if (pageIndex < 0 || pageIndex >= getPageCount()) {
			return NO_SUCH_PAGE;
		}
		// Drawing on a copy keeps transform and clip changes out of the caller's Graphics. The
		// copy is disposed even when printing throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			((BasePage) getIPage(pageIndex)).printPage(g2, pageFormat, settings);
		} finally {
			g2.dispose();
		}
		return PAGE_EXISTS;
	}
}
