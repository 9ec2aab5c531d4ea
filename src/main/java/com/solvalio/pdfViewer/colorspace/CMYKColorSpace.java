/*
 * Converts CMYK values to RGB through one shared instance. When setProfile has installed an ICC
 * profile, both toColor and toRGB pass the values to that profile's color space. Otherwise they
 * use a subtractive formula: black is added to each of cyan, magenta and yellow, the sum is
 * clamped, and the result is inverted. The profile sits in a static field, so setting it changes
 * every later conversion done by every holder of getInstance.
 */
package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;

public class CMYKColorSpace implements ColorSpace {

	private static final CMYKColorSpace INSTANCE = new CMYKColorSpace();

	private CMYKColorSpace() {
		// private constructor to prevent instantiating more than one of this object.
	}

	public static CMYKColorSpace getInstance() {
		return INSTANCE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toColor(float[])
	 */
	public Color toColor(float[] colors) {
		if (iccColorSpace != null) {
			float[] flts = iccColorSpace.toRGB(colors);
			return new Color(flts[0], flts[1], flts[2]);
		}

		// Without a profile each channel is 1 minus clamped (ink + black). For example, C=0.2 and
		// K=0.3 give red 0.5, while C=0.9 and K=0.3 clamp to 1 and give red 0.
		float red = 1 - Math.max(0, Math.min(1, colors[0] + colors[3]));
		float green = 1 - Math.max(0, Math.min(1, colors[1] + colors[3]));
		float blue = 1 - Math.max(0, Math.min(1, colors[2] + colors[3]));
		return new Color(red, green, blue);
	}

	public float getMaxComponent(int i) {
		return 1.0f;
	}

	public float getMinComponent(int i) {
		return 0f;
	}

	public String getSpaceName(int i) {
		return "CMYKColorSpace";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#getComponentCount()
	 */
	public int getComponentCount() {
		return 4;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdfViewer.colorspace.ColorSpace#toRGB(int[])
	 */
	public int toRGB(int[] component) {
		if (iccColorSpace != null) {
			// The profile works on floats in 0..1, so each 0..255 component is divided by 255
			// first.
			float[] flts = { (float)(component[0]/255f), (float)(component[1]/255f), (float)(component[2]/255f), (float)(component[3]/255f) };
			flts = iccColorSpace.toRGB(flts);
			return new Color(flts[0], flts[1], flts[2]).getRGB();
		}

		
		// This is the same formula as toColor, applied to 0..255 integers, with alpha forced to
		// 255. For example, M=100 and K=50 give green 255-150=105.
		return (255 << 24) | 
			((255-Math.max(0, Math.min(255, component[0]+component[3]))) << 16) | 
			((255-Math.max(0, Math.min(255, component[1]+component[3]))) << 8) | 
			(255-Math.max(0, Math.min(255, component[2]+component[3])));
	}

	public static void setProfile(ICC_Profile p) {		
		iccColorSpace = new ICC_ColorSpace(p);		 
		
	}

	public ICC_ColorSpace getICCColorSpace() {
		return iccColorSpace;
	}

	static ICC_ColorSpace iccColorSpace;
	
}
