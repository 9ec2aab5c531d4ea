package com.solvalio.jbig2.page;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * One decoded page of a JBIG2 stream.
 */
public class Jbig2Page {
	private BufferedImage image;

	public Jbig2Page(BufferedImage image) {
		this.image = image;
	}

	/**
	 * The page as a black and white image.
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * The page as packed bits, one per pixel, each row starting on a byte; as in JBIG2, a 1 bit is
	 * black.
	 */
	public byte[] getData() {
		// The image keeps 0 for black, so the bits are inverted.
		byte[] bits = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
		byte[] data = new byte[bits.length];
		for (int i = 0; i < bits.length; i++) {
			// Whole bytes are inverted, so the pad bits after the last pixel of each row come out
			// as 1.
			data[i] = (byte) ~bits[i];
		}
		return data;
	}
}
