package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.objects.PdfReference;

/**
 * Holds the resource name, the pixel width and height, and the reference of an image.
 */
public class PdfEntry {
	/**
	 * Holds a name, a width and height, and a reference, with no checks on any of
	 * them.
	 */
	public PdfReference reference;
	public String name;
	public int width;
	public int height;

}
