/*
 * Turns a single tint value into a color. The colorant names All and None, as matched by
 * PdfUtils.equalsIgnoreCase2, give fixed results. Any other name runs the tint transform and
 * converts its output in the alternate space. toRGB scales a 0..255 tint and reuses toColor.
 */
package com.solvalio.pdfViewer.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfViewer.functions.FunctionEvaluator;
import com.solvalio.pdf.ui.PdfUtils;

import java.awt.Color;

public class SeparationColorSpace implements ColorSpace {

	private ColorSpace alternateSpace;
	private FunctionEvaluator tintTransform;
	private static final String ALL_KEY = "all";
	private static final String NONE_KEY = "none";
	private static final int MODE_DEFAULT = 0;
	private static final int MODE_ALL = 1;
	private static final int MODE_NONE = 2;
	private int mode = MODE_DEFAULT;
	
	private static final Color TRANSPARENT = new Color(0,0,0,0);
	
	public SeparationColorSpace(String colorantName, ColorSpace alternateSpace, FunctionEvaluator tintTransform) {
		this.alternateSpace = alternateSpace;
		this.tintTransform = tintTransform;
		
		// With All the tint is inverted into gray, so tint 1 gives black. With None the result is
		// fully transparent.
		if (PdfUtils.equalsIgnoreCase2(colorantName, ALL_KEY))
			mode = MODE_ALL;
		else if (PdfUtils.equalsIgnoreCase2(colorantName, NONE_KEY))
			mode = MODE_NONE;
		
		scratch = new float[1];
	}
	
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		
		if (mode == MODE_ALL) {
			return new Color(1.0f - colors[0], 1.0f - colors[0], 1.0f - colors[0]);
		} else if (mode == MODE_NONE) {
			return TRANSPARENT;
		}
		
		try {
			// If evaluating the tint function throws PDFException, the result is black.
			float[] newColors = tintTransform.evaluate(colors);
			return alternateSpace.toColor(newColors);
		} catch (PDFException e) {
			return Color.black;
		}
		
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return 1;
	}

	/**
	 * Every toRGB call reuses this buffer instead of allocating one, so toRGB calls on one
	 * instance must not overlap.
	 */
	private float[] scratch;
	
	public int toRGB(int[] component) {
		scratch[0] = (float)(component[0]/255.0);
		return toColor(scratch).getRGB();
	}

}
