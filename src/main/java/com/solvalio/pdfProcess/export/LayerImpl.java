/*
 * Extends Layer with a reference wrapping the given dictionary, made once in the constructor and
 * returned by getContent.
 */
package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;

public class LayerImpl extends Layer {
	private PdfReference content;

	public LayerImpl(PdfDictionary oc, String name, int initState) {
		super(name, initState);
		content = new PdfReference(oc);
	}

	public PdfReference getContent() {
		return content;
	}
}
