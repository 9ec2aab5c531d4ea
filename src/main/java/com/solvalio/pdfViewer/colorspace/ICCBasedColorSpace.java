/*
 * Wraps a Java ICC_ColorSpace built from an embedded ICC profile. toColor converts through the
 * profile's toRGB, toRGB scales 0..255 integers and reuses toColor, and the component count comes
 * from the profile itself.
 */
package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;

public class ICCBasedColorSpace implements ColorSpace {
	
	private ICC_ColorSpace iccSpace;
	
	public ICCBasedColorSpace(ICC_Profile profile) {
		iccSpace = new ICC_ColorSpace(profile);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		float[] flts = iccSpace.toRGB(colors);
		return new Color(flts[0], flts[1], flts[2]);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return iccSpace.getNumComponents();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toRGB(int[])
	 */
	public int toRGB(int[] component) {
		// Converts as many components as the caller passes, each divided by 255 into the 0..1
		// range the profile expects.
		float[] flts = new float[component.length];
		for (int i = 0; i < component.length; i++) {
			flts[i] = (float)(component[i] / 255.0);
		}
		return toColor(flts).getRGB();
	}
	
	public ICC_ColorSpace getICCColorSpace() {
		return iccSpace;
	}

}
