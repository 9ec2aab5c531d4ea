/*
 * Builds a PDF page the size of a JPEG in points (inches times 72), registers the image as a page
 * resource and writes a content stream that draws it. The drawing is wrapped in q and Q so its
 * transform stays inside the stream.
 */
package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfProcess.PDFPage;

import java.awt.geom.AffineTransform;

/**
 * A page sized to fit a single JPEG image, with the image drawn on it.
 */
public class JpegPage extends PDFPage {
	public JpegPage(PDFDocument doc, JpegImage jpeg, PdfReference pages)
			throws PDFException {
		super(doc, jpeg.getWidthInInches() * 72.0,
				jpeg.getHeightInInches() * 72.0, pages);

		String name = resources.registerImage(pageDictionary, new PdfReference(jpeg));

		PageContentWriter out = getContentStream();

		out.writeString("q\n");

		double shrink_width = 72.0 / jpeg.getXResolution();
		double shrink_height = 72.0 / jpeg.getYResolution();

		// Flips y so the origin sits at the top of the media box, then scales by 72 over the
		// resolution; a 300 dpi image gets 0.24 points per pixel.
		AffineTransform shrink = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0,
				getMediaBox().getHeight());
		shrink.scale(shrink_width, shrink_height);

		// Maps the image's unit square to its pixel size with a second y flip, which undoes the
		// first so the image stands upright.
		AffineTransform cm = new AffineTransform(jpeg.getPixelWidth(), 0.0f, 0.0f, -jpeg
				.getPixelHeight(), 0.0f, jpeg.getPixelHeight());
		shrink.concatenate(cm);

		out.writeTransform(shrink, " cm");
		out.writeString("/" + name + " Do\n" + "Q\n");
	}
}
