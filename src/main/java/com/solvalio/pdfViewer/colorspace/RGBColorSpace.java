package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;

public class RGBColorSpace implements ColorSpace {

	private static final RGBColorSpace INSTANCE = new RGBColorSpace();
	
	private RGBColorSpace() {
		// private to prevent others from instantiating more than one instance.
	}
	
	public static RGBColorSpace getInstance() {
		return INSTANCE;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		// Each component must lie between 0 and 1 or the Color constructor throws.
		return new Color(colors[0], colors[1], colors[2]);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toRGB(int[])
	 */
	public int toRGB(int[] component) {
		// Like gray, the components are not masked, so each must already be 0..255.
		return (255 << 24) | (component[0] << 16) | (component[1] << 8) | component[2];
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return 3;
	}

}
