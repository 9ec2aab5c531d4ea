package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;

public class GrayColorSpace implements ColorSpace {

	private static final GrayColorSpace INSTANCE = new GrayColorSpace();
	
	private GrayColorSpace() {
		// private to prevent others from instantiating more than one instance.
	}
	
	public static GrayColorSpace getInstance() {
		return INSTANCE;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		// The single gray value is copied to all three channels, so it must lie between 0 and 1.
		return new Color(colors[0], colors[0], colors[0]);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toRGB(int[])
	 */
	public int toRGB(int[] component) {
		// Components are not masked or clamped; values over 255 would bleed into other channels.
		return (255 << 24) | (component[0] << 16) | (component[0] << 8) | component[0];
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return 1;
	}

}
