/*
 * Bundles one instance of each content factory, created with the context, together with a layer
 * manager that is either passed in or made new. Anything holding the same context therefore gets
 * the same factories and the same layers back.
 */
package com.solvalio.pdfViewer.content;

import com.solvalio.pdfViewer.colorspace.ColorSpaceFactory;
import com.solvalio.pdfViewer.font.FontFactory;
import com.solvalio.pdfViewer.functions.FunctionFactory;
import com.solvalio.pdfViewer.image.ImageFactory;
import com.solvalio.pdfViewer.paint.PatternPaintFactory;

/**
 * What interpreting content needs beyond the resources: the factories for colour spaces, fonts,
 * images, patterns, functions and form XObjects, and the document's layers.
 */
public class AnnotationContext {
	/**
	 * The factories are created once and never replaced, so each getter returns the same instance
	 * on every call.
	 */
	private ColorSpaceFactory colorSpaceFactory = new ColorSpaceFactory();
	private FontFactory fontFactory = new FontFactory();
	private ImageFactory imageFactory = new ImageFactory();
	private PatternPaintFactory patternFactory = new PatternPaintFactory();
	private FunctionFactory functionFactory = new FunctionFactory();
	private FormFactory formFactory = new FormFactory();
	private LayerManager layerRegistry;

	public AnnotationContext() {
		// A context built without layers still gets its own new LayerManager.
		this(new LayerManager());
	}

	public AnnotationContext(LayerManager layers) {
		// The caller's manager is kept by reference, so its layers are shared with the caller.
		layerRegistry = layers;
	}

	public ColorSpaceFactory getColorSpaceFactory() {
		return colorSpaceFactory;
	}

	public FontFactory getFontFactory() {
		return fontFactory;
	}

	public ImageFactory getImageFactory() {
		return imageFactory;
	}

	public PatternPaintFactory getPatternFactory() {
		return patternFactory;
	}

	public FunctionFactory getFunctionFactory() {
		return functionFactory;
	}

	public FormFactory getFormFactory() {
		return formFactory;
	}

	public LayerManager getLayerRegistry() {
		return layerRegistry;
	}
}
