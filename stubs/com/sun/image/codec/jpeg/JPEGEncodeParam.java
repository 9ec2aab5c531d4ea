/*
 * Stands in for the com.sun.image.codec.jpeg API removed from the JDK (since Java 7): a small
 * replacement over javax.imageio with only the members this project calls.
 */
package com.sun.image.codec.jpeg;

/**
 * The quality and the pixel density (JFIF header) to write a JPEG with.
 */
public class JPEGEncodeParam {
	public static final int DENSITY_UNIT_DOTS_INCH = 1;

	/** 0: the densities give only the aspect ratio. */
	int densityUnit = 0;
	int xDensity = 1;
	int yDensity = 1;
	float quality = 0.75f;

	JPEGEncodeParam() {
	}

	public void setDensityUnit(int unit) {
		densityUnit = unit;
	}

	public void setXDensity(int density) {
		xDensity = density;
	}

	public void setYDensity(int density) {
		yDensity = density;
	}

	/**
	 * @param quality 0 (smallest) to 1 (best).
	 * @param forceBaseline kept for the old signature; the writer always writes baseline tables.
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}
