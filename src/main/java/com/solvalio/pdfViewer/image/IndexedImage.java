package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.IndexedColorSpace;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * An image in an Indexed colour space: each sample is a palette index.
 */
public class IndexedImage extends ColorSpaceImage {

	public IndexedImage(StreamObject stream, ColorSpace colorSpace, SoftMask softMask) throws PDFException {
		super(stream, colorSpace, softMask);
	}

	/**
	 * The image is always decoded at full size; w and h are not read. The indexes keep the image's
	 * own bits per sample and are not widened to 8 bits.
	 */
	protected BufferedImage renderAt(int w, int h) throws PDFException {
		int[][] indexes = decodeSamples(stream.getDecodedBytes(), 1, height, width, bitsPerComponent);

		// colorSpace must be an IndexedColorSpace, since its colour model supplies the palette.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, ((IndexedColorSpace) colorSpace).getColorModel());
		WritableRaster raster = image.getRaster();
		// This is the largest sample: 255 at 8 bits, 15 at 4 bits.
		double max = Math.pow(2, bitsPerComponent) - 1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = indexes[y][x];
				// The Decode array maps 0 and the largest sample to its two ends, [0 max] by default.
				if (decodeArray != null && decodeArray.length >= 2) {
					// At 4 bits with Decode [15 0], index 3 becomes round(15 + 3 × (0 − 15) / 15)
					// = 12.
					index = (int) Math.round(decodeArray[0] + index * (decodeArray[1] - decodeArray[0]) / max);
				}
				raster.setSample(x, y, 0, index);
			}
		}

		return applySoftMask(image);
	}
}
