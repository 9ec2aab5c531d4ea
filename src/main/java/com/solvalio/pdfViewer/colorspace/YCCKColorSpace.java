/*
 * Converts YCCK values (luma, two chroma values and black) to RGB. It uses YCbCr-to-RGB
 * coefficients and then subtracts black. toColor works on 0..1 values with chroma centered at 0.5.
 * toRGB works on 0..255 values with chroma centered at 128 and returns opaque packed ARGB.
 */
package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;

public class YCCKColorSpace implements ColorSpace {

	
	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		
		float Y = colors[0];
		float C1 = colors[1];
		float C2 = colors[2];
		float C3 = colors[3];
		
		// For example, Y=0.5, C1=C2=0.5 and K=0.2 zero the chroma terms and give R=G=B=0.3 after
		// the subtraction below.
		double R = Y + ((1.402)*(C2-0.5));
		double G = Y - ((0.34414)*(C1-0.5)) - ((0.71414)*(C2-0.5));
		double B = Y + ((1.772)*(C1-0.5));
		
		R = Math.max(0,Math.min(1,R-C3)); 
		G = Math.max(0,Math.min(1,G-C3));  
		B = Math.max(0,Math.min(1,B-C3));

		return new Color((float)R,(float)G,(float)B) ;
	}

	public float getMaxComponent(int index) {
		return 1.0f;
	}

	public float getMinComponent(int index) {
		return 0.0f;
	}

	public String getSpaceName(int index) {
		return "AdobeYCCK";
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return 4;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toRGB(int[])
	 */
	public int toRGB(int[] colors) {
		
		float Y = colors[0];
		float C1 = colors[1];
		float C2 = colors[2];
		float C3 = colors[3];
		
		// For example, Y=200, C1=C2=128 and K=50 give 200-50+0.5=150.5, which the int cast
		// truncates to 150.
		double R = Y + ((1.402)*(C2-128));
		double G = Y - ((0.34414)*(C1-128)) - ((0.71414)*(C2-128));
		double B = Y + ((1.772)*(C1-128));

		// subtract the black component and round to the nearest value
		R = Math.max(0,Math.min(255,R-C3+0.5)); 
		G = Math.max(0,Math.min(255,G-C3+0.5));  
		B = Math.max(0,Math.min(255,B-C3+0.5));
		
		
		// The clamp keeps each channel within 0..255 before packing, with alpha fixed at 255.
		int rgb = (255 << 24) | ((int)(R) << 16) | ((int)(G) << 8) | (int)(B);	
		return rgb;		
		

	}

}
