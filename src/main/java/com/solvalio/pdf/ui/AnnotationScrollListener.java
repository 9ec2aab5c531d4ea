package com.solvalio.pdf.ui;

import com.solvalio.pdf.annotations.Annotation;

/**
 * Told when the user picks an annotation in the comments view.
 */
public interface AnnotationScrollListener {
	/**
	 * @param pageNumber the page of the annotation, from 1
	 */
	public void scrollToAnnotation(Annotation annotation, int pageNumber);
}
