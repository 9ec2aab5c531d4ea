/*
 * Creates renderers for form streams: createForm passes the form, context, graphics state and
 * parent resources straight to a new AppearanceRenderer.
 */
package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.StreamObject;

/**
 * Builds the renderers of form XObjects.
 */
public class FormFactory {
	public AppearanceRenderer createForm(StreamObject form, AnnotationContext ctx, GraphicsState state, PageResources parentResources) throws PDFException {
		return new AppearanceRenderer(form, ctx, state, parentResources);
	}
}
