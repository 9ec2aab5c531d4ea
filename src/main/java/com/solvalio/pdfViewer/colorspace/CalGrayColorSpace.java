package com.solvalio.pdfViewer.colorspace;

import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PdfUtils;

import java.awt.Color;

public class CalGrayColorSpace implements ColorSpace {
	
	double[] whitePoint;
	double[] blackPoint;
	double gamma;
	
	public CalGrayColorSpace(double[] whitePoint, double[] blackPoint, double gamma) {
		this.whitePoint = whitePoint;
		this.blackPoint = blackPoint;
		this.gamma = gamma;
	}
	
	public CalGrayColorSpace(ArrayObject whitePoint, ArrayObject blackPoint, PdfObject gamma) {
		this.whitePoint = ColorSpaceFactory.toDoubleArray(whitePoint, 3, 0);
		// An absent white or black point becomes three zeros. An absent gamma defaults to 1, which
		// leaves the gray value linear.
		this.blackPoint = ColorSpaceFactory.toDoubleArray(blackPoint, 3, 0);
		if (gamma == null)
			this.gamma = 1;
		else
			this.gamma = PdfUtils.toDouble(gamma);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		// For example, gray 0.5 with gamma 2 gives a=0.25, so X lies a quarter of the way from
		// blackPoint[0] to whitePoint[0].
		double a = Math.pow(colors[0], gamma);
		
		double X = blackPoint[0] + a * (whitePoint[0] - blackPoint[0]);
		double Y = blackPoint[1] + a * (whitePoint[1] - blackPoint[1]);
		double Z = blackPoint[2] + a * (whitePoint[2] - blackPoint[2]);

		double red = X * XYZ_TO_RGB[0] + Y * XYZ_TO_RGB[3] + Z * XYZ_TO_RGB[6];
		double green = X * XYZ_TO_RGB[1] + Y * XYZ_TO_RGB[4] + Z * XYZ_TO_RGB[7];
		double blue = X * XYZ_TO_RGB[2] + Y * XYZ_TO_RGB[5] + Z * XYZ_TO_RGB[8];

		// The matrix can produce values outside 0..1, which Color's float constructor rejects with
		// IllegalArgumentException.
		red = Math.max(0, Math.min(1, red));
		green = Math.max(0, Math.min(1, green));
		blue = Math.max(0, Math.min(1, blue));
		
		return new Color((float)red, (float)green, (float)blue);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toRGB(int[])
	 */
	public int toRGB(int[] component) {
		// Scales the single 0..255 component to the 0..1 range toColor expects.
		float[] flts = { (float)(component[0]/255.0) };
		return toColor(flts).getRGB();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return 1;
	}

}
