/*
 * Keeps an annotation together with a dictionary given at construction. Both are stored as passed
 * and returned unchanged by the getters, and no setters exist.
 */
package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * Pairs an Annotation with a PdfDictionary.
 */

public class AnnotationPair
{
	private Annotation annotation;
	private PdfDictionary context;

	public AnnotationPair( Annotation annotation, PdfDictionary context )
	{
		this.annotation = annotation;
		this.context = context;
	}

	public Annotation getAnnotation()
	{
		return annotation;
	}

	public PdfDictionary getContext()
	{
		return context;
	}
}
