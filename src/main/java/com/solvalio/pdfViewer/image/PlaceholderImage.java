package com.solvalio.pdfViewer.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * What is drawn in place of an image that cannot be read: a light gray box crossed from corner to
 * corner.
 */
public class PlaceholderImage {
	private int width;
	private int height;

	public PlaceholderImage(int width, int height) {
		// A size read from a broken image may be 0.
		this.width = Math.max(1, width);
		this.height = Math.max(1, height);
	}

	/**
	 * Each call makes a new image.
	 */
	public BufferedImage toImage() {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.lightGray);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.gray);
		// Ending at width − 1 and height − 1 keeps the border and both diagonals inside the last
		// pixel row and column. At size 1 they all fall on the single pixel.
		g.drawRect(0, 0, width - 1, height - 1);
		g.drawLine(0, 0, width - 1, height - 1);
		g.drawLine(0, height - 1, width - 1, 0);
		g.dispose();
		return image;
	}
}
