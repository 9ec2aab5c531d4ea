/*
 * Turns a palette index into a color through an IndexColorModel that ColorSpaceFactory has already
 * filled with RGB entries. The single component is the raw index, not a value in 0..1.
 */
package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;
import java.awt.image.IndexColorModel;

public class IndexedColorSpace implements ColorSpace {

	private IndexColorModel colorModel;
	
	public IndexedColorSpace(IndexColorModel colorModel) {
		this.colorModel = colorModel;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		// The float is truncated to an int, so 3.7 selects entry 3.
		return new Color(colorModel.getRGB((int)colors[0]));
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toRGB(int[])
	 */
	public int toRGB(int[] component) {
		return colorModel.getRGB(component[0]);
	}
	
	public IndexColorModel getColorModel() {
		return colorModel;
	}


}
