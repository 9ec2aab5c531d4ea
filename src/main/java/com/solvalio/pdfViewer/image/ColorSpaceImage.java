package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.colorspace.ColorSpace;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.HashMap;

/**
 * An image whose samples are turned into RGB through its colour space, pixel by pixel.
 */
public class ColorSpaceImage extends ScaledImageDecoder {
	protected StreamObject stream;
	protected int width;
	protected int height;
	protected int bitsPerComponent;
	protected double[] decodeArray;
	protected ColorSpace colorSpace;
	protected SoftMask softMask;

	/**
	 * Width, Height, BitsPerComponent and Decode are read once here; later changes to the stream's
	 * dictionary are not seen.
	 */
	public ColorSpaceImage(StreamObject stream, ColorSpace colorSpace, SoftMask softMask) throws PDFException {
		this.stream = stream;
		this.width = PdfUtils.toInt(stream.get(WIDTH));
		this.height = PdfUtils.toInt(stream.get(HEIGHT));
		this.bitsPerComponent = PdfUtils.toInt(stream.get(BITS_PER_COMPONENT));
		this.decodeArray = toDoubleArray((ArrayObject) PdfObject.resolve(stream.get(DECODE)));
		this.colorSpace = colorSpace;
		this.softMask = softMask;
	}

	/**
	 * The image is always decoded at its full Width and Height; w and h are not read.
	 */
	protected BufferedImage renderAt(int w, int h) throws PDFException {
		byte[] samples = stream.getDecodedBytes();
		int comps = colorSpace.getComponentCount();
		// One 8-bit band per colour component, so a three-component space gives three bytes per
		// pixel.
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, comps, null);
		unpackSamples(raster, samples, comps, bitsPerComponent);

		return applySoftMask(rasterToImage(samples, raster, bitsPerComponent, decodeArray, colorSpace));
	}

	/**
	 * The image with the soft mask's alpha, or the image itself when there is no mask.
	 */
	protected BufferedImage applySoftMask(BufferedImage image) {
		if (softMask == null) {
			return image;
		}
		BufferedImage masked = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// The decoded image is TYPE_INT_RGB and has no alpha, so it is copied into an ARGB image
		// before the mask can lower the alpha.
		masked.createGraphics().drawImage(image, 0, 0, null);
		softMask.applyTo(masked);
		return masked;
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

	/**
	 * Turns a raster of 8-bit samples, one band per colour component, into an RGB image.
	 * 
	 * @param data the encoded image the raster came from (not read).
	 * @param raster the samples, 0 to 255 whatever the image's own bits per component.
	 * @param bpc the image's bits per component (not read: the samples are already 8-bit).
	 * @param decode the Decode array, a min and max per component, or null for 0 to 1.
	 * @param colorSpace the space that gives each pixel's RGB value.
	 */
	public static BufferedImage rasterToImage(byte[] data, Raster raster, int bpc, double[] decode, ColorSpace colorSpace) {
		int w = raster.getWidth();
		int h = raster.getHeight();
		int bands = raster.getNumBands();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

		int[] pixel = new int[bands];
		int[] comps = new int[bands];
		// Images repeat colours, and a conversion through a colour profile is slow, so each
		// distinct colour of up to four components is converted once.
		HashMap<Integer, Integer> converted = new HashMap<Integer, Integer>();

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				raster.getPixel(x, y, pixel);
				int key = 0;
				for (int c = 0; c < bands; c++) {
					int v = pixel[c];
					if (decode != null && decode.length >= 2 * c + 2) {
						// The Decode array maps 0 to 1 onto its min and max. With Decode [1 0],
						// sample 200 gives 255 + 200 × (0 − 1) = 55, an inverted value. With [0 1]
						// the sample is unchanged.
						v = (int) Math.round(decode[2 * c] * 255 + v * (decode[2 * c + 1] - decode[2 * c]));
						// A Decode range beyond 0 to 1 could push v past a byte, so it is clamped
						// to 0 to 255.
						v = Math.max(0, Math.min(255, v));
					}
					comps[c] = v;
					// Up to four 8-bit components pack into one int without loss, e.g. (1, 2, 3)
					// gives 0x010203. A fifth component shifts the first one out, so keys could
					// collide.
					key = (key << 8) | v;
				}

				// Only keys of up to four bands are unique, so images with more bands are
				// converted pixel by pixel without the cache.
				if (bands > 4) {
					image.setRGB(x, y, colorSpace.toRGB(comps));
					continue;
				}
				// The cache lives only for this call and is never shared between images or
				// renders.
				Integer rgb = converted.get(key);
				if (rgb == null) {
					rgb = colorSpace.toRGB(comps);
					converted.put(key, rgb);
				}
				image.setRGB(x, y, rgb);
			}
		}

		return image;
	}
}
