/*
 * Converts tint values to colors by running them through a tint-transform function and passing the
 * output to an alternate color space. If the constructor finds that every colorant name is None,
 * toColor returns a fully transparent color instead. toRGB scales 0–255 integers to 0–1 and
 * delegates to toColor; a PDFException from the transform yields black. The scaling buffer is
 * sized to the colorant count and reused across calls.
 */
package com.solvalio.pdfViewer.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.functions.FunctionEvaluator;

import java.awt.Color;

public class SeparationColorSpace2 implements ColorSpace {
	private FunctionEvaluator tintTransform;
	private ColorSpace alternateSpace;
	private int componentCount;
	private float[] components;
	private boolean noColorants;
	private final static Color transparentColor = new Color(0, 0, 0, 0);

	public SeparationColorSpace2(ArrayObject arr, ColorSpace alternateSpace, FunctionEvaluator tintTransform) {
		this.alternateSpace = alternateSpace;
		this.tintTransform = tintTransform;

		componentCount = arr.size();
		components = new float[arr.size()];
		
		// Starts true and is cleared at the first name that PdfUtils.equalsIgnoreCase2 does not
		// match to None, so an empty array also counts as no colorants.
		noColorants = true;
		for (int i = 0; i < arr.size(); i++) {
			if (!PdfUtils.equalsIgnoreCase2(((PdfName)arr.getElement (i)).getName (), "None")) {
				noColorants = false;
				break;
			}
		}
	}
	
	public Color toColor (float[] color) {
		if (noColorants) {
			return transparentColor;
		}
		
		try {
			float[] alternateComponents = tintTransform.evaluate(color);
			return alternateSpace.toColor (alternateComponents);
		} catch (PDFException ex) {
		}
		return Color.black;
	}
	
	public int toRGB(int[] c) {
		for (int i = 0; i < c.length; i++) {	
			components[i] = (float)c[i] / 255.0f;
		}
		
		return toColor(components).getRGB();
	}
	
	public int getComponentCount () {
		return componentCount;
	}

}
