/*
 * Converts calibrated RGB values to display RGB. Each component is raised to its own gamma and
 * mapped to XYZ through a 3x3 matrix. The XYZ values are turned into linear RGB with XYZ_TO_RGB,
 * clamped to 0..1, and then encoded with a 1/2.2 power. toRGB scales 0..255 integers and reuses
 * toColor.
 */
package com.solvalio.pdfViewer.colorspace;

import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.ui.PdfUtils;

import java.awt.Color;

public class CalRGBColorSpace implements ColorSpace {

	private double[] gammas;
	private double[] matrix;
	
	public CalRGBColorSpace(ArrayObject whitePoint, ArrayObject blackPoint, ArrayObject gammas, ArrayObject matrix) {
	
		// Each gamma defaults to 1.0 when the array is absent.
		this.gammas = ColorSpaceFactory.toDoubleArray(gammas, 3, 1.0);
		
		if (matrix != null) {
			this.matrix = new double[9];
			// Reads the nine matrix entries in order. The identity default makes X, Y and Z equal
			// the gamma-adjusted R, G and B.
			for (int m = 0; m < 9; m++)
				this.matrix[m] = PdfUtils.toDouble(matrix.getElement(m));
		} else {
			
			this.matrix = new double[] {
					1, 0, 0,
					0, 1, 0,
					0, 0, 1 };
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		// The gamma-adjusted values are written back into the caller's array, so that array is
		// changed by the call; toRGB always passes a fresh one.
		colors[0] = (float)Math.pow(colors[0], gammas[0]);
		colors[1] = (float)Math.pow(colors[1], gammas[1]);
		colors[2] = (float)Math.pow(colors[2], gammas[2]);
		
		// X takes elements 0, 3 and 6, so each row of three holds one input component's X, Y and Z
		// contributions.
		double X = colors[0] * matrix[0] + colors[1] * matrix[3] + colors[2] * matrix[6];
		double Y = colors[0] * matrix[1] + colors[1] * matrix[4] + colors[2] * matrix[7];
		double Z = colors[0] * matrix[2] + colors[1] * matrix[5] + colors[2] * matrix[8];

		double red = X * XYZ_TO_RGB[0] + Y * XYZ_TO_RGB[3] + Z * XYZ_TO_RGB[6];
		double green = X * XYZ_TO_RGB[1] + Y * XYZ_TO_RGB[4] + Z * XYZ_TO_RGB[7];
		double blue = X * XYZ_TO_RGB[2] + Y * XYZ_TO_RGB[5] + Z * XYZ_TO_RGB[8];
		
		red = Math.max(0, Math.min(1.0, red));
		green = Math.max(0, Math.min(1.0, green));
		blue = Math.max(0, Math.min(1.0, blue));
		
		// This encodes linear light for display. For example, 0.5 becomes about 0.73.
		red = Math.pow(red, 1 / 2.2);
		green = Math.pow(green, 1 / 2.2);
		blue = Math.pow(blue, 1 / 2.2);
		
		return new Color((float)red, (float)green, (float)blue);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toRGB(int[])
	 */
	public int toRGB(int[] component) {
		// Divides each 0..255 component by 255 into a new array, which toColor may then overwrite.
		float[] flts = { (float)(component[0]/255.0), (float)(component[1]/255.0), (float)(component[2]/255.0) };
		return toColor(flts).getRGB();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return 3;
	}

	public float getMaxComponent(int i) {
		return 1.0f;
	}

	public float getMinComponent(int i) {
		return 0.0f;
	}

	public String getSpaceName(int i) {
		return "CalRGB";
	}

}
