/*
 * Wraps an already decoded BufferedImage so it is drawn like any other image, and its size queries
 * read the wrapped image.
 */
package com.solvalio.pdfViewer.image;

import java.awt.image.BufferedImage;

/**
 * An image already decoded.
 */
public class StaticImage extends ImageDecoder {
	private BufferedImage image;

	public StaticImage(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage createImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
