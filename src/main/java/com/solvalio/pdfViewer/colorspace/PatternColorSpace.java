/*
 * Delegates every call to an optional base space. Without a base, colors are black, the component
 * count is 1, and toRGB returns 0, which is black with zero alpha.
 */
package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;

public class PatternColorSpace implements ColorSpace {

	private ColorSpace base;
	
	public PatternColorSpace(ColorSpace base) {
		this.base = base;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		if (base != null)
			return base.toColor(colors);
		return Color.black;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		if (base != null)
			return base.getComponentCount();
		return 1;
	}

	
	public int toRGB(int[] component) {
		if (base != null)
			return base.toRGB(component);
		return 0;
	}

}
