/*
 * Represents one PDF page, either created blank from a width and height or read from an existing
 * page dictionary with inherited values supplied by a PageTreeWalker. For display, the page
 * interprets its content streams and any watermark stream into a command list, which is held
 * through a soft reference. For export, it paints into a BufferedImage that can be written as
 * JPEG, PNG or TIFF. Drawing calls append PDF operators to one lazily created PageContentWriter,
 * mapping Java2D coordinates through a cached page transform. Annotations load lazily into a list
 * of annotation/dictionary pairs that add, remove, flatten and delete keep in step with the page's
 * Annots array.
 */
package com.solvalio.pdfProcess;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.Link;
import com.solvalio.pdf.annotations.Widget;
import com.solvalio.pdf.annotations.WidgetPushButton;
import com.solvalio.pdf.annotations.WidgetSignature;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.RealObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.form.SignatureField;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.form.data.AcroFormImpl;
import com.solvalio.pdf.form.data.FormField2;
import com.solvalio.pdf.form.data.FormFieldBase;
import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.ObjectKey;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfProcess.export.AnnotationPair;
import com.solvalio.pdfProcess.export.AnnotationWriter;
import com.solvalio.pdfProcess.export.GradientShadingPattern;
import com.solvalio.pdfProcess.export.PdfEntry;
import com.solvalio.pdfProcess.export.JpegImage;
import com.solvalio.pdfProcess.export.LayerImpl;
import com.solvalio.pdfProcess.export.FormXObjectPage;
import com.solvalio.pdfProcess.export.PageContentWriter;
import com.solvalio.pdfProcess.export.PngWriter;
import com.solvalio.pdfProcess.export.TiffUtil;
import com.solvalio.pdfViewer.commands.TextCommand;
import com.solvalio.pdfViewer.charstring.FontEncoding;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.BasePage;
import com.solvalio.pdfViewer.content.OperatorInterpreter;
import com.solvalio.pdfViewer.content.PageResources;
import com.solvalio.pdfViewer.content.PageTreeWalker;
import com.solvalio.pdfViewer.sound.AnnotUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * The page dictionary is the persistent form of the page; updateContents, saveResources and
 * updateAnnotationObjects copy in-memory state back into it.
 */
public class PDFPage extends BasePage implements IPDFPage {
	protected PdfDictionary pageDictionary;
	private PDFDocument document;
	/**
	 * Holds one PdfReference per content stream, in drawing order. getContentStream appends the
	 * writer's reference once, after the streams read from the file, so new drawing is painted
	 * over existing content.
	 */
	private Vector contentStreams = new Vector();
	/**
	 * Created on first use by getContentStream; every drawing method on this page appends to this
	 * same writer.
	 */
	private PageContentWriter contentStream;
	/**
	 * Kept out of contentStreams; renderItems and updateContents append it last so the watermark
	 * is drawn over everything else.
	 */
	private StreamObject demoStream;
	
	/**
	 * Built on the first call to getPageTransform and reused afterwards, so crop box and rotation
	 * are read only once.
	 */
	private AffineTransform pageTransform; //stores stream to page device transform
	
	/**
	 * Stays null until getAnnotations runs. Each pair's dictionary is the object that Annots
	 * entries are matched against by identity when removing.
	 */
	private Vector /* <AnnotationPair> */ annotationList; //will contain cached annotations
	/**
	 * The collector may clear it at any time, and getContentObjects then interprets the streams
	 * again. Assigning a new empty reference is how the code drops the cache.
	 */
	private SoftReference renderCache = new SoftReference(null); //stores page graphics
    protected PageResources resources;

    /**
     * Created on the first call to useGradientPaint, so that equal gradients share one registered
     * pattern.
     */
    private Vector gradientPaints;
    protected Rectangle2D mediaBox;
    protected Rectangle2D cropBox;
    private Rectangle2D bleedBox;
    private Rectangle2D trimBox;
    private int rotation;
    
    /**
     * Makes initContents run its save/restore marking only once, before the first content is
     * appended.
     */
    private boolean contentsInitialized = false;
	
	public final static int COMPRESSION_JPEG = 1;
	public final static int COMPRESSION_DEFLATE = 0;
	public final static int COMPRESSION_JBIG2 = 2;
	
	/**
	 * Boxes are written as [x y width height]. With the origin fixed at 0,0 this equals the corner
	 * form PDF expects; for example, 612 by 792 gives [0 0 612.0 792.0] for both MediaBox and
	 * CropBox.
	 */
	protected PDFPage(PDFDocument document, double width, double height, PdfReference demoWatermarkFont) throws PDFException {
		this.document = document;		
		
		//construct box		
		mediaBox = new Rectangle2D.Double(0, 0, width, height);
		cropBox = new Rectangle2D.Double(0, 0, width, height);
		
		//make page object
		pageDictionary = new PdfDictionary();
		rotation = 0;
		
		// There are no inherited resources and no existing dictionary, so resources start empty
		// and are filled through the register methods.
		resources = new PageResources(null, null);
		
		//add the MediaBox, CropBox, and PageObject to the dictionary		
		ArrayObject m = new ArrayObject();
		m.addElement(new NumberObject((int)mediaBox.getX()));
		m.addElement(new NumberObject((int)mediaBox.getY()));
		m.addElement(new RealObject(mediaBox.getWidth()));
		m.addElement(new RealObject(mediaBox.getHeight()));
		pageDictionary.put("MediaBox", m);
		
        ArrayObject c = new ArrayObject();
		c.addElement(new NumberObject((int)cropBox.getX()));
		c.addElement(new NumberObject((int)cropBox.getY()));
		c.addElement(new RealObject(cropBox.getWidth()));
		c.addElement(new RealObject(cropBox.getHeight()));
		pageDictionary.put("CropBox", c);
		
		pageDictionary.put("Type", new PdfName("Page"));
		
        // The watermark is only built when the build is unlicensed and a font reference was
        // supplied.
        if (DebugFlags.isUnlicensed() && demoWatermarkFont != null) {
			addDemoWatermark(demoWatermarkFont);		
        }
	}
	
	PDFPage(PDFDocument document, PdfDictionary pageDictionary, PageTreeWalker w, PdfReference demoWatermarkFont) throws PDFException {
		this.document = document;
		
		//collect information
		this.pageDictionary = pageDictionary;
		
		PdfDictionary res = (PdfDictionary)PdfObject.resolve(pageDictionary.get("Resources"));
		
		// Combines the walker's inherited resources with the page's own Resources dictionary,
		// which may be null.
		resources = new PageResources(w.getResources(), res);
        
		//set mediabox
		ArrayObject mb = (ArrayObject)PdfObject.resolve(pageDictionary.get("MediaBox"));
		// When the page has no MediaBox of its own, the inherited box is converted to corner form
		// [llx lly urx ury] and stored in the dictionary, so the page carries it explicitly from
		// then on.
		if (mb == null && w.getMediaBox() != null) {
			mb = new ArrayObject();
			mb.addElement(new RealObject(w.getMediaBox().getX()));
			mb.addElement(new RealObject(w.getMediaBox().getY()));
			mb.addElement(new RealObject(w.getMediaBox().getX() + w.getMediaBox().getWidth()));
			mb.addElement(new RealObject(w.getMediaBox().getY() + w.getMediaBox().getHeight()));	
			pageDictionary.put("MediaBox", mb);
		}
		
		mediaBox = DateUtil.toRectangle(mb);
			
		//set cropbox if CropBox entry exists, or set from crop value if it exists, else set from media box		
        ArrayObject cb = (ArrayObject) PdfObject.resolve(pageDictionary.get("CropBox"));
			
		// Precedence is the page's own CropBox, then the inherited crop box, then a copy of the
		// media box.
		if (cb != null)
			cropBox = DateUtil.toRectangle(cb);
		else if (w.getCropBox() != null)	
        cropBox = w.getCropBox().getBounds2D();	
		else
			cropBox = mediaBox.getBounds2D();			
		
		//limit the cropbox to the mediabox region
		cropBox = cropBox.createIntersection(mediaBox);

        // A null result means the entry was absent. Bleed and trim then fall back to the crop box
        // object itself, not a copy.
        bleedBox = DateUtil.toRectangle((ArrayObject) PdfObject.resolve(pageDictionary.get("BleedBox")));
        if (bleedBox == null) {
            bleedBox = cropBox;
        }

        trimBox = DateUtil.toRectangle((ArrayObject) PdfObject.resolve(pageDictionary.get("TrimBox")));
        if (trimBox == null) {
            trimBox = cropBox;
        }

        // set the rotation
        rotation = PdfUtils.toInt(pageDictionary.get("Rotate"));
        if (pageDictionary.get("Rotate") == null && w != null) {
        	rotation = w.getRotation();
        }
		
		//loop through contents, collect references to the content streams
		PdfObject cont = PdfObject.resolve(pageDictionary.get("Contents"));
		if (cont != null) {
			if (cont instanceof ArrayObject) {
				ArrayObject cArray = (ArrayObject)cont;
				StreamObject nextStream;				
				for (int i = 0; i < cArray.size(); i++){	
					nextStream = (StreamObject)PdfObject.resolve(cArray.getElement(i));
					contentStreams.addElement(nextStream.asReference());
				}
			} else if (cont instanceof StreamObject) {				
				StreamObject nextStream = (StreamObject)cont;
				contentStreams.addElement(nextStream.asReference());
				
			}
		}
        
		if (DebugFlags.isUnlicensed()) {
			addDemoWatermark(demoWatermarkFont);
		}
	}
	
	/**
	 * Passes the first existing stream to compressWithSave and the last to compressWithRestore;
	 * with one stream, both calls reach the same object. getContentStream and addDemoWatermark
	 * call this before adding content, so the marking always precedes appended content.
	 */
	private void initContents() throws PDFException {
		if (!contentsInitialized) {
			if (contentStreams.size() > 0) {	
				StreamObject firstStream = (StreamObject)PdfObject.resolve((PdfReference)contentStreams.get(0));		
				firstStream.compressWithSave();
				StreamObject lastStream = (StreamObject)PdfObject.resolve((PdfReference)contentStreams.get(contentStreams.size()-1));		
				lastStream.compressWithRestore();
			}
			contentsInitialized = true;
		}
	}
		
	/**
	 * Registers the font in the page resources and builds an unfilled text object as a separate
	 * stream. The position is offset from the media-box centre; for example, a 612 by 792 page
	 * gives tx 131 and ty 196.
	 */
	private final void addDemoWatermark(PdfReference demoWatermarkFont) throws PDFException {
		initContents();
		
		String font = resources.registerFont(pageDictionary, demoWatermarkFont);
		
		double tx, ty;
		tx = mediaBox.getWidth() / 2 - 175;
		ty = mediaBox.getHeight() / 2 - 200;
		
		StringBuffer cont = new StringBuffer();

		//rotate
		cont.append("BT\n0.707 0.707 -0.707 0.707 " + tx + " " + ty + " Tm\n");
		cont.append("0 0 Td\n" + "0.80 0.80 0.80 rg\n");
		
		//font
		cont.append("/" + font + " " + 80 + " Tf\n");
		
		//text
		cont.append("(Demo Version) Tj\n");
		
		cont.append("ET");
		
		//make stream
		demoStream = new StreamObject();		
		// Length is the character count, which matches the byte count only for single-byte
		// characters, as in this fixed ASCII text.
		demoStream.put("Length", new NumberObject(cont.length()));
		demoStream.setCompressedData(cont.toString().getBytes());
	}
	
	/**
	 * Synchronized so that concurrent callers share one interpretation. A cache hit returns the
	 * same Vector instance.
	 */
	protected synchronized Vector getContentObjects() throws PDFException {	
		
		Vector contents = (Vector)renderCache.get();
		
		if (contents != null) return contents;
        
		try {
            contents = renderItems();
		} catch (Throwable ex) {
			if (DebugFlags.isDebugEnabled()) {
				ex.printStackTrace();
			}
		    int x = (int) (getMediaBox().getWidth() / 2.0);
		    int y = (int) (getMediaBox().getHeight() / 2.0);
			contents = new Vector();
			// Put out some errors
			contents.add(new TextCommand("Error Rendering Page", x, y, LARGE_FONT, Color.red, 0));
			
			if (ex instanceof OutOfMemoryError) {
				contents.add(new TextCommand("Out Of Memory", x, y + 24, SMALL_FONT, Color.red, 0));
			} else if (ex.getMessage() != null) {
				contents.add(new TextCommand(ex.getMessage(), x, y + 24, SMALL_FONT, Color.red, 0));
			}
		}
        
		renderCache = new SoftReference(contents);
		return contents;
	}
	
	/**
	 * The interpreter receives the page top so it can flip PDF's upward y axis. Streams are
	 * resolved in stored order, with the watermark stream last.
	 */
	private Vector renderItems() throws PDFException {
		AnnotationContext ctx = new AnnotationContext(document.getLayerManager());
		OperatorInterpreter ci = new OperatorInterpreter((float) getPageTop(), resources, ctx);
		
		Vector<PdfObject> contents = new Vector<PdfObject>(contentStreams.size());
		for (int i = 0; i < contentStreams.size(); i++){				
			contents.addElement(PdfObject.resolve((PdfReference)contentStreams.get(i)));
		}
		
		if (demoStream != null)
			contents.addElement(demoStream);
		
		ci.interpret(contents, null);
		
		return ci.getCommands();
	}

	/**
	 * Returns an empty Vector when Annots is absent or PDF null. A PDFException on one entry is
	 * logged only when debugging is enabled, and the loop continues with the next entry.
	 */
	private Vector loadAnnotations() throws PDFException {
		Vector annots = new Vector();
        AcroFormImpl acro = document.getAcroFormInternal();
		PdfObject ao = PdfObject.resolve(pageDictionary.get("Annots"));
		
		if (ao == null || ao instanceof PdfNull) {
			return annots;
		}
		
		ArrayObject aArray = (ArrayObject)ao;
		PdfDictionary aDict;		
		
		//loop through, add annotation with dictionary.
		AnnotationContext ctx = new AnnotationContext(document.getLayerManager());
		Annotation newAnnot;
		for (int i = 0; i < aArray.size(); i++) {
		    try {
		        aDict = (PdfDictionary)PdfObject.resolve(aArray.getElement(i));
				newAnnot = AnnotUtil.createAnnotation(aDict, document.getCatalogWrapper(), getPageTop(), ctx);
				// When createAnnotation yields nothing, a Widget is looked up through the AcroForm
				// instead. Without an AcroForm, the entry is skipped.
				if (newAnnot != null) {
					annots.add(new AnnotationPair(newAnnot, aDict));
				}
				else if (acro != null){
					if (((PdfName)aDict.getObject("Subtype")).matches("Widget")) {
						//	search to see if the widget was registered in an AcroFormField
						Vector registered = acro.getRegisteredFields();
						Widget wid = null;
						int itr = 0;
						// The Annots entry must be an indirect reference here, because its object
						// number and generation are the key for finding the widget among the
						// registered fields.
						ObjectKey aref = ((PdfReference)aArray.getElement(i)).getKey();
						while (wid == null && itr < registered.size()) {
							wid = FormField2.findWidget((FormField2)registered.get(itr), aref.getObjectNumber(), aref.getGeneration());
							itr++;
						}
						if (wid == null) {
							// No registered field owns this widget, so a field is created from the
							// annotation's dictionary and its first widget is used.
							if (DebugFlags.isDebugEnabled()) System.out.println("Widget " + i + " not found in acroform field, Will create a Field and Widget from Annotation");
							FormField2 ff = acro.addField((PdfDictionary)PdfReference.resolve(acro.getDefaultResources()), (PdfReference)aArray.getElement(i), ctx, true, document.getCatalogWrapper());
							if (ff != null && ff.getWidgets().size() > 0) {
								wid = (Widget)ff.getWidgets().get(0);
							} else { if (DebugFlags.isDebugEnabled()) System.out.println("Couldn't create Widget " + i); }
						}
						if (wid != null) {
							// Normalizes the widget rectangle against the page top before it joins
							// the list.
							wid.normalizeRectangle(getPageTop());
							annots.add(new AnnotationPair(wid, aDict));
						}
					}
				}
			    
					else if (DebugFlags.isDebugEnabled()) System.out.println("Couldn't add annotation index " + i + " in PDFPage.getAnnotations ");
		    } catch (PDFException ex) {
		    	if (DebugFlags.isDebugEnabled()) {
		    		ex.printStackTrace();
		    	}
		    }
		}
		
		return annots;
	}	
	
	/**
	 * Loads annotations once and then returns a fresh Vector of the annotation objects only.
	 * Callers can reorder or clear it without touching the page's list, though the annotations
	 * themselves are shared.
	 */
	public Vector getAnnotations() throws PDFException {
		if (annotationList == null) {
			annotationList = loadAnnotations();
		}
		Vector annots = new Vector();
		for (int i = 0; i < annotationList.size(); i++) {
			annots.add(((AnnotationPair)annotationList.get(i)).getAnnotation());
		}
		return annots;
	}
	
	public Graphics2D createGraphics() throws PDFException {		
		return new PDFGraphics(this, getContentStream());		
	}
	
	/**
	 * initContents must run before the writer exists, so existing streams are marked before any
	 * new content follows them.
	 */
	protected PageContentWriter getContentStream() throws PDFException {
		initContents();
		
		if (contentStream == null) {
		    contentStream = new PageContentWriter();		    
		    contentStreams.add(contentStream.asReference());			    
		}  
		
		return contentStream;
	}
	
	/**
	 * Layer content goes into a separate FormXObjectPage the size of the media box. Its OC entry
	 * is the layer's content, and it is registered as a form in this page's resources; its name is
	 * then written into this page's content stream. The returned graphics draw into the form's own
	 * writer, and the layer must be a LayerImpl.
	 */
	public Graphics2D createGraphics(Layer pdfLayer) throws PDFException {
		//create a separate page object to draw the layer content
		PDFPage gfxPage = new FormXObjectPage(document, this, mediaBox);
		
		//set page's optional content
		gfxPage.getPageDictionary().put("OC", ((LayerImpl)pdfLayer).getContent());
		
		//add content reference 				
	    String g = resources.registerForm(pageDictionary, new PdfReference(gfxPage.getPageDictionary()));
	    getContentStream().addXObjectName(g);
		
		return new PDFGraphics(gfxPage, gfxPage.getContentStream());
	}
	
	
	
	/**
	 * The image object comes from the document and is registered in this page's resources. Width
	 * and Height are read back from its dictionary, and its target must be a JpegImage.
	 */
	private PdfEntry registerImage(Image image, ImageParam param) throws PDFException {   			
		PdfReference i = document.getImageObject(image, param);
		String g = resources.registerImage(pageDictionary, i);
		
		JpegImage img = (JpegImage) i.getTarget();
		PdfEntry p = new PdfEntry();
		p.name = g;
		p.width = PdfUtils.toInt(img.get("Width"));
		p.height = PdfUtils.toInt(img.get("Height"));
		p.reference = i;
		
		return p;
	}
	
	/**
	 * Returns null when the document supplies no font reference; drawText then falls back to
	 * filling glyph outlines.
	 */
	private String registerFont(Font f) throws PDFException {
		PdfReference i = document.useFont(f);
		
		if (i != null)
			return resources.registerFont(pageDictionary, i);
		else
			return null;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}

    /**
     * Renders at one pixel per page unit. For rotation 90 on a 612 by 792 page, the rotated corner
     * is (-792, 612), so the image is 792 by 612 and the offset is (0, -792). Annotations are
     * painted after the page content, with false passed to drawAnnotations.
     */
    public BufferedImage getImage() {
        // Find page dimensions
        int paperWidth = (int)getPaperWidth();
        int paperHeight = (int)getPaperHeight();
        
        int rotation = getPageRotation();
        double radians = Math.toRadians(rotation);
        Point offset = getRotationOffset(rotation, paperWidth, paperHeight);
        Point p = new Point(paperWidth, paperHeight);
        AffineTransform.getRotateInstance(radians).transform(p, p);
        
        // Make new image object
        int width = Math.abs(p.x);
        int height = Math.abs(p.y);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = image.createGraphics();
        g2D.fillRect(0, 0, width, height);
        g2D.rotate(radians);
        g2D.translate(offset.x, offset.y);

        paintPage(g2D);
        drawAnnotations(g2D, false);
 
        g2D.dispose();
        
        return image;
    }
    
	
    /**
     * scale is in dots per inch, relative to 72 units per inch; for example, 150 turns a 612 by
     * 792 page into 1275 by 1650 pixels. Unlike getImage(), errors recorded by PDFErrorHandling
     * during painting are raised as a PDFException.
     */
    public BufferedImage getImage(double scale) throws PDFException {
        // Find page dimensions
        int paperWidth = (int)(getPaperWidth() * (scale / 72));
        int paperHeight = (int)(getPaperHeight() * (scale / 72));
        
        int rotation = getPageRotation();
        double radians = Math.toRadians(rotation);
        Point offset = getRotationOffset(rotation, paperWidth, paperHeight);
        Point p = new Point(paperWidth, paperHeight);
        AffineTransform.getRotateInstance(radians).transform(p, p);
        
        // Make new image object
        int width = Math.abs(p.x);
        int height = Math.abs(p.y);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = image.createGraphics();
        g2D.fillRect(0, 0, width, height);
        g2D.rotate(radians);
        g2D.translate(offset.x, offset.y);
        g2D.scale(scale / 72, scale / 72);
        
        // Errors are cleared first, so the check afterwards reports only problems from this
        // render.
        PDFErrorHandling.clearErrors();
        paintPage(g2D);
        drawAnnotations(g2D, false);
 
        g2D.dispose();
        
    	PDFErrorHandling.checkForErrors_UsePDFException("Error getting image for page.");

        return image;
    }
    
	/**
	 * Smooth image reduction is switched on just for rendering, and the caller's setting is put
	 * back before encoding. The density written is the dpi truncated to an int.
	 */
	public void savePageAsJPEG(OutputStream out, double dpi, float quality) throws IOException, PDFException {
		
		boolean useSmoothing = PDFRenderHints.isImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
		BufferedImage img = getImage(dpi);
		PDFRenderHints.setImageSmoothReduction(useSmoothing);
		
		com.sun.image.codec.jpeg.JPEGImageEncoder encoder = com.sun.image.codec.jpeg.JPEGCodec.createJPEGEncoder(out);
		
		com.sun.image.codec.jpeg.JPEGEncodeParam param = com.sun.image.codec.jpeg.JPEGCodec.getDefaultJPEGEncodeParam(img);
		param.setDensityUnit(com.sun.image.codec.jpeg.JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
		param.setXDensity((int)dpi);
		param.setYDensity((int)dpi);
		param.setQuality(quality, true);		
		
		encoder.encode(img, param);
		out.flush();
		
	}
	
	public void savePageAsPNG(OutputStream out, double dpi) throws PDFException, IOException {		
		
		boolean useSmoothing = PDFRenderHints.isImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
		BufferedImage img = getImage(dpi);
		PDFRenderHints.setImageSmoothReduction(useSmoothing);
		
		PngWriter.write(out, img, dpi);	
	}
	
    /**
     * Unlike the JPEG and PNG savers, this restores the smoothing hint only after the TIFF has
     * been written.
     */
    public void savePageAsTIFF(OutputStream out, double dpi, String compressionScheme) throws IOException, PDFException {
		boolean useSmoothing = PDFRenderHints.isImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
        BufferedImage img = getImage(dpi);
        TiffUtil.writeImage(out, img, compressionScheme, dpi);
        PDFRenderHints.setImageSmoothReduction(useSmoothing);
    }

	/**
	 * Returns the translation that brings a rotated page back into positive coordinates. For 180
	 * degrees, (w,h) becomes (-w,-h), so the offset is (-w,-h). For 270 degrees, it becomes
	 * (h,-w), so only x is shifted, by -width.
	 */
	private Point getRotationOffset(int rotation, int width, int height) {
		AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(rotation));
		Point p = new Point(width, height);
		transform.transform(p, p);
		Point offset = new Point(0, 0);
		if (p.getX() < 0) {
			offset.y = -height;
		}
		if (p.getY() < 0) {
			offset.x = -width;
		}
		return offset;
	}

    public Rectangle2D getMediaBox() {
        return mediaBox;
    }

	/**
	 * The value is cast to float and widened back, so it carries only float precision.
	 */
	public double getPaperHeight() {
		return (float) mediaBox.getHeight();
	}

	public double getPaperWidth() {
		return (float) mediaBox.getWidth();
	}

	public double getDisplayWidth() {
		return cropBox.getWidth();
	}

	public double getDisplayHeight() {
		return cropBox.getHeight();
	}

	public double getDisplayX() {
		return cropBox.getX();
	}

	/**
	 * Gives the distance from the media-box top down to the crop-box top in downward y. For
	 * example, media 0,0,612,792 with crop 36,36,540,720 gives 792 - 756 = 36.
	 */
	public double getDisplayY() {
		return (mediaBox.getHeight() + mediaBox.getY()) - (cropBox.getY() + cropBox.getHeight());
	}

	/**
	 * The top edge of the media box in PDF space; it is used wherever PDF's upward y is converted
	 * to downward y.
	 */
	double getPageTop() {
        return mediaBox.getHeight() + mediaBox.getY();
    }
    

    public int getPageRotation() {
        return rotation;
    }
    

	/**
	 * Always writes Contents as an array, even for one stream, with the watermark stream appended
	 * last. With no streams and no watermark, the entry is removed.
	 */
	void updateContents() {	
	    if (contentStreams.size() > 0 || demoStream != null){
	        ArrayObject contents = new ArrayObject();        
	        for (int i = 0; i < contentStreams.size(); i++){
	            contents.addElement((PdfReference)contentStreams.get(i));
	        }
	        
	        if (demoStream != null) {
	        	contents.addElement(demoStream.asReference());
	        }
	        
	        pageDictionary.put("Contents", contents);        
	    } else { //content null
	    	pageDictionary.remove("Contents");
	    }
	}
    

	PdfDictionary getPageDictionary() {	
		return pageDictionary;
	}	
	
	void saveResources() throws PDFException {	    
	    resources.getOrCreateResources(pageDictionary, true);
	}

	public PDFDocument getDocument() {
		return document;
	}
	
	/**
	 * If annotations were never loaded, nothing is written, and the original annotation
	 * dictionaries stay as they are. Otherwise, each annotation is written into its own
	 * dictionary.
	 */
	void updateAnnotationObjects(PdfDictionary resources) throws PDFException {
		if (annotationList == null) return;
		
		AnnotationPair ai;
		for (int i = 0; i < annotationList.size(); i++) {
		    ai = (AnnotationPair)annotationList.get(i);
			AnnotationWriter.writeAnnotation(ai.getAnnotation(), ai.getContext(), getPageTop(), resources, document);
		}
	}	
	
	/**
	 * Drops the render cache and fires a document event with code 1 for this page's index.
	 */
	public void invalidate() {
		renderCache = new SoftReference(null);
		document.fireDocumentEvent(new DocumentEvent(document, 1, document.indexOfPage(this)));
	}
	
	public void addAnnotation(Annotation annot) throws PDFException {
		addAnnotationInternal(annot, null, true);
	}

	/**
	 * Creates an AcroForm if the document has none. The new field's dictionary is used directly as
	 * the Annots entry for its first widget, so no separate widget dictionary is built.
	 */
	public SignatureField addSignatureField(String name, Rectangle2D rect) throws PDFException {		
		AcroFormImpl acro = (AcroFormImpl) document.getAcroForm();
		if (acro == null) {
			acro = document.createAcroForm();
		}		
		FormFieldBase sf = FormFieldBase.createSignatureField(acro, null, name, rect, pageDictionary, getPageTop());
		acro.registerField(sf);
		WidgetSignature w = (WidgetSignature) sf.getWidgets().get(0);
		w.setRectangle(rect);
		addAnnotationInternal(w, sf.getDictionary(), true);
		return sf;
	}
	
	
	/**
	 * Throws when permissions exist, no owner password was entered, and annotation changes are not
	 * allowed. getAnnotations runs first so that annotationList is non-null before the append.
	 */
	void addAnnotationInternal(Annotation annot, PdfDictionary dict, boolean notify) throws PDFException {
        PDFPermissions permissions = document.getPermissions();
        if (permissions != null) {
            if (!permissions.ownerPasswordEntered() && !permissions.isModifyAnnotsAllowed()) {
                throw new PDFPermissionException(Messages.bundle.getString("Nopermissiontomodifyannotations")); //$NON-NLS-1$
            }
        }
        
        getAnnotations();
	
		ArrayObject aArray = (ArrayObject)PdfObject.resolve(pageDictionary.get("Annots"));
		if (aArray == null) {
			aArray = new ArrayObject();
			pageDictionary.put("Annots", aArray);
		}
        
		// When no dictionary is supplied, AnnotationWriter builds one from the annotation for this
		// page.
		if (dict == null) {
			dict = AnnotationWriter.createDictionary(annot, pageDictionary);
		}
		
		aArray.addElement(new PdfReference(dict));
		annotationList.add(new AnnotationPair(annot, dict));
		
		if (notify) {
			document.fireDocumentEvent(new DocumentEvent(document, 8, getPageIndex(), annot));
		}
			
	}
	
	public int getPageIndex() {
		return document.indexOfPage(this);
	}
	
	/**
	 * Matches by identity, not equals. The Annots entry, the list entry and any popup's Annots
	 * entry are removed, and an unknown annotation raises a PDFException.
	 */
	public void removeAnnotation(Annotation annot) throws PDFException {
		AnnotationPair ai;
		
		getAnnotations();
		
		for (int i = 0; i < annotationList.size(); i++) {
			ai = (AnnotationPair)annotationList.get(i);
			if (ai.getAnnotation() == annot) {
				removeAnnotationDict(ai);							
				annotationList.remove(i);
				if (ai.getAnnotation().getPopup() != null) {
					removeAnnotationFromDict((PdfDictionary) PdfObject.resolve(ai.getContext().get("Popup")));
				}
				document.fireDocumentEvent(new DocumentEvent(document, 10, getPageIndex(), annot));
				return;
			}
		}
			
		throw new PDFException("Invalid annotation reference");
	}
	
	/**
	 * Entries are matched by the popup dictionary they point to. A popup that came in with an
	 * imported annotation is not in Annots, and nothing is removed.
	 */
	private void removeAnnotationFromDict(PdfDictionary popup) throws PDFException {
        
        // Remove from the annotations dictionary
        ArrayObject aArray = (ArrayObject)PdfObject.resolve(pageDictionary.get("Annots"));
        if (aArray == null) throw new PDFException("Inconsistent annotation state.");
        
        PdfObject dO;
        for (int i = 0; i < aArray.size(); i++) {
            dO = aArray.getElement(i);            
            if (dO instanceof PdfReference) {
            	// Entries that are not references are skipped, so a popup embedded directly in the
            	// array is never matched.
            	if (PdfObject.resolve(dO) == popup) {
            		aArray.removeElementAt(i);
            		return;
            	}
            }
        }
	}
	
	/**
	 * Removes only the first Annots entry whose resolved dictionary is the pair's dictionary
	 * itself. Each entry must resolve to a PdfDictionary, and a missing Annots array or no match
	 * throws.
	 */
	private void removeAnnotationDict(AnnotationPair ai) throws PDFException {

		//remove from the annotations dictionary
		ArrayObject aArray = (ArrayObject)PdfObject.resolve(pageDictionary.get("Annots"));
		if (aArray == null) throw new PDFException("Inconsistent annotation state.");
		
		PdfDictionary dict;
		for (int i = 0; i < aArray.size(); i++) {
			dict = (PdfDictionary)PdfObject.resolve(aArray.getElement(i));
			
			if (dict == ai.getContext()) { //we match!
				aArray.removeElementAt(i);
				return;
			}
		}
		
		throw new PDFException("Inconsistent annotation state.");		
	}
	
	/**
	 * Passing 0 for the size makes the image draw at its own pixel width and height.
	 */
	public void drawImage(Image img, int x, int y, Color bgColor, AffineTransform at, ImageParam param) throws PDFException {		
		drawImage(img, x, y, 0, 0, bgColor, at, param);		
	}
	
	/**
	 * A width or height of zero or less means the image's own size. The optional background fills
	 * the same rectangle before the image is drawn.
	 */
	public void drawImage(Image img, int x, int y, int width, int height, Color bgColor, AffineTransform at, ImageParam param) throws PDFException {
		PdfEntry p = registerImage(img, param);
		
		if (width <= 0)
			width = p.width;
		if (height <= 0)
			height = p.height;
		
		PageContentWriter d = getContentStream();
		d.writeString("q\n");
			
		if (bgColor != null)
			fillShape(new Rectangle2D.Double(x, y, width, height), bgColor, 0, 0, at);
		
		//draw image
		
		AffineTransform pageTransform2 = new AffineTransform(getPageTransform());
		if (at != null)
			pageTransform2.concatenate(at);
		pageTransform2.translate(x, y);
		
		// Maps PDF's unit image square so the image's top edge lies at y in downward coordinates.
		// For x 10, y 20, width 100, height 50, corner (0,0) goes to (10,70) and (1,1) goes to
		// (110,20), before the page transform is applied.
		pageTransform2.translate(0, height);
		pageTransform2.scale(width, -height);
		d.writeTransform(pageTransform2, " cm");
				
		// q and Q keep the cm matrix from affecting later content.
		d.writeString("/" + p.name + " Do\nQ\n");		
		
		invalidate();
	}

	/**
	 * Loads the file as a new image object on each call and registers it directly, not through the
	 * document's image lookup. It is drawn at its own pixel size with the same flipped mapping as
	 * drawImage.
	 */
	public void addJPEGImage(File jpgLocation, int x, int y, AffineTransform at) throws PDFException, IOException {
		JpegImage jpg = JpegImage.load(jpgLocation);
		String g = resources.registerImage(pageDictionary, new PdfReference(jpg));
		
		
		PageContentWriter d = getContentStream();
		d.writeString("q\n");
			
		//draw image
		
		AffineTransform pageTransform2 = new AffineTransform(getPageTransform());
		if (at != null)
			pageTransform2.concatenate(at);
		pageTransform2.translate(x, y);
		
		pageTransform2.translate(0, jpg.getImageHeight());
		pageTransform2.scale(jpg.getImageWidth(), -jpg.getImageHeight());
		d.writeTransform(pageTransform2, " cm");
		
		d.writeString("/" + g + " Do\nQ\n");		
		
		invalidate();
	}
	
	/**
	 * The path is transformed into PDF space by the page transform and the optional transform
	 * before it is written. A PDFException is rethrown as a RuntimeException that carries only its
	 * message.
	 */
	public void fillShape(Shape shape, Paint paint, double startmpx, double startmpy, AffineTransform at) {
		try{
		PageContentWriter f = getContentStream();
		f.setFillPaint(paint, this);		
		AffineTransform pageTransform2 = new AffineTransform(getPageTransform());
		if (at != null)
			pageTransform2.concatenate(at);
		f.writePath(shape.getPathIterator(pageTransform2), startmpx, startmpy, "f");	
		invalidate();
		} catch (PDFException pe){
			throw new RuntimeException(pe.getMessage());
			
		}
	}
	
	/**
	 * Paints every non-widget annotation that is printable, or every one when includeNonPrintable
	 * is set, into the page content at its rectangle. deleteAnnotations then removes all
	 * non-widget, non-link annotations, so links are painted and also kept.
	 */
	public void flattenAnnotations(boolean includeNonPrintable) throws PDFException {
		
		getAnnotations(); //trigger getAnnotations if neccessary
		if (annotationList == null) return;
		
		AnnotationPair ai;		
		Graphics2D g = createGraphics();
		
		// Shifts the graphics by the display origin so that annotation rectangles measured from
		// the crop box land on the right page position.
		g.translate(-getDisplayX(), -getDisplayY());
		
		for (int i = 0; i < annotationList.size(); i++) {
			ai = (AnnotationPair)annotationList.get(i);
			Annotation ann = ai.getAnnotation();
			
			if (!(ann instanceof Widget) && (ann.isPrintable() || includeNonPrintable)) {
				Rectangle2D annotRect = ann.getRectangle();
				g.translate(annotRect.getX(), annotRect.getY());
				ann.paint(g, false);
				g.translate(-annotRect.getX(), -annotRect.getY());
			}
		}
		
		//remove annotations
		deleteAnnotations();
	}

	/**
	 * Removes every annotation that is neither a Widget nor a Link, together with its Annots entry
	 * and any popup entry. i is stepped back after each removal so the element that moves into
	 * slot i is not skipped.
	 */
	public void deleteAnnotations() throws PDFException {
		AnnotationPair ai;	
		
		getAnnotations();
		int count = 0;
		for (int i = 0; i < annotationList.size(); i++) {
			ai = (AnnotationPair)annotationList.get(i);
			Annotation a = ai.getAnnotation();
			
			if (!(a instanceof Widget) && !(a instanceof Link)) {
				removeAnnotationDict(ai);		
				annotationList.remove(i);
				if (ai.getAnnotation().getPopup() != null) {
					removeAnnotationFromDict((PdfDictionary) PdfObject.resolve(ai.getContext().get("Popup")));
				}
				i--;
				count++;
			}
		}
		
		// The event with code 9 fires only when something was removed. The cache is cleared
		// directly, so the code-1 event from invalidate is not sent.
		if(count > 0) {
			renderCache = new SoftReference(null);
			document.fireDocumentEvent(new DocumentEvent(document, 9, document.indexOfPage(this)));
		}
	}

	/**
	 * Copies each chosen widget's normal appearance stream into the page content and merges its
	 * resources into the page's. Afterwards every Widget is removed from Annots and the list,
	 * including push buttons and non-printable widgets that were not painted.
	 */
	void flattenWidgets(boolean includePushbutons, boolean includeNonPrintable) throws PDFException {
		
		getAnnotations(); //trigger getAnnotations if neccessary
		if (annotationList == null) return;
		
		//merge resources		
		AnnotationPair ai;
		Annotation a;
		StreamObject apStream;				
		PageContentWriter d = getContentStream();
		// Sets a black fill before the appended appearance content.
		d.writeString("\n0 g\n");
		for (int i = 0; i < annotationList.size(); i++) {
			ai = (AnnotationPair)annotationList.get(i);
			a = ai.getAnnotation();
			
			if (a instanceof Widget) {				
				Widget w = (Widget)a;
				if (!(w instanceof WidgetPushButton) || includePushbutons) {
					if (w.isPrintable() || includeNonPrintable) {
                        //resources are in the page dictionary
                        //content stream needs to have ap appended, clip box set, and then translated to position
                        
                        apStream = w.getNormalStream();                        
                        if (apStream != null) {              

						    // Balances the stream's graphics state first, so its q and Q pair up
						    // inside the wrapper written below.
						    apStream.balanceGraphicsState();
							
							PdfObject p = PdfUtils.mergeObjects(pageDictionary.get("Resources"), apStream.get("Resources"));
							
							//set merged dictionary
							pageDictionary.put("Resources", p);
							
							d.writeString("\nq\n");							
							
							//build matrix
							Rectangle2D wRect = w.getRectangle();
							AffineTransform xform = new AffineTransform(getPageTransform());
							// Moves the appearance origin to the widget's lower-left corner in
							// downward display coordinates, and flips y so the stream's upward y
							// draws upward.
							xform.translate(wRect.getX(), wRect.getY() + wRect.getHeight());
							xform.translate(-getDisplayX(), -getDisplayY());
							xform.scale(1, -1);
                            d.writeTransform(xform, " cm");							
							
							//write content
							d.writeBytes(apStream.getDecodedBytes());

							d.writeString("\nQ\n");
						}
					}
				}
			}
		}
				
		//now that we've merged the resources,
		//delete the widget contents and annotations
		if (resources != null) {			
			// Rebuilds resources from the merged dictionary under the same parent, so later
			// rendering sees the merged fonts and XObjects.
			PdfDictionary p = (PdfDictionary)PdfObject.resolve(pageDictionary.get("Resources"));
			PageResources newResources = resources.getParent();
			resources = new PageResources(newResources, (PdfDictionary)PdfObject.resolve(p));
		}
		
		for (int i = 0; i < annotationList.size(); i++) {
			ai = (AnnotationPair)annotationList.get(i);
			
			a = ai.getAnnotation();
			
			if (a instanceof Widget) {
				// The Annots entry is found by its dictionary, not by its position in the list.
				removeAnnotationDict(ai);
				
				annotationList.remove(i);			
				i--;
			}
		}
		renderCache = new SoftReference(null);
		document.fireDocumentEvent(new DocumentEvent(document, 6, document.indexOfPage(this)));
	}
		
	/**
	 * Works the same way as fillShape but strokes the path with the S operator.
	 */
	public void strokeShape(Shape shape, Paint paint, double startmpx, double startmpy, AffineTransform at) {
		try {
		PageContentWriter f = getContentStream();
		f.setStrokePaint(paint, this);		
		AffineTransform pageTransform2 = new AffineTransform(getPageTransform());
		if (at != null)
			pageTransform2.concatenate(at);
		f.writePath(shape.getPathIterator(pageTransform2), startmpx, startmpy, "S");
		invalidate();
		} catch (PDFException pe){
			throw new RuntimeException(pe.getMessage());
			
		}
	}
	
	/**
	 * With a registered font, writes a BT/ET text object whose matrix is the page transform, then
	 * the optional transform, the position, the font's own transform and a y flip for PDF text
	 * space. Without one, the glyph outlines are filled instead.
	 */
	public void drawText(String text, Font font, Paint paint, double x, double y, AffineTransform at) throws PDFException {		
		PageContentWriter f = getContentStream();		
				
		//register font and convert text to glyphs.
		String F = registerFont(font);
		
		if (F == null) {
			GlyphVector gv = font.createGlyphVector(new FontRenderContext(at, true, true), text);
			Shape glyphs = gv.getOutline((float)x, (float)y);
			fillShape(glyphs, paint, 0.0, 0.0, at);
		} else {
			f.applyPaint(paint, this);
			
			f.writeString("BT\n");	
			
			AffineTransform pageTransform2 = new AffineTransform(getPageTransform());
			if (at != null)
				pageTransform2.concatenate(at);		
				
			//position:
			pageTransform2.translate(x, y);
			pageTransform2.concatenate(font.getTransform());
			
			//flip
			pageTransform2.scale(1, -1);
			
			f.writeTransform(pageTransform2, " Tm");
			
			f.writeString("/" + F + " ");
			f.writeDouble(font.getSize2D());
			f.writeString(" Tf\n");
			
			// Symbol and ZapfDingbats, compared case-insensitively, are written using mode 1 of
			// encodeString. All other fonts are encoded with mode 0 and then converted to
			// WinAnsiEncoding bytes.
			if (!"ZapfDingbats".equalsIgnoreCase(font.getName()) && !"Symbol".equalsIgnoreCase(font.getName())) {
				// Non symbolic font, use win encoding
				String escaped = DateUtil.encodeString(text, 0);
				f.writeBytes(FontEncoding.getEncoding("WinAnsiEncoding").encode(escaped, false));
			} else {
				// Symbolic font
				f.writeString(DateUtil.encodeString(text, 1));
			}
			f.writeString(" Tj\n");

			f.writeString("ET\n");
		}
		invalidate();
	}

	public Rectangle2D getBleedBox() {
		return bleedBox;
	}

	public Rectangle2D getTrimBox() {
		return trimBox;
	}

	/**
	 * Works only on annotations already loaded; if getAnnotations has never run, nothing is
	 * appended. Each exported copy has P replaced by the page index, and its popup's Parent is
	 * pointed at the copy.
	 */
	public void writeAnnotsAsFDF(ArrayObject annots, int pageidx) {
		AnnotationPair b;
		if (annotationList != null) {
			for(int i = 0; i < annotationList.size(); i++) {
				b = (AnnotationPair) annotationList.get(i);
				Annotation a = b.getAnnotation();
				if (!(a instanceof Link) && !(a instanceof Widget)) {
					PdfDictionary fd = AnnotationWriter.copyForExport(b.getContext());
                    fd.remove("P");
                    fd.put("Page", new NumberObject(pageidx));
                    PdfDictionary popDic = (PdfDictionary) PdfObject.resolve(fd.get("Popup"));
                    if (popDic != null) {
                        popDic.put("Parent", new PdfReference(fd));
                    }
					annots.addElement(new PdfReference(fd));
				}
			}
		}
		
	}
	
	/**
	 * Like writeAnnotsAsFDF, this writes nothing unless annotations are loaded, and it skips links
	 * and widgets.
	 */
	public void writeAnnotsAsXFDF(XMLElement fields, Integer pageidx) throws PDFException {
		AnnotationPair b;
		if (annotationList != null) {
			for(int i = 0; i < annotationList.size(); i++) {
				b = (AnnotationPair) annotationList.get(i);
				if (b != null) {
					Annotation a = b.getAnnotation();
					if (!(a instanceof Link) && !(a instanceof Widget)) {
						AnnotUtil.writeXFDF(a, b.getContext(), fields, pageidx, getPageTop());
					}
				}
			}
		}
		
	}
	/**
	 * Reuses a pattern whose gradient equals the given one. Otherwise a new one is registered,
	 * renamed to its resource name and remembered, and the returned name is always that resource
	 * name.
	 */
	public String useGradientPaint(GradientPaint paint) throws PDFException {
        GradientShadingPattern gpobj =null;
		if(gradientPaints != null) {
			for(int i = 0;i < gradientPaints.size(); i++) {
				GradientShadingPattern s = (GradientShadingPattern)gradientPaints.get(i);
				if(GradientShadingPattern.equalPaints(paint, s.getPaint())){
					gpobj = s;
					break;
				}
			}			
		} else {
			gradientPaints = new Vector();
		}		
		if (gpobj == null) {
			gpobj = new GradientShadingPattern("GP", paint, getPageTop());
			gradientPaints.add(gpobj);		
			String pr=resources.registerPattern(pageDictionary, new PdfReference(gpobj));
			gpobj.setName(pr);			
		}	
		return  gpobj.getName();
	}

	/**
	 * Registers the document's ExtGState for the two alphas and makes sure the page has a
	 * transparency Group in DeviceRGB. An existing Group has its S and CS overwritten, and it must
	 * be a dictionary.
	 */
	public String useGState(double strokeAlpha, double fillAlpha) throws PDFException {
		PdfReference res = document.getExtGStateObject(strokeAlpha, fillAlpha);
		String g = resources.registerExtGState(pageDictionary, res);
		PdfObject ret = PdfObject.resolve(pageDictionary.get("Group"));
		if(ret != null) {
			PdfDictionary cdic = (PdfDictionary)ret;
			cdic.put("S", new PdfName("Transparency"));
			cdic.put("CS", new PdfName("DeviceRGB"));
		} else {
			PdfDictionary cdic = new PdfDictionary();
			cdic.put("Type", new PdfName("Group"));
			cdic.put("S", new PdfName("Transparency"));
			cdic.put("CS", new PdfName("DeviceRGB")); 
			pageDictionary.put("Group", cdic);
		}
		return g;
	}

	public void setDocument(PDFDocument document) {
		this.document = document;
	}
	
	/**
	 * Null resets the graphics state and forgets the clip. An area equal to the last one writes
	 * nothing. An empty area becomes a zero-size rectangle that clips everything away. Any other
	 * area is written as a clip path in PDF space.
	 */
	public void setClip(Area clipArea) throws PDFException {		
		PageContentWriter f = getContentStream();		
	
		if (clipArea == null) {
			f.resetGraphicsState();
			f.clip = null;
			return;	
		} else if (clipArea.equals(f.clip))
			return;
			
		f.resetGraphicsState();
		
		if (clipArea.isEmpty())
			f.writeString("0 0 0 0 re\nW n\n");
		else
			f.writePath(clipArea.getPathIterator(getPageTransform()), 0, 0, "W n");
		
		f.clip = clipArea;
	}
	
	/**
	 * With no rotation, maps downward display coordinates measured from the crop box's top-left
	 * into PDF space: (x,y) goes to (cropX + x, cropY + cropH - y). For example, on a 0,0,612,792
	 * crop, (10,20) becomes (10,772).
	 */
	private AffineTransform getPageTransform() {
		if (pageTransform == null) {
			pageTransform = new AffineTransform(1, 0, 0, -1, cropBox.getX(), cropBox.getY() + cropBox.getHeight());
			
			if (rotation != 0) {
				pageTransform.rotate(Math.toRadians(-rotation));				
				
				// Negative components of the rotated crop size are translated away so the content
				// stays inside the crop box. For rotation 90 on 612 by 792, p is (-792, 612), so
				// only the x shift of -792 applies.
				Point2D p = new Point2D.Double(cropBox.getWidth(), cropBox.getHeight());
				AffineTransform.getRotateInstance(Math.toRadians(rotation)).transform(p, p);
				if (p.getX() < 0) {
				    pageTransform.translate(p.getX(), 0);
				}
				if (p.getY() < 0) {
				    pageTransform.translate(0, p.getY());
				}
			}
		}
		
		return pageTransform;
	}	
}
