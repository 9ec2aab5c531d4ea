/*
 * Stands in for the com.sun.image.codec.jpeg API removed from the JDK (since Java 7): a small
 * replacement over javax.imageio with only the members this project calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates JPEG decoders and encoders.
 */
public class JPEGCodec {

	private JPEGCodec() {
	}

	public static JPEGImageDecoder createJPEGDecoder(InputStream src) {
		return new JPEGImageDecoder(src);
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new JPEGImageEncoder(dest);
	}

	/**
	 * The image is ignored, unlike the JDK codec, which fits the parameters to it.
	 */
	public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
		return new JPEGEncodeParam();
	}
}
