package com.solvalio.pdfProcess;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.OutlineTree;
import com.solvalio.pdf.ui.FileDialogs;
import com.solvalio.pdf.ui.PdfFileReader;
import com.solvalio.pdf.ui.PdfCrossRefWriter;
import com.solvalio.pdf.ui.PdfParser;
import com.solvalio.pdf.ui.PdfWriter;
import com.solvalio.pdf.ui.PdfHeaderInfo;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.security.StandardSecurityHandler;
import com.solvalio.pdf.form.AcroForm;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.form.data.AcroFormImpl;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdf.form.data.FormFieldBase;
import com.solvalio.pdfProcess.impl.FontMapper;
import com.solvalio.pdfProcess.export.JpegImage;
import com.solvalio.pdfProcess.export.JpegPage;
import com.solvalio.pdfProcess.export.LayerImpl;
import com.solvalio.pdfProcess.export.PageSize;
import com.solvalio.pdfProcess.export.RtfConverter;
import com.solvalio.pdfProcess.export.TiffUtil;
import com.solvalio.pdfProcess.signing.SignatureBuilder;
import com.solvalio.pdfProcess.signing.SignatureContext;
import com.solvalio.pdfViewer.sound.AnnotUtil;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.CatalogWrapper;
import com.solvalio.pdfViewer.content.LayerManager;
import com.solvalio.pdfViewer.content.PageTreeWalker;
import com.solvalio.pdfViewer.content.PdfViewerBase;
import com.sun.imageio.plugins.png.PNGMetadata;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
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
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.text.BadLocationException;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

/**
 * This is the main class in the package, which must be used to load or create a 
 * PDF document for processing. Once you have an instance of this class, you may 
 * save it to a file or an output stream.
 * 
 * You create a PDFDocument object either from an existing PDF file, or you may 
 * create a new PDF file from scratch, without using an imported PDF.
 * 
 * Here is a very simple example of loading a PDF file and saving it to disk:
 *      
 * <pre>
 * PDFDocument pdf = new PDFDocument("infile.pdf", null);
 * pdf.saveDocument("outfile.pdf");
 * </pre>
 */
public class PDFDocument extends PdfViewerBase implements IPDFDocument {
	
	private static final String VERSION_STRING = "jPDFProcess v3.22";

	private static final String DEMO_VERSION_STRING = "jPDFProcess v3.22 - Demo Version";
	
	/**
	 * Vector of pages
	 */
	protected Vector pages = new Vector();
	
	/**
	 * The file loaded into this PDFDocument
	 */
	private File file;
	
	/**
	 * Document properties
	 */
	private DocumentInfo documentInfo;
	
	/**
	 * Registered document listeners (@see DocumentEvent)
	 */
	private Vector documentListeners = new Vector();
	
	/**
	 * Images added to the document. The key to the hashtable is the
	 * image and the value is the object dictionary reference to the
	 * generated image object.
	 */
	private Hashtable imageCache = new Hashtable();
	
	/**
	 * Font cache added to the document.
	 */
	private Hashtable fontCache = new Hashtable(); 

	/**
	 * Cached ExtGState objects. Each may be re-used for other pages.
	 */
	private Vector extGStates;
	
	/**
	 * The PDF header version string
	 */
	private String headerVersion = "%PDF-1.5";
	
	/**
	 * The PDF version string
	 */
	private String pdfVersion = "1.5";
	
	/**
	 * The layer manager
	 */
	private LayerManager layers = new LayerManager();
	
	/**
	 * Internal reference to the root Catalog dict.
	 */
	private CatalogWrapper catalogWrapper;
	
	/**
	 * The default font used in demo mode
	 */
	protected PdfReference defaultFontRef;
	private PdfDictionary defaultFontDict;
	
	private static final String ANNOTS_KEY = "annots";

	/**
	 * The trailer dictionary of the document.      
	 */
	private PdfDictionary trailer;
	
	//We keep track of the signature field of the last call to #signDocument in order to sign
	//the document at the time of saving.
	private SignatureField signatureField;
	private SigningInformation signingInfo;
	
	/**
	 * This method loads the specified InputStream into this PDFDocument
	 * object. If the PDF file is encrypted and a valid password is 
	 * provided, it will be used for decryption.
	 * 
	 * @param inStream InputStream to load
	 * @param pass Password for encrypted files, or null
	 * @throws PDFException Error loading the file. 
	 */
	private void load(InputStream inStream, IPassword pass) throws PDFException {
			long l1 = System.currentTimeMillis();
			
			//First get a default font
			if (DebugFlags.isUnlicensed()) {
				// Demo mode needs the default font reference before pages are built, because every
				// PDFPage built during the tree walk receives it.
				defaultFontRef	= new PdfReference ( getDefaultFontDict ( ) );
			}

			//Parse the header and trailer of the data
			PdfHeaderInfo hi = PdfParser.parse (inStream);
			headerVersion = hi.headerVersion;
			pdfVersion    = hi.pdfVersion;
			
			// Decryption uses the password here, so every object read after this point is already
			// decrypted.
			trailer = PdfFileReader.loadTrailer (hi.data, pass);
			
			//Document ID check. If missing, generate one.
			PdfObject id = trailer.get("ID");
			// Files without an ID get a fresh pair. setSecurity later reads element 0 of this
			// array and would fail if it were missing.
			if (id == null) {
				ArrayObject ar = createDocumentId ( ); 
					
				trailer.put("ID", ar);
			}

			//Load root catalog object
			
			PdfDictionary rootCatalog = (PdfDictionary) PdfObject.resolve(trailer
					.get("Root"));
			
			catalogWrapper = new CatalogWrapper ( rootCatalog );
			
			//Construct the pages structure
			PdfObject rootPages = PdfObject.resolve(rootCatalog
					.get("Pages"));
			
			layers.initFromCatalog (rootCatalog); 
			rootBookmark	= loadBookmarks (rootCatalog, catalogWrapper, true);
			acroForm		= loadAcroForm (rootCatalog, new AnnotationContext(layers), true, catalogWrapper);
			
			//Get the PageMode
			PdfObject pageModeOb = rootCatalog.get("PageMode");
			if (pageModeOb != null && pageModeOb instanceof PdfName) 
				pageMode = ((PdfName) pageModeOb).getName ( );
			
			// A local class can capture rootCatalog because the variable is effectively final.
			// Each visit appends one page, so pages end up in page-tree order.
			class PV implements PageTreeWalker.PageVisitor {
				public void onPage(PageTreeWalker walker, PdfDictionary p)
						throws PDFException {
					pages.add(new PDFPage(PDFDocument.this, p, walker, defaultFontRef));
				}

				public PdfDictionary createPageDict ( ) {
					return rootCatalog;
				}
			}
			;
			
			// Pages must be collected before DocumentInfo is built, because its page count is
			// taken from pages.size() just below.
			PageTreeWalker.visitPages((PdfDictionary) rootPages,
					null, 0, new PV(), false);
			
			int pageCount = pages.size();

			PdfDictionary info = (PdfDictionary) PdfObject.resolve(trailer
					.get("Info"));

			documentInfo = new DocumentInfo(pageCount);
			readDocumentInfo (info, documentInfo);
			
			if (DebugFlags.isDebugEnabled())
				System.out.println("Time: " + (System.currentTimeMillis() - l1)
						+ "ms");
	}

	/**
	 * Create a PDFDocument from a given URL. The URL may be to a local or remote file
	 * or other type of object supported by the <code>java.net.URL</code> class.
	 * @param urlToLoad The URL to load the PDF from.
	 * @param pass The password for encrypted PDF files, or null.
	 * @throws PDFException
	 */
	public PDFDocument(URL urlToLoad, IPassword pass) throws PDFException {
		if (urlToLoad == null) {
			throw new PDFException("url is null");
		}
		
		InputStream bis = null;
		try {
			bis = new BufferedInputStream (urlToLoad.openStream());
			load(bis, pass);
			bis.close();
			bis = null;
			
			setSourceURL (urlToLoad);
		} catch (IOException ioe) {
			throw new PDFException("Error opening URL: " + urlToLoad.toString());
		} finally {
			if (bis != null) {
				try {
					bis.close(); 
				} catch (Throwable t) {
				}
			}
		}
	}
	
	/**
	 * Create a PDFDocument from a given InputStream. This constructor can read an input stream
	 * instead of loading from a file or a URL.
	 * @param in The input stream of a PDF to load.
	 * @param pass The password for encrypted PDF files, or null.
	 * @throws PDFException
	 */
	public PDFDocument(InputStream in, IPassword pass) throws PDFException {
		load(in, pass);
	}
	
	/**
	 * Create a PDFDocument from a given file.
	 * 
	 * @param fileName The name of the PDF file to open.
	 * @param pass The password for encrypted PDF files, or null.
	 * @throws PDFException
	 */
	public PDFDocument(String fileName, IPassword pass) throws PDFException {
		if (fileName == null) {
			throw new PDFException("File name is null");
		}
		
		InputStream in = null;
		try {
			file = new File ( fileName );
			in = new BufferedInputStream (new FileInputStream(fileName));
			load(in, pass);
			in.close();
			in = null;
			
			setSourceName (fileName);
		} catch (FileNotFoundException ex) {
			throw new PDFException("File not found: " + fileName);
		} catch (IOException ioe) {
			throw new PDFException("Error reading PDF file: " + fileName);
		} finally {
			if (in != null) {
				try {
					in.close(); 
				} catch (Throwable t) {
				}
			}
		}
	}
	
	/**
	 * Create a new, empty PDFDocument. This constructor may be used to create
	 * a new PDF document from simple pages. You may use its appendPage(), deletePage(),
	 * insertPage() methods to add, remove, or insert pages.
	 * @throws PDFException
	 */
	public PDFDocument() throws PDFException {
		PdfDictionary rootCatalog = new PdfDictionary ( );
		rootCatalog.put ( "Type", new PdfName ( "Catalog" ) );
		trailer	= new PdfDictionary ( );
		trailer.put ( "Size", new NumberObject ( 0 ) );
		trailer.put ( "Root", new PdfReference ( rootCatalog ) );
		trailer.put ( "ID", createDocumentId ( ) );
		
		if (DebugFlags.isUnlicensed()) {
			defaultFontRef	= new PdfReference ( getDefaultFontDict ( ) );
		}
		
		DocumentInfo di = new DocumentInfo ( 0 );
		di.setCreationDate ( new Date ( ) );
		di.setModifiedDate ( di.getCreationDate ( ) );
		
		String producer = getVersion ( );
		

		di.setProducer ( producer );
		
		setDocumentInfo ( di );
	}
	
	/**
	 * Get the default font used for demo mode. 
	 * @return
	 */
	private PdfDictionary getDefaultFontDict ( ) {
		if ( defaultFontDict == null ) {
			PdfDictionary font		= defaultFontDict = new PdfDictionary ( );
			
			font.put ( "Type", new PdfName ( "Font" ) );
			font.put ( "Subtype", new PdfName ( "Type1" ) );
			font.put ( "Name", new PdfName ( "Helvetica-Bold" ) );
			font.put ( "BaseFont", new PdfName ( "Helvetica-Bold" ) );
			font.put ( "Encoding", new PdfName ( "WinAnsiEncoding" ) );
		}
		
		return defaultFontDict;
	}

	/**
	 * Appends the specified PDFDocument to this one.
	 * 
	 * @param doc The PDFDocument to append
	 * @throws PDFException 
	 * 
	 */
	public void appendDocument(PDFDocument doc) throws PDFException {
		//This is the index of the first page of the document that we're adding.
		int appendedDocStartIndex = getPageCount();
		
		PDFPermissions permissions = getPermissions ( );
		if ( permissions != null && !permissions.ownerPasswordEntered ( ) &&
				!permissions.isAssembleDocumentAllowed ( ) ) {
			throw new PDFPermissionException ( Messages.bundle.getString ( "Nopermissiontoassemblethedocument" ) );
		}

		for (int i = 0; i < doc.getPageCount(); i++) {
			appendPage(doc.getPage(i));
		}
		
		//Merge catalogs.
		CatalogWrapper.merge(getCatalog(), doc.getCatalog()); 

		//Merge the bookmarks.
		//If the appended document has no bookmarks, there's no work to be done.
		if (doc.rootBookmark != null) {
			//If this document also doesn't have bookmarks, we need to create them.
			if (rootBookmark == null) {
				createRootBookmark();
			}

			//Adjust the bookmarks of the appended document. We offset by this document's
			//page count, the page indices of the appended document's bookmarks.
			((OutlineTree)doc.rootBookmark).offsetPageNumbers(appendedDocStartIndex);

			//We merge the two bookmark trees.
			((OutlineTree)rootBookmark).copyChildren((OutlineTree)doc.rootBookmark);
			
			//Notify listeners that the bookmarks changed.
			fireDocumentEvent(new DocumentEvent(this, 11, -1));
		}
	}
	
	/**
	 * Add the given PDFPage to the end of this document. 
	 * You may obtain pages from other existing documents and append them to this 
	 * one.
	 * 		
	 * <pre>
	 * 		myDoc.appendPage(myDoc2.getPage(3));
	 * </pre>
	 * 
	 * @param newPage The PDFPage to add
	 * @throws PDFException
	 */
	public void appendPage(PDFPage newPage) throws PDFException {
		PDFPermissions permissions = getPermissions ( );
		if ( permissions != null && !permissions.ownerPasswordEntered ( ) &&
				!permissions.isAssembleDocumentAllowed ( ) ) {
			throw new PDFPermissionException ( Messages.bundle.getString ( "Nopermissiontoassemblethedocument" ) );
		}

		if (DebugFlags.isUnlicensed()) {
			// Demo mode caps the document at 10 pages. Extra pages are dropped silently: no
			// exception, no event.
			if (pages.size() + 1 > 10) {
				return;
			}
		}
		
		//Always add page to this document
		pages.add(newPage);

		//Don't save resources from this document to this document
		//if we are adding page from the same document
		if (newPage.getDocument() != this) {
			// Order matters: resources and form fields are copied while the page still points at
			// its source document. setDocument runs last and cuts that link.
			newPage.saveResources();
			mergeAcroFormFields(this, newPage);
			mergeVersion(newPage.getDocument());
			newPage.setDocument(this);
		}

		PageTreeWalker.appendPage(getPagesDict(), newPage.getPageDictionary());			
		// The event index is the position of the new last page. Type 3 marks a page added.
		fireDocumentEvent(new DocumentEvent(this, 3, pages.size() - 1));
	}
	
	private void mergeVersion(PDFDocument srcDoc) {
		try {
			double curr  = Double.parseDouble ( pdfVersion );
			double other = Double.parseDouble ( srcDoc.pdfVersion );
			
			// The version only ever rises. When the incoming version is higher, both the header
			// and the version string are taken from the source. If either string is not a number,
			// the exception is swallowed and the version stays as it is.
			if ( other > curr ) {
				headerVersion = srcDoc.headerVersion;
				pdfVersion = srcDoc.pdfVersion;
			}
		} catch ( Throwable t ) { }
	}
	
	/**
	 * Adds each image frame of the file to an independent page of this document.
	 * 
	 * @param filename The name of the TIFF file.
	 * @throws IOException
	 * @throws PDFException
	 */
	public void appendTIFFAsPages(String filename) throws PDFException, IOException {		
		FileInputStream fis = new FileInputStream(filename);
		try {
			appendTIFFAsPages(fis);
		} finally {
			fis.close();
		}
	}

	public void appendTIFFAsPages(InputStream tiff) throws PDFException, IOException {
		//Obtain all the readers for TIFF files from the Image IO factory.
		Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("tiff");
		if (!readers.hasNext()) { throw new PDFException("no reader for for TIFF files."); }
		ImageReader reader = readers.next();
		// TiffUtil reads the metadata through javax.imageio.plugins.tiff, which takes the JDK reader's format only.
		while (!TiffUtil.isJdkPlugin(reader.getOriginatingProvider()) && readers.hasNext())
			reader = readers.next();
		ImageInputStream iis = ImageIO.createImageInputStream(tiff);
		reader.setInput(iis);
		
		int count = reader.getNumImages(true);
		for (int i=0; i<count; i++) {
			int[] resolution = TiffUtil.getResolution(reader.getImageMetadata(i));
			// Points come from pixels divided by dpi times 72, rounded up. For example, 2550 px at
			// 300 dpi gives 612 pt.
			int width = (int)Math.ceil((double)reader.getWidth(i)/(double)resolution[0]*72);
			int height = (int)Math.ceil((double)reader.getHeight(i)/(double)resolution[1]*72);
			// This scale maps image pixels onto the point-sized page. At 300 dpi each pixel
			// becomes 0.24 pt.
			AffineTransform at = AffineTransform.getScaleInstance((double)72/resolution[0], (double)72/resolution[1]);
			appendNewPage(width, height).drawImage(reader.read(i), 0, 0, null, at, new ImageParam(0));
		}
	}
	
	/**
	 * Generates a new page in the current document that displays the contents of the image.
	 * @param imgFilename The file name of the input JPG image.
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	public void appendJPEGAsPage(String imgFilename) throws PDFException, IOException {
		File imgFile = new File(imgFilename);
		if (!imgFile.exists()) { throw new PDFException("File not found: " + imgFilename); }
		
		//At this point, it's implied that the file is present on disk.
		JpegImage img = JpegImage.load(imgFile);
		JpegPage newPage = new JpegPage(this, img, defaultFontRef);
		appendPage(newPage);
	}
	
	public void appendJPEGAsPage(String imgFilename, int pageLocation) throws PDFException, IOException {
		File imgFile = new File(imgFilename);
		if (!imgFile.exists()) { throw new PDFException("File not found: " + imgFilename); }
		
		//At this point, it's implied that the file is present on disk.
		JpegImage img = JpegImage.load(imgFile);
		JpegPage newPage = new JpegPage(this, img, defaultFontRef);
		insertPage(newPage, pageLocation);
	}
	
	/**
	 * Generates a new Page appended to the document with the contents of the given
	 * PNG file.
	 * @param imgFilename The png file to be added to the document as page
	 * @throws PDFException
	 * @throws IOException
	 */
	public void appendPNGAsPage(String imgFilename) throws PDFException,  IOException {
		File imgFile = new File(imgFilename);
		if (!imgFile.exists()) { throw new PDFException("File not found: " + imgFilename); }
		
		//Obtain all the readers for PNG files from the Image IO factory.
		Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("png");
		if (!readers.hasNext()) { throw new PDFException("no reader for for PNG files."); }
		ImageReader reader = readers.next();
		ImageInputStream iis = ImageIO.createImageInputStream(imgFile);
		reader.setInput(iis);
		
		//Here we proceed to grab the resolution of the image from the PNG metadata if available.
		//If there's no resolution available, just use 72 dpi per axis.
		double hResolution = 72;
		double vResolution = 72;
		// Only the first image in the PNG is read. The cast assumes the JDK's internal PNG
		// metadata class.
		PNGMetadata pngMetadata = (PNGMetadata)reader.getImageMetadata(0);
		// Without a pHYs chunk, 72 dpi is kept, so one pixel maps to one point.
		if (pngMetadata.pHYs_present) {
			/* 
			 *	Taken from PNGMetadata#pHYs_unitSpecifier
			 *
			 *	0 - Unit of the pPU_per_unit_{X,Y}_axis field is
					* unknown (pixel aspect ratio only).
					* 1 - Unit of the pPU_per_unit_{X,Y}_axis field is
					* the meter.
			 */
			if (pngMetadata.pHYs_unitSpecifier == 1) {
				// The divide-by-100, times-2.54 step converts pixels per metre to dots per inch.
				// For example, 3780 px/m gives about 96 dpi.
				hResolution = (pngMetadata.pHYs_pixelsPerUnitXAxis/100.0)*2.54;
				vResolution = (pngMetadata.pHYs_pixelsPerUnitYAxis/100.0)*2.54;	
			} else {
				// Unit 0 has no real unit, so the raw ratio values are used as if they were dpi.
				hResolution = pngMetadata.pHYs_pixelsPerUnitXAxis;
				vResolution = pngMetadata.pHYs_pixelsPerUnitYAxis;
			}
		}
		
		//Compute the adequate physical size in PDF points.
		double width = (reader.getWidth(0) / hResolution) * 72;
		double height = (reader.getHeight(0) / vResolution) * 72;
		
		//Create the scaling transform and draw the image on the new page.
		AffineTransform at = AffineTransform.getScaleInstance(72/hResolution, 72/vResolution);
		appendNewPage(width, height).drawImage(reader.read(0), 0, 0, null, at, new ImageParam(0));
	}
	
	/**
	 * Insert the specified page into the document at the specified position.
	 * 
	 * @param newPage The PDFPage object to add to this document.
	 * @param pos The zero based position where to insert this page
	 * @throws PDFException
	 */
	public void insertPage(PDFPage newPage, int pos) throws PDFException {
		PDFPermissions permissions = getPermissions ( );
		if ( permissions != null && !permissions.ownerPasswordEntered ( ) &&
				!permissions.isAssembleDocumentAllowed ( ) ) {
			throw new PDFPermissionException ( Messages.bundle.getString ( "Nopermissiontoassemblethedocument" ) );
		}

		if (DebugFlags.isUnlicensed()) {
			if (pages.size() + 1 > 10) {
				return;
			}
		}
		
		//Make sure position is positive and less than page count
		pos = Math.max(0, Math.min(pages.size(), pos));
		
		pages.insertElementAt(newPage, pos);

		//Don't save resources from this document to this document
		//if we are adding page from the same document
		if (newPage.getDocument() != this) {
			newPage.saveResources();
			mergeAcroFormFields(this, newPage);
			mergeVersion(newPage.getDocument());
			newPage.setDocument(this);	
		}

		PageTreeWalker.insertPage(getPagesDict(), newPage.getPageDictionary(), pos);

		fireDocumentEvent(new DocumentEvent(this, 3, pos));
	}

	/**
	 * Delete the page with the specified page number
	 * 
	 * @param pageNum
	 * @throws PDFException
	 */
	public void deletePage(int pageNum) throws PDFException {
		PDFPermissions permissions = getPermissions ( );
		if ( permissions != null && !permissions.ownerPasswordEntered ( ) &&
				!permissions.isAssembleDocumentAllowed ( ) ) {
			throw new PDFPermissionException ( Messages.bundle.getString ( "Nopermissiontoassemblethedocument" ) );
		}

		// The page vector and the page tree must stay in step. The same index is removed from
		// both. A bad index throws before the tree is touched.
		pages.remove(pageNum);
		
		PageTreeWalker.removePage ( 
				getPagesDict ( ),
				pageNum
				);
		
		fireDocumentEvent(new DocumentEvent(this, 4, pageNum));
	}
	
	/**
	 * Returns the Pages Dictionary from the document
	 * object, creating it if it is missing. 
	 * 
	 * @return The PdfDictionary object that is the root of the
	 * page tree
	 * @throws PDFException
	 */
	private PdfDictionary getPagesDict ( ) throws PDFException {
		PdfDictionary catalog	= getCatalog ( );
		PdfDictionary pagesd =	(PdfDictionary) PdfObject.resolve (
				catalog.get("Pages"));
		
		// A new document has no Pages node. The first page operation creates an empty one with
		// Count 0.
		if ( pagesd == null ) {
			pagesd  = new PdfDictionary ( );
			pagesd.put ( "Kids", new ArrayObject ( ) );
			pagesd.put ( "Count", new NumberObject ( 0 ) );
			pagesd.put ( "Type", new PdfName ( "Pages" ) );
			
			catalog.put ( "Pages", new PdfReference ( pagesd ) );
		}
		
		return pagesd;
	}
	
	/**
	 * Export all annotations to an FDF file. The annotations
	 * may then be imported into other PDF instances of this very
	 * same file using the importAnnotsFDF method.
	 * 
	 * @param fname Filename to save to
	 * @throws PDFException
	 */
	public void exportAnnotsAsFDF(String fname) throws PDFException {
		try {
			FileOutputStream out = new FileOutputStream(fname);
			try {
				// The FDF records the PDF's location relative to the FDF file's folder. This uses
				// getFile(), which is set only when the document was loaded from a file name.
				exportAnnotsAsFDF ( out, getFile ( ) == null ? null : FileDialogs.getRelativePath ( new File ( fname ).getParentFile ( ), getFile ( ).getParentFile ( ), "/" ) );
			} finally {
				out.close ( );
			}
		} catch (IOException ex) {
			throw new PDFException("Error writing to file " + ex.getMessage());
		}
	}	

	/**
	 * Export all annotations in FDF format to an output stream. The annotations
	 * may then be imported into other PDF instances of this very
	 * same file using the importAnnotsFDF method.
	 * 
	 * @param out OutputStream to save the FDF data to
	 * @param relPath relative path to the PDF file
	 * @throws PDFException
	 */
	public void exportAnnotsAsFDF(OutputStream out, String relPath) throws PDFException, IOException {
		for (int i = 0; i < getPageCount(); i++) {
			//Refresh the annotation objects before writing them.
			PDFPage aPage = getPage(i);
			// Annotation dictionaries are loaded and refreshed first, so the exported FDF holds a
			// page's comments whether or not they were read, and reflects edits made since loading.
			aPage.getAnnotations();
			aPage.updateAnnotationObjects((PdfDictionary)null);
		}
		
		
		PdfWriter pw = new PdfWriter(out);

		PdfCrossRefWriter w = new PdfCrossRefWriter (pw, 1, null);
		
		pw.writeString("%FDF-1.2\n");

		ArrayObject annots = new ArrayObject();

		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).writeAnnotsAsFDF(annots, i);
		}

		PdfDictionary fdf = new PdfDictionary();
		fdf.put("Annots", annots);
		String file = this.getFileName();
		
		if (file != null) {
			
			if (!PdfUtils.isAbsolutePath ( relPath ) ) {
				// A relative path is prefixed to the bare file name. An absolute relPath leaves
				// just the name.
				file = relPath + "/" + file;
			}
			
			fdf.put("F", new PdfString(file));
		}
		
		// getFileOriginalID and getFileModifiedID never return null; they fall back to
		// "<Unknown>". In practice this test depends only on file.
		if (file != null && getFileOriginalID() != null && getFileModifiedID() != null) {
			ArrayObject id = new ArrayObject();
			id.addElement(new PdfString(getFileOriginalID()));
			id.addElement(new PdfString(getFileModifiedID()));
			fdf.put("ID", id);
		}
		
		PdfDictionary catalog	= new PdfDictionary ( );
		catalog.put ( "FDF", fdf );
		PdfDictionary trailer = new PdfDictionary();
		trailer.put("Root", new PdfReference ( catalog ) );
		
		trailer.resolveElements (w );

		pw.writeString("trailer\n");

		trailer.writeTo(w, -1, -1);
		pw.writeString("%%EOF\n");

		pw.flush();
	}

	/**
	 * Export all annotations to an XFDF file. The annotations
	 * may then be imported into other PDF instances of this very
	 * same file using the importAnnotsXFDF method.
	 * 
	 * @param fname Filename to save to
	 * @throws PDFException
	 */
	public void exportAnnotsAsXFDF(String fname) throws PDFException {
		try {
			FileOutputStream out = new FileOutputStream(fname);
			try {
				exportAnnotsAsXFDF ( out, getFile ( ) == null ? null : FileDialogs.getRelativePath ( new File ( fname ).getParentFile ( ), getFile ( ).getParentFile ( ), "/" ) );	
			} finally {
				out.close ( );
			}
		} catch (IOException ex) {
			throw new PDFException("Error writing to file " + ex.getMessage());
		}
	}
	
	private void writeXFDF(Writer out, String relPath) throws IOException, PDFException {
		for (int i = 0; i < getPageCount(); i++) {
			//Refresh the annotation objects before writing them.
			PDFPage aPage = getPage(i);
			aPage.getAnnotations();
			aPage.updateAnnotationObjects((PdfDictionary)null);
		}
		
		XMLElement xfdf = new XMLElement("xfdf");
		xfdf.setAttribute("xmlns", "http://ns.adobe.com/xfdf/");
		xfdf.setAttribute("xml:space", "preserve");

		if (this.getFileName() != null) {
			XMLElement f = new XMLElement("f");
			String file = this.getFileName();
			
			if (!PdfUtils.isAbsolutePath ( relPath ) ) {
				file = relPath + "/" + file;
			}
			
			f.setAttribute("href", file );
			xfdf.addChild(f);
		}

		if (getFileOriginalID() != null && getFileModifiedID() != null) {
			XMLElement ids = new XMLElement("ids");
			ids.setAttribute("original", PdfUtils.toHexString(new PdfString(getFileOriginalID()).getBytes()));
			ids.setAttribute("modified", PdfUtils.toHexString(new PdfString(getFileModifiedID()).getBytes()));
			xfdf.addChild(ids);
		}

		XMLElement annots = new XMLElement("annots");
		xfdf.addChild(annots);

		for (int i = 0; i < getPageCount(); i++) {
			getPage(i).writeAnnotsAsXFDF(annots, new Integer(i));
		}
		
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xfdf.write(out);
		} finally {
			out.close();
		}
	}
	
	public void importAnnotsFDF(InputStream fdfStream) throws PDFException {
		Hashtable addedAnnots = new Hashtable();
			PdfHeaderInfo hi = PdfParser.parse (fdfStream, "%FDF-");
			PdfDictionary trailer = PdfFileReader.loadTrailer (hi.data, null);
			PdfDictionary root = (PdfDictionary) PdfObject.resolve(trailer.get("Root"));
			PdfDictionary xfdf = (PdfDictionary) PdfObject.resolve(root.get("FDF"));
			if (xfdf == null) 
				throw new PDFException("Invalid FDF File");
			
			// An empty document imports nothing, but listeners still receive an event with an
			// empty table.
			if (getPageCount() > 0) {
				// Page Integer keys are shared here so that every annotation on one page groups
				// under the same key object.
				Integer[] ilist = new Integer[getPageCount()];
				for(int i = 0; i < getPageCount(); i++)
					ilist[i] = new Integer(i);
				
				ArrayObject annotList = (ArrayObject) PdfObject.resolve(xfdf.get ( "Annots" ));
				
					if (annotList != null && annotList.size() > 0) {
						AnnotationContext actx	= new AnnotationContext ( );
						for (int i = 0; i < annotList.size(); i++) {
							PdfDictionary annot = (PdfDictionary) PdfObject.resolve(annotList.getElement(i));
							if (annot.getObject("Page") != null) {
								int lpage = ((NumberObject) annot.getObject("Page")).getValue();
								// Annotations whose page number is out of range are skipped. The
								// skip is logged only in debug mode.
								if (lpage >= 0 && lpage < getPageCount()) {
									PDFPage mypage = getPage(lpage);
									if (mypage != null) {
										Annotation a = AnnotUtil.createAnnotation(annot, catalogWrapper, mypage.getPageTop ( ),
												actx);
										
										if (a != null) {
											mypage.addAnnotationInternal(a, annot, false);
											//This document event list identifies what pages and what annots were added.
											Integer pageNumber = ilist[lpage];
											if (addedAnnots.containsKey(pageNumber))
												((Vector) addedAnnots.get(pageNumber)).add(a);
											else {
												Vector annotsVect = new Vector();
												annotsVect.add(a);
												addedAnnots.put(pageNumber, annotsVect);
											}
										} else if (DebugFlags.isDebugEnabled())
											System.out.println("PDFDocument.ImportAnnotsFDF: Null annot index " + (i));
									}
								} else if (DebugFlags.isDebugEnabled()) {
									System.out.println("PDFDocument.ImportAnnotsFDF: Invalid page number for annot index " + (i));
								}
							} else if (DebugFlags.isDebugEnabled()) {
								System.out.println("PDFDocument.ImportAnnotsFDF: Invalid page number for annot index " + (i));
							}
						}
					}
			}
		
		fireDocumentEvent(new DocumentEvent (this, 5, -1, addedAnnots));
	}
	
	/**
	 * Import the annotations from the specified FDF file into this file.
	 * 
	 * @param fname File name of the FDF file to import.
	 * @throws PDFException 
	 */
	public void importAnnotsFDF(String fname) throws PDFException {
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(fname));
			importAnnotsFDF(in);
			in.close();
		} catch (FileNotFoundException ex) {
			throw new PDFException("File not found: " + fname);
		} catch (IOException ioe) {
			throw new PDFException("Error reading FDF file: " + fname);
		}
	}
	
	/**
	 * Import the annotations from the specified XFDF file into this file.
	 * 
	 * @param fname File name of the XFDF file to import.
	 * @throws PDFException 
	 */	
	public void importAnnotsXFDF(String fname) throws PDFException  {
		try {
			FileReader fr = new FileReader(fname);
			
			readXFDF(fr);
		} catch (IOException ioe) {
			throw new PDFException("Error reading " + fname + "(" + ioe.getMessage() + ")");
		}
	}
	
	public void importAnnotsXFDF(InputStream in) throws PDFException {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			readXFDF(br);
		} catch (IOException ioe) {
			throw new PDFException("Error reading from InputStream (" + ioe.getMessage() + ")");
		}
	}

	/**
	 * Import the annotations from the specified XFDF data into this file.
	 * 
	 * @param reader
	 * @throws PDFException 
	 */		
	private void readXFDF(Reader reader) throws PDFException,IOException {
		
		Hashtable addedAnnots = new Hashtable();
		
		XMLElement xml = new XMLElement();
		
		try {
			xml.parseFromReader(reader);
		} catch (XMLParseException e) {
			throw new PDFException(e.getMessage());
		}
		
		XMLElement element = xml.getChildByName("annots");
		if (element != null) {
			Vector children = element.getChildren();
			
			if (children != null) {
				AnnotationContext actx	= new AnnotationContext ( );
				
				Integer[] ilist = new Integer[getPageCount()];
				for(int i = 0; i < getPageCount(); i++)
					ilist[i] = new Integer(i);
				
				for(int i = 0 ; i < children.size() ; i++) {
					element = (XMLElement) children.get(i);
				
					// A missing or bad page attribute must parse to an out-of-range value for the
					// check below to skip the element.
					int lpage = PdfUtils.toInt(element.getAttribute("page"));
					
					if (lpage >= 0 && lpage < getPageCount()) {
						PDFPage mypage = getPage(lpage);
						
						if (mypage != null) {
							PdfDictionary annot = AnnotUtil.createAnnotationDict(element, getCatalog(), mypage);
							
							if (annot != null) {
								
								Annotation a = AnnotUtil.createAnnotation(annot, catalogWrapper, mypage.getPageTop ( ),
										actx);
								
								if (a != null) {
									mypage.addAnnotationInternal(a, annot, false);
									Integer pageNumber = ilist[lpage];
									if (addedAnnots.containsKey(pageNumber))
										((Vector) addedAnnots.get(pageNumber)).add(a);
									else {
										Vector v = new Vector();
										v.add(a);
										addedAnnots.put(pageNumber, v);
									}
								} else {
									if (DebugFlags.isDebugEnabled())
										System.out.println("PDFDocument.importAnnotsXFDF: Null Annot");
								}
								
							} else {
								if (DebugFlags.isDebugEnabled())
									System.out.println("PDFDocument.importAnnotsXFDF: Couldn't create Annot Dict");
							}
						}
					}
				}
			}
		}
		
		//fire an event to notify listeners of updates.
		fireDocumentEvent(new DocumentEvent (this, 5, -1, addedAnnots));
	}
	
	/**
	 * Export the annotations as XFDF to the specified output stream. The XFDF can be
	 * imported into another document using importAnnotsXFDF. 
	 * 
	 * @param out OutputStream to save the XFDF data to
	 * @param relPath relative path to the PDF file
	 * 
	 * @throws PDFException 
	 */	
	public void exportAnnotsAsXFDF(OutputStream out, String relPath) throws PDFException  {
		
		try {
			writeXFDF(new BufferedWriter(new OutputStreamWriter(out)), relPath );
		} catch (IOException e) {
			throw new PDFException("Error writing to outputstream (" + e.getMessage() + ")");
		}
	}
	
	/**
	 * Add a new page of the specified size to the end of this document.
	 *  
	 * @param width Width of the new page
	 * @param height Height of the new page
	 * @return The new page added
	 * @throws PDFException
	 */
	public PDFPage appendNewPage ( double width, double height ) throws PDFException {
		PDFPage	page	= new PDFPage ( this, width, height, defaultFontRef );
		
		appendPage ( page );
		
		return page;
	}
	
	/**
	 * Insert a new page into this document at the specified point. Pages following
	 * this location are shifted to the right by one.
	 * 
	 * @param width Page width
	 * @param height Page height
	 * @param i Location to add the page
	 * @return The new page added
	 * @throws PDFException
	 */
	public PDFPage insertNewPage ( double width, double height, int i ) throws PDFException {
		PDFPage	page	= new PDFPage ( this, width, height, defaultFontRef );
		
		insertPage ( page, i );
		
		return page;
	}
	
	/**
	 * Save the document to the specified file name
	 * 
	 * @param fName Output file name
	 * @throws PDFException
	 * @throws IOException
	 */
	public void saveDocument(String fName) throws IOException, PDFException {
		PdfWriter out = null;

		FileOutputStream fos	= null;

		try {
			fos = new FileOutputStream ( fName );

			out = new PdfWriter (fos);

			writeDocument(out);
		} finally {
			// The PdfWriter is closed before the file stream. Both closes run even if writing
			// fails.
			if (out != null)
				out.close ( );
			
			if (fos != null)
				fos.close ( );
		}
	}	
	
	public void saveDocumentAsTIFF(OutputStream tiff, double resolution, String compressionType) throws PDFException, IOException {
		TiffUtil.writeDocument(tiff, this, compressionType, resolution);
	}

	/**
	 * Save the document to an OutputStream.
	 * 
	 * @param out Output stream to write the PDF file to.
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveDocument(OutputStream out) throws IOException, PDFException {
		PdfWriter os = new PdfWriter (out);
		
		writeDocument(os);
		os.flush ( );
	}
	
	/**
	 * Write the current PDFDocument to an opened file or stream represented by
	 * a PdfWriter object.
	 * @param out PdfWriter object to write the file to.
	 * @throws IOException
	 * @throws PDFException
	 */
	private void writeDocument (PdfWriter out) throws IOException, PDFException {
		for (int i = 0; i < pages.size(); i++) {
			PDFPage page = (PDFPage) pages.elementAt(i);
			page.updateContents ( );
			page.updateAnnotationObjects(getPagesDict());
		}
		
		StandardSecurityHandler ss
			= (StandardSecurityHandler) 
						PdfObject.resolve(trailer.getObject("Encrypt"));

		// The incoming file's "prev" key is removed so that the single xref table written here
		// stands alone.
		trailer.remove("prev");
		
		if ( acroForm != null ) {
			acroForm.refreshXFA ( );
			
			if ( signatureField != null ) {
				SignatureContext context = new SignatureContext ( signingInfo );
				
				//Prepare signature dictionary and the signature field.
				PdfDictionary sigDict = context.createAppearance ( this );
				((FormFieldBase)signatureField).applySignature ( context, sigDict );
				
				//The document is written once per signing pass.
				SignatureBuilder sigBuilder = new SignatureBuilder ( (FormFieldBase)signatureField, context );
				
				// Signing writes the whole file three times: two passes through the
				// SignatureBuilder, then the real output below. Each pass must see the same
				// trailer and objects, so nothing between these calls may change the document, or
				// the signed byte ranges will not match the final file.
				writeFile ( sigBuilder, ss );
				
				sigBuilder.setState ( 2 );
				
				writeFile ( sigBuilder, ss );
				
				sigBuilder.setState ( 3 );
			}
		}
		
		// The final write to the caller's stream always happens, signed or not. When a signature
		// field is set, it runs after setState(3) has filled in the signature values.
		writeFile ( out, ss );
	}

	private void writeFile ( PdfWriter writer, StandardSecurityHandler ss ) throws IOException, PDFException {
		PdfCrossRefWriter xrefWriter	= new PdfCrossRefWriter (writer, 1, ss);
	
		writer.writeString(headerVersion);
		writer.writeString("\n");

		// Objects must be written before the xref table, because the table records each object's
		// byte offset. Moving this after the table write leaves offsets pointing at the wrong
		// bytes.
		trailer.resolveElements (xrefWriter );

		// startxref must hold the byte offset where the xref table begins, so the position is
		// captured just before the table is written.
		long xrefStartPos = writer.getPosition();
		xrefWriter.getXRefTable().write(writer);
		
		// Size is one more than the number of table entries, which counts object 0. For example,
		// 12 entries give Size 13. It is set after the table is written and before the trailer, so
		// the trailer carries the count for this write.
		trailer.put ( "Size", new NumberObject ( xrefWriter.getXRefTable ( ).size ( ) + 1 ) );
		
		writer.writeString("trailer\n");
		// A file read through a cross-reference stream has that stream as its trailer, so only
		// the trailer's own keys are written.
		PdfDictionary trailerOut = new PdfDictionary();
		for (String key : new String[] { "Size", "Root", "Encrypt", "Info", "ID" })
			trailerOut.put(key, trailer.get(key));
		trailerOut.writeTo(xrefWriter, -1, -1);

		writer.writeString("\nstartxref\n" + xrefStartPos + "\n");

		writer.writeString("%%EOF\n");
	}
	
	/**
	 * Set the key for jPDFProcess.
	 * @param key
	 */
	public static void setKey ( String key ) {
		// No file names the product byte of jPDFProcess; 23 is one the other products do not use.
		DebugFlags.applyKey ( key, (byte) 23 );
	}
	
	/**
	 * Load a RTF document and convert it to a PDF document. 
	 * The PageFormat is used to convert the sections to the size of
	 * pages.
	 * 
	 * @param file
	 * @param fmt
	 * @return
	 * @throws PDFException
	 * @throws IOException
	 * @throws BadLocationException
	 */
	public static PDFDocument loadRTF ( String file, PageFormat fmt ) throws PDFException, IOException, BadLocationException {
		PDFDocument doc	= new PDFDocument ( );
		RtfConverter conv	= new RtfConverter ( doc, file, fmt );
		conv.print ( );
		
		return doc;
	}

	/**
	 * Returns true if the component is a licensed version. A demo
	 * will always return false.
	 */
	public static boolean isLicensed ( ) {
		return !DebugFlags.isUnlicensed( );
	}
	
	/**
	 * Package access only. Returns the cached image object for the image,
	 * creating it if needed.
	 * 
	 * @param img
	 * @param param
	 * @return
	 * @throws PDFException
	 */
	PdfReference getImageObject(Image img, ImageParam param) throws PDFException {
		// The cache is keyed by the Image instance. The same image drawn again reuses one PDF
		// object, while an equal but distinct image is encoded again.
		PdfReference ref	= (PdfReference) imageCache.get(img);
		
		if ( ref == null ) {
			JpegImage jpegImage = new JpegImage(img, param);
	
			ref = jpegImage.toPdfObject();
			imageCache.put(img, ref);
		}
		
		return ref;
	}
	
	public PdfReference useFont ( Font f ) {
		// Fonts are cached by their standard 14 name. The first dictionary for a name is reused for
		// later sizes.
		String newname = FontMapper.mapFont(f);
		PdfReference	ref	= newname == null ? null : (PdfReference) fontCache.get ( newname );
		
		if ( ref == null ) {
			// Fonts that FontMapper cannot map return null and are not cached, so the lookup is
			// tried again on the next call.
			if (newname == null)
				return null;
			PdfDictionary font	= new PdfDictionary ( );
			font.put ( "Type", new PdfName ( "Font" ) );
			font.put ( "Subtype", new PdfName ( "Type1" ) );
			font.put ( "Name", new PdfName ( newname ) );
			font.put ( "BaseFont", new PdfName ( newname ) );
			
			// The Symbol and ZapfDingbats fonts have built-in encodings, so WinAnsiEncoding is not
			// set for them.
			if (!"ZapfDingbats".equalsIgnoreCase(f.getName()) &&
				!"Symbol".equalsIgnoreCase(f.getName()))
				font.put("Encoding", new PdfName ( "WinAnsiEncoding" ));
			ref	= new PdfReference ( font );
			
			fontCache.put ( newname, ref );
		}
		
		return ref;
	}
	
	/**
	 * Package access. Returns a PageSize object, an ExtGState, which holds
	 * the specified stroke and fill alphas. The ExtGState objects are cached
	 * and reused where possible.
	 * 
	 * @param strokeAlpha
	 * @param fillAlpha
	 * @return
	 */
	PdfReference getExtGStateObject ( double strokeAlpha, double fillAlpha ) {
		PageSize ps	= null;
		
		//See if an ExtGState with the given alphas is already registered.
		if ( extGStates != null ) {
			for ( int i = 0; i < extGStates.size ( ); i++ ) {
				PageSize p	= (PageSize) extGStates.get ( i );
				
				// Exact double equality is used. An alpha that differs even slightly gets its own
				// PageSize entry.
				if ( p.getFillAlpha ( ) == fillAlpha && p.getStrokeAlpha ( ) == strokeAlpha ) {
					ps	= p;
					break;
				}
			}
		} else {
			extGStates	= new Vector ( );
		}
		
		if ( ps == null ) {
			// The fill alpha is passed before the stroke alpha, in the order this constructor takes.
			ps	= new PageSize ( fillAlpha, strokeAlpha );
			extGStates.add ( ps );
		}
		
		return new PdfReference ( ps );
	}
	
	/**
	 * Returns the version string for this product
	 * 
	 * @return
	 */
	public static String getVersion ( ) {
		if ( DebugFlags.isUnlicensed( ) )
			return DEMO_VERSION_STRING;
		
		return VERSION_STRING;
	}
	
	/**
	 * Return a reference to the PDF page specified.
	 * 
	 * @param page Zero based page number to return
	 * @return
	 */
	public PDFPage getPage ( int page ) {
		return (PDFPage) pages.get ( page );
	}

	public Pageable getPageable ( PrinterJob job ) {
		return super.getPageable ( job );
	}

	public String getPDFFileVersion () {
		return pdfVersion;
	}

	/**
	 * Return the number of pages in this document.
	 */
	public int getPageCount ( ) {
		return pages.size ( );
	}

	public IPDFPage getIPage ( int page ) {
		return (IPDFPage) pages.get ( page );
	}

	public File getFile ( ) {
		return file;
	}
	
	public String getFileName ( ) {
		if ( file == null )
			return null;

		return file.getName ( );
	}

	public String getFileOriginalID ( ) {
		PdfObject o = PdfObject.resolve(trailer.get ( "ID" ));
		
		if (o != null && o instanceof ArrayObject) {
			ArrayObject ar = (ArrayObject) o;
			if (ar.size() > 0) {
				if (ar.getElement(0) != null && ar.getElement(0) instanceof PdfString)
					return ((PdfString) ar.getElement(0)).getString();
			}
		}
		return "<Unknown>";
	}

	public String getFileModifiedID ( ) {
		PdfObject o = PdfObject.resolve(trailer.get ( "ID" ));
		
		if (o != null && o instanceof ArrayObject) {
			ArrayObject ar = (ArrayObject) o;
			if (ar.size() > 1) {
				if (ar.getElement(1) != null && ar.getElement(1) instanceof PdfString)
					return ((PdfString) ar.getElement(1)).getString();
			}
		}
		return "<Unknown>";
	}

	public Layer addLayer ( String name, int initState ) throws PDFException {
		PdfDictionary catalog = (PdfDictionary) PdfObject.resolve(trailer.get ( "Root" ));

		PdfDictionary ocprops = (PdfDictionary) PdfObject.resolve(catalog.getObject("OCProperties")); 
		if ( ocprops == null ) {
			ocprops	= new PdfDictionary ( );
			catalog.put ( "OCProperties", new PdfReference ( ocprops ) );
			 
			ocprops.put ( "OCGs", new ArrayObject ( ) );
			
			PdfDictionary d	= new PdfDictionary ( );
			d.put ( "Name", new PdfString ( "Default Config".toCharArray ( ) ) );
			d.put ( "Creator", new PdfString ( "Example Labs - jPDFProcess".toCharArray ( ) ) );
			ocprops.put ( "D", d );
		}
		
		PdfDictionary ocg	= new PdfDictionary ( );
		ocg.put ( "Name", new PdfString ( name.toCharArray ( ) ) );
		ocg.put ( "Type", new PdfName ( "OCG" ) );
	
		LayerImpl li = new LayerImpl(ocg, name, initState);
		
		layers.register ( ocg, li );
		
		//1. Add the OCG to the list of document layers
		ArrayObject ar = (ArrayObject)PdfObject.resolve(ocprops.
								getObject ( "OCGs" )); 
		
		ar.addElement ( li.getContent() );
		
		//2. Add the OCG to the Order array of the default configuration
		PdfDictionary d = (PdfDictionary) PdfObject.resolve(ocprops.getObject ( "D" ));
		// Order, ON and OFF are created the first time they are needed. Each new layer is appended
		// to OCGs, to Order, and to exactly one of ON or OFF.
		ar = (ArrayObject)PdfObject.resolve(d.getObject ( "Order" ));
		
		if ( ar == null ) {
			ar	= new ArrayObject ( );
			d.put ( "Order", ar );
		}
		
		ar.addElement ( li.getContent() );

		//3. Add the OCG to the ON or OFF array depending on its initial state
		String sKey = "ON";
		// Only initState 0 starts hidden; any other value counts as ON.
		if (initState == 0)
			sKey = "OFF";
		
		ar = (ArrayObject) PdfObject.resolve ( d.getObject ( sKey ) );
		
		if ( ar == null ) {
			ar	= new ArrayObject ( );
			d.put ( sKey, ar );
		}
		
		ar.addElement ( li.getContent() );
		
		
		fireDocumentEvent ( new DocumentEvent ( this, 2, -1 ) );
		
		return li;
	}
	
	private ArrayObject createDocumentId ( ) {

		char revisedId[] = PdfUtils.toChars(PdfUtils.randomBytes());

		PdfString originalId = new PdfString(revisedId, PdfString.HEX);
		
		//A pair of the same document ID indicates it is not changed
		ArrayObject idPair = new ArrayObject();
		// The same PdfString fills both slots. Equal original and modified IDs mark a file that
		// has not been changed.
		idPair.addElement(originalId);
		idPair.addElement(originalId);
		
		return idPair;
	}
	
	public void setPrintSettings(PrintSettings prtJob) {
		super.setPrintSettings ( prtJob );
	}

	public void setSecurity ( String permissionsPassword, String openPassword, 
			PDFPermissions permissions, String owner ) throws PDFException {
		StandardSecurityHandler ss
			= (StandardSecurityHandler) 
						PdfObject.resolve(trailer.getObject("Encrypt"));

		// Replacing existing encryption first requires the current permissions password. If the
		// check fails, it throws before anything is changed.
		if ( ss != null ) {
			//Verify the owner password
			ss.checkPermissionsPassword ( owner );
		}
		
		//Get the Id
		ArrayObject id	= (ArrayObject) PdfObject.resolve(trailer.get("ID"));
		// The security handler takes the first ID element as input to its key. This relies on the
		// trailer always holding an ID array, which both load and the empty constructor ensure.
		PdfString idString	= (PdfString) id.getElement ( 0 );
		
		char[] chaId	= idString.getChars ( );
		
		if ( permissions == null )
			throw new PDFException ( "Null permissions object is invalid" );
		ss = new StandardSecurityHandler ( permissionsPassword, openPassword, permissions, chaId );
		
		
		//Reset the security on the trailer
		trailer.put ( "Encrypt", new PdfReference ( ss ) );
		
		fireDocumentEvent ( new DocumentEvent ( this, 7, 0 ) );
	}
	
	public void clearSecurity ( String ownerPswd ) throws PDFException {
		StandardSecurityHandler ss
		= (StandardSecurityHandler) 
					PdfObject.resolve(trailer.getObject("Encrypt"));
		
		if ( ss != null ) {
			ss.checkPermissionsPassword ( ownerPswd );

			trailer.remove ( "Encrypt" );
			fireDocumentEvent ( new DocumentEvent ( this, 7, 0 ) );
		}
	}

	public boolean hasOpenPassword ( ) {
		try {
			StandardSecurityHandler ss
			= (StandardSecurityHandler) 
						PdfObject.resolve(trailer.getObject("Encrypt"));
		
			if ( ss == null )
				return false;
			
			return ss.hasUserPassword ( );
		} catch ( RuntimeException e ) {
			return false;
		}
	}

	public boolean isEncrypted ( ) {
		try {
			StandardSecurityHandler ss
				= (StandardSecurityHandler) 
						PdfObject.resolve(trailer.getObject("Encrypt"));
			
			if ( ss == null )
				return false;
			
			return true;
		} catch ( RuntimeException e ) {
			return false;
		}
	}

	public int getEncryptionLength ( ) {
		try {
			StandardSecurityHandler ss
				= (StandardSecurityHandler) 
						PdfObject.resolve(trailer.getObject("Encrypt"));
			
			if ( ss == null )
				return 0;
			
			return ss.getKeyLength ( );
		} catch ( RuntimeException e ) {
			return 0;
		}
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		return super.print ( g, pageFormat, pageIndex );
	}

	public void print ( PrintSettings printSettings ) throws PDFPermissionException, PrinterException {
		super.print ( printSettings );
	}

	public void print ( String printerName, PrintSettings printSettings ) throws PDFPermissionException, PrinterException {
		super.print ( printerName, printSettings, null );
	}

	public void print ( String printerName, PrintSettings printSettings, PrintRequestAttributeSet attributes )
			throws PDFPermissionException, PrinterException {
		super.print ( printerName, printSettings, attributes );
	}

	public boolean hasPermissionsPassword ( ) {
		try {
			StandardSecurityHandler ss
				= (StandardSecurityHandler) 
						PdfObject.resolve(trailer.getObject("Encrypt"));
			
			if ( ss == null )
				return false;
			
			return ss.hasOwnerPassword ( );
		} catch ( RuntimeException e ) {
			return false;
		}
	}

	public final PDFPermissions getPermissions ( ) {
		StandardSecurityHandler ss;
		try {
			ss = (StandardSecurityHandler) 
							PdfObject.resolve( trailer.getObject( "Encrypt" ) );

			// If there is no handler, or it cannot be resolved, the result is a default
			// PDFPermissions object and never null.
			if ( ss != null )
				return ss.getPermissions ( );
		} catch (RuntimeException e) { }
		
		return new PDFPermissions ( );
	}

	/**
	 * Return the PrintSettings object that will be used when printing this
	 * document.
	 */
	public PrintSettings getPrintSettings() {
		return super.getPrintSettings();
	}

	protected PdfDictionary getCatalog () throws PDFException {
		return (PdfDictionary) PdfObject.resolve(trailer
				.get("Root"));
	}

	protected CatalogWrapper getCatalogWrapper ( ) {
		return catalogWrapper;
	}
	
	/**
	 * Returns the text of all pages, one page after the other, separated by new lines. 
	 */
	public String getText() throws PDFException {
		StringBuffer fullText = new StringBuffer();

		for ( int i = 0; i < this.getPageCount(); i++ ) {
			// getText(int) is called with 1-based page numbers, while the loop index is 0-based.
			fullText.append( getText(i + 1) );
			
			// Pages are separated by newlines with none after the last, so a single-page document
			// gets no newline.
			if ( i != this.getPageCount() - 1) {
				 fullText.append("\n");
			}
		}

	    return fullText.toString();
	}
    
	@Override
    public String getText ( int page ) throws PDFException {
		return super.getText ( page );
	}
	
    public Vector getWords ( ) throws PDFException {
        Vector fullText = new Vector();
        
		for ( int i = 0; i < this.getPageCount ( ); i++ ) {
		    fullText.addAll ( getWords ( i + 1 ) );
        }
        
        return fullText;
	}
    	
	@Override
    public Vector getWords ( int i ) throws PDFException {
		return super.getWords ( i );
	}

	public Bookmark getRootBookmark() {
		return super.getRootBookmark();
	}
	
	/**
	 * Return the current number of layers in this document
	 * 
	 * @return
	 */
	public int getLayerCount ( ) {
		return layers.count ( );
	}
	
	/**
	 * Return the layer specified
	 * @param i
	 * @return
	 */
	public Layer getLayer ( int i ) {
		return layers.get ( i );
	}

	protected LayerManager getLayerManager() {
		return layers;
	}

	/**
	 * Add a document listener to the document
	 * @param docListen
	 */
	public void addDocumentListener ( IDocumentListener docListen ) {
		documentListeners.add ( docListen );
	}

	/**
	 * Remove a document listener from the document
	 * @param docListen
	 */
	public void removeDocumentListener ( IDocumentListener docListen ) {
		documentListeners.remove ( docListen );
	}

	/**
	 * Notify document listeners when document changes
	 * @param e
	 */
	void fireDocumentEvent ( DocumentEvent e ) {
		for ( int i = 0; i < documentListeners.size ( ); i++ ) {
			IDocumentListener docListener	= (IDocumentListener) 
				documentListeners.get ( i );
			
			docListener.documentChanged ( e );
		}
	}
	
	/**
	 * <P>Return a copy of a <code>DocumentInfo</code> object. Any changes made
	 * to the object, for example using the setAuthor() method will have no
	 * effect on this document's information. </P>
	 * 
	 * <P>If you want any modification to be applied to this documents info,
	 * then use the <code>setDocumentInfo</code> method.</P>
	 */
	public DocumentInfo getDocumentInfo() {
		// Callers receive a clone. Edits reach the document only through setDocumentInfo.
		return (DocumentInfo) documentInfo.clone ( );
	}
	
	/**
	 * Set the document information in a <code>DocumentInfo</code> object
	 * and attach it to the document. If this document had another object
	 * attached, it will be overwritten.
	 */
	public void setDocumentInfo ( DocumentInfo docInfo ) throws PDFException {
		//Replace our documentinfo with a copy
		this.documentInfo = (DocumentInfo) docInfo.clone ( );
			
		PdfDictionary info	= (PdfDictionary) PdfObject.resolve(trailer.get ( "Info" ));
			
		if ( info == null ) {
			info 	= new PdfDictionary ( );
			trailer.put ( "Info", new PdfReference ( info ) );
		}
			
		info.put ( "Title", docInfo.getTitle ( ) == null ? null : new PdfString ( docInfo.getTitle ( ) ) );		
		info.put ( "Author", docInfo.getAuthor ( ) == null ? null : new PdfString ( docInfo.getAuthor ( ) ) );
		info.put ( "Subject", docInfo.getSubject ( ) == null ? null : new PdfString ( docInfo.getSubject ( ) ) );
		info.put ( "Keywords", docInfo.getKeywords ( ) == null ? null : new PdfString ( docInfo.getKeywords ( ) ) );
		info.put ( "Creator", docInfo.getCreator ( ) == null ? null : new PdfString ( docInfo.getCreator ( ) ) );
		info.put ( "Producer", docInfo.getProducer ( ) == null ? null : new PdfString ( docInfo.getProducer ( ) ) );
		// A null date removes any existing entry instead of writing an empty value.
		if (docInfo.getCreationDate() != null) {
			info.put ( "CreationDate", DateUtil.toPdfDate ( docInfo.getCreationDate ( ) ) );
		} else if (info.get("CreationDate") != null) {
			info.remove("CreationDate");
		}
		if (docInfo.getModDate() != null) {
			info.put ( "ModDate", DateUtil.toPdfDate ( docInfo.getModDate ( ) ) );
		} else if (info.get("ModDate") != null) {
			info.remove("ModDate");
		}
 	}
	
	/**
	 * Get the internal Acroform object, or null if this document has none.
	 * 
	 * @return The acroform for the doc
	 */
	AcroFormImpl getAcroFormInternal ( ) {
		return acroForm;
	}

	public AcroForm getAcroForm ( ) {
		return acroForm;
	}
	
	/**
	 * Delete all annotations in the PDF document.
	 * @throws PDFException
	 */
	public void deleteAnnotations ( ) throws PDFException {
		PDFPermissions permissions = getPermissions ( );
		if ( permissions != null && !permissions.ownerPasswordEntered ( ) &&
				!permissions.isChangeDocumentAllowed ( ) ) {
			throw new PDFPermissionException ( Messages.bundle.getString ( "Nopermissiontochangethisdocument" ) );
		}

		for ( int i = 0; i < getPageCount ( ); i++ ) {
			PDFPage page	= getPage ( i );
			
			page.deleteAnnotations ( );
		}
	}
	
	/**
	 * Flatten all annotations in the PDF document.
	 * @throws PDFException
	 */
	public void flattenAnnotations ( boolean hiddenFlag ) throws PDFException {
		PDFPermissions permissions = getPermissions ( );
		if ( permissions != null && !permissions.ownerPasswordEntered ( ) &&
				!permissions.isChangeDocumentAllowed ( ) ) {
			throw new PDFPermissionException ( Messages.bundle.getString ( "Nopermissiontochangethisdocument" ) );
		}

		for ( int i = 0; i < getPageCount ( ); i++ ) {
			PDFPage page	= getPage ( i );
			
			page.flattenAnnotations ( hiddenFlag );
		}
	}

	/**
	 * Flatten all form fields in the PDF document and remove the AcroForm.
	 * @throws PDFException
	 */
	public void flattenFields ( boolean normalAnnotFlag, boolean hiddenAnnotFlag ) throws PDFException {
		PDFPermissions permissions = getPermissions ( );
		if ( permissions != null && !permissions.ownerPasswordEntered ( ) &&
				!permissions.isChangeDocumentAllowed ( ) ) {
			throw new PDFPermissionException ( Messages.bundle.getString ( "Nopermissiontochangethisdocument" ) );
		}
		
		for ( int i = 0; i < getPageCount ( ); i++ ) {
			PDFPage page	= getPage ( i );
			
			page.flattenWidgets ( normalAnnotFlag, hiddenAnnotFlag );
		}
		
		PdfDictionary catalog	= (PdfDictionary) PdfObject.resolve(trailer
				.get ( "Root" ));
		
		if ( catalog != null )
			catalog.remove ( "AcroForm" );
		
		// The catalog entry and the cached form are cleared together, so a later save writes no
		// AcroForm.
		acroForm	= null;
	}
	
	/**
	 * Create the root bookmark object.
	 */
	public Bookmark createRootBookmark ( ) throws PDFException {
		PdfDictionary ol	= new PdfDictionary ( );
		ol.put ( "Type", new PdfName ( "Outlines" ) );
		ol.put ( "Count", new NumberObject ( 0 ) );
		
		PdfDictionary catalog = (PdfDictionary) PdfObject.resolve(trailer.get ( "Root" ));
		
		rootBookmark = new OutlineTree ( null, ol, catalog, catalogWrapper, true );
				
		catalog.put ( "Outlines", new PdfReference ( ol ) );
				
		return rootBookmark;
	}
	
	/**
	 * Return the index of the page sent as the parameter.
	 * @param page
	 * @return
	 */
	int indexOfPage(PDFPage page) {
		return pages.indexOf(page);
	}

	/**
	 * If the appendedPage has AcroForm fields, it merges them with the fields
	 * of the mainDoc. If the mainDoc does not already contain an AcroForm
	 * object, it creates that AcroForm and merges the fields of the appended
	 * page.
	 * 
	 * @param mainDoc
	 * @param appendedPage
	 * @throws PDFException
	 */
	private void mergeAcroFormFields(PDFDocument mainDoc, PDFPage appendedPage)
			throws PDFException {
		Vector annots = appendedPage.getAnnotations();
		
		if (annots == null || annots.size() == 0) { return; }
		
		Vector widgets = new Vector();
		
		for (int i=0; i<annots.size(); i++) {
			Annotation a = (Annotation)annots.get(i);
			if (a instanceof Widget) {
				widgets.add(((Widget) a).getField());
			}
		}
		
		if (widgets.size() == 0) { return; }
		
		if (mainDoc.acroForm == null) {
			// When the main document has no form, it takes the default appearance and resources
			// from the source document's form. Only top-level parents are registered below, so a
			// field tree is added once even if several of its widgets arrive.
			acroForm = new AcroFormImpl(this, true);
			
			acroForm.setDefaultAppearance(appendedPage.getDocument().acroForm.getDefaultAppearance());
			acroForm.setDefaultResources(appendedPage.getDocument().acroForm.getDefaultResources());
			
			getCatalog().put("AcroForm", acroForm.getAcroFormDict());
		}
		else {
			//Merge resources
			PdfDictionary docResources = (PdfDictionary)PdfObject.resolve(acroForm.getDefaultResources());
			PdfDictionary pageResources = (PdfDictionary)PdfObject.resolve(appendedPage.getDocument().acroForm.getDefaultResources());
			if (docResources == null && pageResources != null) {
				acroForm.setDefaultResources(pageResources);
			}
			else if (docResources != null && pageResources != null) {
				PdfUtils.mergeObjects(docResources, pageResources);
			}
		}
		
		//Register the top level field of each widget.
		for (int i=0; i<widgets.size(); i++) {
			FormField2 f = (FormField2)widgets.get(i);
			FormField2 parent = f;
			
			// Walk up to the root field, because the form registers top-level fields only.
			while (parent.getParent() != null) {
				parent = parent.getParent();
			}
			
			if (!acroForm.containsField(parent)) {
				acroForm.registerField(parent);
			}
		}
	}

	AcroFormImpl createAcroForm ( ) throws PDFException {
		acroForm	= new AcroFormImpl ( this, true );
		
		PdfDictionary catalog	= getCatalog ( );
		catalog.put ( "AcroForm", acroForm.getAcroFormDict ( ) );
		
		return acroForm;
	}
	
	public void setPageMode(String pageMode) throws PDFException {
		if (pageMode != null) {
			getCatalog().put("PageMode", new PdfName(pageMode));
			this.pageMode = pageMode;
		}
		else {
			getCatalog().remove("PageMode");
			this.pageMode = null;
		}
	}
	
	/**
	 * Nothing is signed here. The field and info are stored, and signing happens during the next
	 * save.
	 */
	public void signDocument ( SignatureField signatureField, SigningInformation info ) {
		this.signatureField = signatureField;
		this.signingInfo	= info;
	}

}
