/*
 * Wraps a PDF shading pattern as a Java Paint. The constructor resolves the pattern's Shading
 * dictionary and optional Matrix. createShadingPaint then resolves the colour space through the
 * context's factory and builds the delegate: an AxialShadingPaint for ShadingType 2, or a fixed
 * red-to-green cyclic GradientPaint for any other type. fillShape rasterizes axial shadings
 * through the delegate with the pattern matrix and fills other shapes with g's current paint.
 * createContext forwards to the delegate.
 */
package com.solvalio.pdfViewer.paint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.ColorSpaceFactory;
import com.solvalio.pdfViewer.content.AnnotationContext;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class ShadingPaint implements Paint {
	private Paint delegate;
	/**
	 * Stays the identity when the pattern has no Matrix; only AxialShadingPaint.fillShape applies
	 * it.
	 */
	private AffineTransform matrix = new AffineTransform();
	
	protected static final String SHADING_TYPE_KEY = "ShadingType";
	protected static final int SHADING_FUNCTION = 1;
	protected static final int SHADING_AXIAL = 2;
	protected static final int SHADING_RADIAL = 3;
	protected static final int SHADING_FREE_FORM_TRIANGLE = 4;
	protected static final int SHADING_LATTICE_TRIANGLE = 5;
	protected static final int SHADING_COONS_PATCH = 6;
	protected static final int SHADING_TENSOR_PATCH = 7;
	
	protected static final String COLOR_SPACE_KEY = "ColorSpace";
	private static final String BACKGROUND_KEY = "Background";

	public ShadingPaint(PdfDictionary dict, AnnotationContext parentResources, float pageHeight) throws PDFException {
		
		PdfDictionary shading = (PdfDictionary)PdfObject.resolve(dict.get("Shading"));
		
		// The pattern Matrix maps the shading space to the default page space, whose y is flipped
		// against the page height.
		ArrayObject m = (ArrayObject)PdfObject.resolve(dict.get(PatternPaintFactory.MATRIX_KEY));
		// AffineTransform takes the six numbers as m00, m10, m01, m11, m02, m12, which matches the
		// PDF order a b c d e f.
		if (m != null)
			matrix = new AffineTransform(ColorSpaceFactory.toDoubleArray(m, 6, 0));
		delegate = createShadingPaint(shading, parentResources, pageHeight);
	}
	
	/**
	 * Static, so a shading can be built without a pattern; height is passed on to
	 * AxialShadingPaint to flip y into Java space.
	 */
	public static Paint createShadingPaint(PdfDictionary shadingDict, AnnotationContext parentResources, double height) throws PDFException {
		int shadingType = PdfUtils.toInt(shadingDict.get(SHADING_TYPE_KEY));
		
		// extract the color space
		PdfObject colorSpaceObj = PdfObject.resolve(shadingDict.get(COLOR_SPACE_KEY));
		
		ColorSpace colorSpace = parentResources.getColorSpaceFactory().getColorSpace(colorSpaceObj, null, parentResources);
		
		ArrayObject background = (ArrayObject)shadingDict.get(BACKGROUND_KEY);	
		
		if(background != null){
			float[] color = new float[background.size()];
			for (int i = 0; i < background.size(); i++) 
				color[i] = PdfUtils.toFloat(background.getElement(i));
		}
		
		// Axial is the only type built from the dictionary; every other ShadingType falls through
		// to the placeholder gradient.
		if(shadingType == SHADING_AXIAL){
			return new AxialShadingPaint(shadingDict, parentResources,colorSpace, height);
		}		
		// only axial shadings are rendered; other types get a placeholder gradient
		return new GradientPaint(0 , 0, Color.red, 100, 100, Color.green, true);
	}

	/**
	 * Fills the shape (in flipped page space) with the shading; an axial shading paints only
	 * through AxialShadingPaint.fillShape.
	 */
	public void fillShape(Graphics2D g, Shape shape) {
		// The axial path ignores g's paint and draws its own image; other delegates rely on
		// whatever paint g already holds.
		if (delegate instanceof AxialShadingPaint)
			((AxialShadingPaint) delegate).fillShape(g, shape, matrix);
		else
			g.fill(shape);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getTransparency() {
		// Reports OPAQUE whatever the delegate is.
		return Transparency.OPAQUE;
	}

	/**
	 * {@inheritDoc}
	 */
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		// For an axial delegate this yields EmptyPaintContext's transparent rasters.
		return delegate.createContext(cm, deviceBounds, userBounds, xform, hints);
	}

}
