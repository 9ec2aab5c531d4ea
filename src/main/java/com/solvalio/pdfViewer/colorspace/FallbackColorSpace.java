/*
 * Maps every input to opaque black: toRGB copies the first component into three slots, but toColor
 * ignores them.
 */
package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;

public class FallbackColorSpace implements ColorSpace{
	
	public Color toColor (float[] c) {
		return Color.black;
	}
	
	public int toRGB(int[] c) {
		float[] components = new float[3];
		components[0] = components[1] = components[2] = c[0];
		return toColor(components).getRGB();
	}

	public int getComponentCount() {
		return 1;
	}

}
