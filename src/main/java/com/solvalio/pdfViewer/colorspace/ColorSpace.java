package com.solvalio.pdfViewer.colorspace;

import java.awt.Color;

/**
 * Interface implemented for all color spaces.  A color space has the ability to convert
 * color values into actual java.awt.Color objects.
 */
public interface ColorSpace {
	/**
	 * Matrix used to convert XYZ values into RGB values.
	 */
	static final float[] XYZ_TO_RGB = new float[] { 3.241f, -0.9692f, .0556f, -1.5374f, 1.876f, -.204f, -.4986f, .0416f, 1.057f };

	/**
	 * This method will return a new java.awt.Color object based on the given color values.
	 * The number of color values that should be passed into a color space is dependent upon
	 * the actual color space.  You can retrieve this information through the getComponentCount()
	 * method.
	 * @param color the color values
	 * @return a new java.awt.Color that represents the color values.
	 */
	Color toColor(float[] color);
	
	/**
	 * This method will return the color as a packed integer from a set of component values.
	 * The highest byte of the integer holds the alpha, followed by one byte for each of the red,
	 * green and blue channels.
	 * @param component the color component values
	 * @return an integer representing the color (AARRGGBB).
	 */
	int toRGB(int[] component);
	
	/**
	 * This method will return the number of components that this color space is
	 * using.  When creating a java.awt.Color object from the color space, this number
	 * of components should be sent into the toColor() method.
	 */
	int getComponentCount();
	

}
