package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;

/**
 * CIE L*a*b* colour, taken against the D65 white point of the XYZ_TO_RGB matrix, with the
 * default ranges: L* from 0 to 100, a* and b* from -100 to 100.
 */
public class LabColorSpace implements ColorSpace {

	private static final double[] WHITE = { 0.9505, 1.0, 1.089 };

	public LabColorSpace() {
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		// M is f(Y) = (L*+16)/116; L and N add a* and b* for f(X) and f(Z). For example, L* = 100
		// and a* = b* = 0 give M = L = N = 1, so X, Y, Z equal WHITE.
		double M = (colors[0] + 16) / 116.0;
		double L = M + colors[1] / 500.0;
		double N = M - colors[2] / 200.0;

		double X = WHITE[0] * inverse(L);
		double Y = WHITE[1] * inverse(M);
		double Z = WHITE[2] * inverse(N);

		// X, Y and Z take the matrix coefficients at steps of 3: 0, 3, 6 for red.
		double red = X * XYZ_TO_RGB[0] + Y * XYZ_TO_RGB[3] + Z * XYZ_TO_RGB[6];
		double green = X * XYZ_TO_RGB[1] + Y * XYZ_TO_RGB[4] + Z * XYZ_TO_RGB[7];
		double blue = X * XYZ_TO_RGB[2] + Y * XYZ_TO_RGB[5] + Z * XYZ_TO_RGB[8];

		// Clamped, then the same display gamma as CalRGB.
		red = Math.pow(Math.max(0, Math.min(1, red)), 1 / 2.2);
		green = Math.pow(Math.max(0, Math.min(1, green)), 1 / 2.2);
		blue = Math.pow(Math.max(0, Math.min(1, blue)), 1 / 2.2);

		return new Color((float)red, (float)green, (float)blue);
	}

	/**
	 * The inverse of the L*a*b* companding function g.
	 */
	private static double inverse(double x) {
		// At 6/29 the cube and the linear segment meet, both giving 216/24389. 108/841 is
		// 3·(6/29)².
		if (x >= 6.0 / 29.0)
			return x * x * x;
		return (108.0 / 841.0) * (x - 4.0 / 29.0);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toRGB(int[])
	 */
	public int toRGB(int[] component) {
		// Samples 0..255 span each component's range.
		float[] flts = { (float)(component[0] * 100 / 255.0), (float)(component[1] * 200 / 255.0 - 100), (float)(component[2] * 200 / 255.0 - 100) };
		return toColor(flts).getRGB();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return 3;
	}

}
