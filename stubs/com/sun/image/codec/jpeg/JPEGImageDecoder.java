/*
 * Stands in for the com.sun.image.codec.jpeg API removed from the JDK (since Java 7): a small
 * replacement over javax.imageio with only the members this project calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Decodes one JPEG stream with the JDK's JPEG reader.
 */
public class JPEGImageDecoder {
	private InputStream input;
	private byte[] data;
	private JPEGDecodeParam param;

	JPEGImageDecoder(InputStream input) {
		this.input = input;
	}

	/**
	 * Decodes the stream into an image in RGB (or gray), converting its colours.
	 */
	public BufferedImage decodeAsBufferedImage() throws IOException {
		ImageReader reader = openReader();
		try {
			return reader.read(0);
		} finally {
			reader.dispose();
		}
	}

	/**
	 * Decodes the stream into its raw samples, one band per component, without colour
	 * conversion (so YCbCr, CMYK or YCCK data come out as stored).
	 */
	public Raster decodeAsRaster() throws IOException {
		ImageReader reader = openReader();
		try {
			return reader.readRaster(0, null);
		} finally {
			reader.dispose();
		}
	}

	/**
	 * The marker segments of the stream last decoded, or null before any decode.
	 */
	public JPEGDecodeParam getJPEGDecodeParam() {
		return param;
	}

	private ImageReader openReader() throws IOException {
		if (data == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = input.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
			param = new JPEGDecodeParam(data);
		}
		ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
		return reader;
	}
}
