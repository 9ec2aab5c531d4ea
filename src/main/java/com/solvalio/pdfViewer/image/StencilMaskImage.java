package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * An image mask (ImageMask true): one bit per pixel that says where the current fill colour is
 * painted; the other pixels are left as they are.
 */
public class StencilMaskImage extends ImageDecoder {
	private int width;
	private int height;
	private byte[] samples;
	/**
	 * The sample value that paints: 0, unless the Decode array is [1 0].
	 */
	private int paintValue;

	public StencilMaskImage(StreamObject stream) throws PDFException {
		this.width = PdfUtils.toInt(stream.get(WIDTH));
		this.height = PdfUtils.toInt(stream.get(HEIGHT));
		this.samples = stream.getDecodedBytes();
		double[] decode = toDoubleArray((ArrayObject) PdfObject.resolve(stream.get(DECODE)));
		// Only a Decode array starting with 1, as in [1 0], makes 1 the painting value.
		this.paintValue = (decode != null && decode.length >= 1 && decode[0] == 1) ? 1 : 0;
	}

	/**
	 * The mask in black.
	 */
	public BufferedImage createImage() {
		return createImage(Color.black);
	}

	/**
	 * Draws the mask in the fill colour (black when the fill is not a plain colour).
	 */
	public void draw(Graphics2DAdapter g, AffineTransform at) {
		Paint fill = g.getFillPaint();
		// A new image is built on every draw, in the fill colour current at that moment.
		g.graphics.drawRenderedImage(createImage(fill instanceof Color ? (Color) fill : Color.black), at);
	}

	private BufferedImage createImage(Color color) {
		// Pixels that are not painted keep ARGB 0, which is fully transparent.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int argb = color.getRGB();
		// Rows start on whole bytes. Width 10 gives 2 bytes per row.
		int rowBytes = (width + 7) / 8;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * rowBytes + x / 8;
				// Bytes past the end of the samples count as not painted, so a short stream leaves
				// the rest transparent.
				int bit = i < samples.length ? (samples[i] >> (7 - x % 8)) & 1 : 1 - paintValue;
				if (bit == paintValue) {
					image.setRGB(x, y, argb);
				}
			}
		}
		return image;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
