package com.solvalio.pdf.objects;

import com.solvalio.pdf.ui.PdfCrossRefWriter;

/**
 * What a parser returns when its input has no more objects.
 */
public class EndMarker extends PdfObject {

	/**
	 * Writes nothing, so an end marker adds no bytes to the output.
	 */
	public void writeTo(PdfCrossRefWriter relocator, int objNum, int genNum) {
	}
}
