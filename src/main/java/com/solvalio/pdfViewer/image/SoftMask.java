package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;

import java.awt.image.BufferedImage;

/**
 * The transparency of an image: its SMask (a gray image whose values are the opacity) or its
 * Mask when that is a stencil mask stream (one bit per pixel, painted or not). A Mask given as an
 * array of colour ranges is not read, and leaves the image opaque.
 */
public class SoftMask {
	private int width;
	private int height;
	/**
	 * The opacity of each mask pixel, 0 to 255, row by row; null when there is no mask to apply.
	 */
	private int[] alpha;

	/**
	 * @param image the image whose mask is read.
	 * @param smask true to read the SMask entry, false to read the Mask entry.
	 */
	public SoftMask(StreamObject image, boolean smask) throws PDFException {
		PdfObject obj = PdfObject.resolve(image.get(smask ? "SMask" : "Mask"));
		// A missing entry or a Mask array leaves alpha null, and applyTo then changes nothing.
		if (!(obj instanceof StreamObject)) {
			return;
		}
		StreamObject mask = (StreamObject) obj;
		width = PdfUtils.toInt(mask.get("Width"));
		height = PdfUtils.toInt(mask.get("Height"));
		// A stencil mask has one bit per pixel and may leave BitsPerComponent out.
		int bpc = smask ? PdfUtils.toInt(mask.get("BitsPerComponent")) : 1;
		ArrayObject decode = (ArrayObject) PdfObject.resolve(mask.get("Decode"));
		// Only Decode [1 0] (first element 1) inverts the opacity.
		boolean inverted = decode != null && PdfUtils.toDouble(decode.getElement(0)) == 1;
		byte[] samples = mask.getDecodedBytes();

		double max = Math.pow(2, bpc) - 1;
		// Rows start on whole bytes. Width 10 at 1 bit per sample gives 16 bits per row.
		int rowBits = (width * bpc + 7) / 8 * 8;
		alpha = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int value = readBits(samples, y * rowBits + x * bpc, bpc);
				// Samples are scaled to 0 to 255. At 4 bits, sample 8 gives round(8 × 255 / 15) =
				// 136.
				int a = (int) Math.round(value * 255 / max);
				if (inverted) {
					a = 255 - a;
				}
				// In a stencil mask (Decode [0 1]) a 0 sample is painted, so the opacity is turned
				// round.
				alpha[y * width + x] = smask ? a : 255 - a;
			}
		}
	}

	private static int readBits(byte[] data, int bitPos, int count) {
		int value = 0;
		for (int i = 0; i < count; i++, bitPos++) {
			int index = bitPos >> 3;
			// Bits past the end of the data read as 0, so a short stream does not throw.
			int bit = index < data.length ? (data[index] >> (7 - (bitPos & 7))) & 1 : 0;
			value = (value << 1) | bit;
		}
		return value;
	}

	/**
	 * Multiplies the alpha of each pixel of the image by the mask's opacity at the same place;
	 * a mask of another size is stretched over the image.
	 */
	public void applyTo(BufferedImage image) {
		// A mask of zero width or height has no pixels to sample.
		if (alpha == null || width == 0 || height == 0) {
			return;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		for (int y = 0; y < h; y++) {
			// Each pixel takes the nearest mask pixel. A 50-wide mask over 100 pixels maps x = 99
			// to mx = 49. The long product keeps y × height from overflowing.
			int my = (int) ((long) y * height / h);
			for (int x = 0; x < w; x++) {
				int mx = (int) ((long) x * width / w);
				int argb = image.getRGB(x, y);
				// An opaque pixel (255) under mask opacity 128 gets alpha 255 × 128 / 255 = 128.
				int a = ((argb >>> 24) * alpha[my * width + mx]) / 255;
				image.setRGB(x, y, (a << 24) | (argb & 0xFFFFFF));
			}
		}
	}
}
