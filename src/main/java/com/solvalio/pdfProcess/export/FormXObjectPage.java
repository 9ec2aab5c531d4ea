/*
 * Turns a rectangle into a page whose dictionary is a Form XObject. The constructor sizes a page
 * to the box, wraps its dictionary in a PageContentWriter, and adds the form entries and BBox.
 * invalidate forwards to the page the form came from.
 */
package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfProcess.PDFPage;

import java.awt.geom.Rectangle2D;

public class FormXObjectPage extends PDFPage {
	private PDFPage parentPage;
	
	public FormXObjectPage(PDFDocument document, PDFPage parentPage, Rectangle2D box) throws PDFException {
		// The superclass gets only the size; mediaBox then takes the whole box, so its x and y
		// origin are kept.
		super(document, box.getWidth(), box.getHeight(), null);
		this.parentPage = parentPage;
		mediaBox = box;
		
		// getContentStream casts pageDictionary back to PageContentWriter, so this wrapping must
		// stay for that cast to succeed.
		pageDictionary = new PageContentWriter(pageDictionary);
		
		pageDictionary.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		pageDictionary.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		pageDictionary.put("FormType", new NumberObject(1)); //$NON-NLS-1$
		
		ArrayObject bbox = new ArrayObject();
		// Each value is cast to int, so fractions are dropped: a box at 10.7 with width 99.9
		// becomes 10 and 110. The array holds the lower-left and upper-right corners.
		bbox.addElement(new NumberObject((int)box.getX()));
		bbox.addElement(new NumberObject((int)box.getY()));
		bbox.addElement(new NumberObject((int)box.getMaxX()));
		bbox.addElement(new NumberObject((int)box.getMaxY()));
		
		pageDictionary.put("BBox", bbox); //$NON-NLS-1$
	}

	public PdfDictionary getPageDictionary2() {
		return pageDictionary;
	}

	protected PageContentWriter getContentStream() throws PDFException {
		return (PageContentWriter)pageDictionary;
	}
	
	/**
	 * With no parent page the call does nothing.
	 */
	public void invalidate() {
		if (parentPage != null)
			parentPage.invalidate();
	}
	
}
