package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.IndexedColorSpace;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * An image in an Indexed colour space: each sample is a palette index.
 */
public class IndexedImage extends ScaledImageDecoder {
	private StreamObject stream;
	private int width;
	private int height;
	private int bitsPerComponent;
	private double[] decodeArray;
	private IndexedColorSpace colorSpace;
	private SoftMask softMask;

	public IndexedImage(StreamObject stream, ColorSpace colorSpace, SoftMask softMask) throws PDFException {
		this.stream = stream;
		this.width = PdfUtils.toInt(stream.get(WIDTH));
		this.height = PdfUtils.toInt(stream.get(HEIGHT));
		this.bitsPerComponent = PdfUtils.toInt(stream.get(BITS_PER_COMPONENT));
		this.decodeArray = toDoubleArray((ArrayObject) PdfObject.resolve(stream.get(DECODE)));
		this.colorSpace = (IndexedColorSpace) colorSpace;
		this.softMask = softMask;
	}

	protected BufferedImage renderAt(int w, int h) throws PDFException {
		int[][] indexes = decodeSamples(stream.getDecodedBytes(), 1, height, width, bitsPerComponent);

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, colorSpace.getColorModel());
		WritableRaster raster = image.getRaster();
		double max = Math.pow(2, bitsPerComponent) - 1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = indexes[y][x];
				// The Decode array maps 0 and the largest sample to its two ends, [0 max] by default.
				if (decodeArray != null && decodeArray.length >= 2) {
					index = (int) Math.round(decodeArray[0] + index * (decodeArray[1] - decodeArray[0]) / max);
				}
				raster.setSample(x, y, 0, index);
			}
		}

		if (softMask != null) {
			BufferedImage masked = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			masked.createGraphics().drawImage(image, 0, 0, null);
			softMask.applyTo(masked);
			image = masked;
		}
		return image;
	}

	public synchronized BufferedImage createImage() {
		return getScaledImage(width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
