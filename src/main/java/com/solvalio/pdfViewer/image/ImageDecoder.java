/*
 * Base for the image decoders: subclasses supply createImage and the size, while this class
 * unpacks packed sample bytes and draws the created image, subject to an optional visibility
 * group. unpackSamples and decodeSamples choose a routine by bit depth: a 1-bit path, a plain byte
 * copy for 8 bits, and a bit reader for any other depth. The bit readers take bits most
 * significant first and skip to the next byte at the end of each image row, so each row starts on
 * a byte boundary. The raster routines expect pixel-interleaved bytes and write 0..255 values. The
 * array routines expect each image row stored as one run per component and return raw values.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.LayerVisibility;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public abstract class ImageDecoder {
	/**
	 * Names of different image decode parameters.
	 */
	protected static final String FILTER = "filter";
	protected static final String DCT_DECODE = "dctdecode";
	protected static final String BITS_PER_COMPONENT = "bitspercomponent";
	protected static final String COLOR_SPACE = "colorspace";
	protected static final String DEVICE_RGB = "devicergb";
	protected static final String WIDTH = "width";
	protected static final String HEIGHT = "height";
	protected static final String DECODE = "decode";
	protected static final String DECODE_PARMS = "DecodeParms";

	/**
	 * Optional content group
	 */
	private LayerVisibility group;

	public abstract BufferedImage createImage();

	public abstract int getWidth();
	public abstract int getHeight();

	/**
	 * Any depth other than 1 or 8, such as 2, 4 or 16, goes through the bit reader, which rescales
	 * values to 0..255.
	 */
	public void unpackSamples(WritableRaster r, byte[] samples, int colorComps, int bitsPerComp) throws PDFException {
		if (bitsPerComp == 1) {
			unpack1BitRaster(r, samples, colorComps);
		} else if (bitsPerComp == 8) {
			unpack8BitRaster(r, samples, colorComps);
		} else {
			unpackGenericRaster(r, samples, colorComps, bitsPerComp);
		}
	}

	/**
	 * Note the argument order is height before width. The result has h*colorComps rows of w values
	 * each.
	 */
	public int[][] decodeSamples(byte[] samples, int colorComps, int h, int w, int bitsPerComp) throws PDFException {
		if (bitsPerComp == 1) {
			return unpack1BitArray(samples, colorComps, h, w);
		} else if (bitsPerComp == 8) {
			return unpack8BitArray(samples, colorComps, h, w);
		}

		return unpackGenericArray(samples, colorComps, h, w, bitsPerComp);
	}

	private void unpack8BitRaster(WritableRaster srcData, byte[] samples, int colorComps) {
		for (int h = 0; h < srcData.getHeight(); h++) {
			// Samples are pixel-interleaved. With width 4 and 3 components, pixel (2,1) starts at
			// 1*12 + 2*3 = 18.
			int rowStart = h * (srcData.getWidth() * colorComps);

			for (int w = 0; w < srcData.getWidth(); w++) {
				int pixelStart = rowStart + w * colorComps;

				for (int cc = 0; cc < colorComps; cc++) {
					srcData.setSample(w, h, cc, unsigned(samples[pixelStart + cc]));
				}
			}
		}
	}

	private int[][] unpack8BitArray(byte[] samples, int colorComps, int h, int w) {
		// Row hp*colorComps+cc holds component cc of image row hp.
		int[][] components = new int[h * colorComps][w];

		for (int hp = 0; hp < h; hp++) {
			for (int cc = 0; cc < colorComps; cc++) {
				// The input keeps all w values of one component together within each image row.
				// For h=2, w=3 and 2 components, row 1 component 1 starts at byte 1*6 + 1*3 = 9
				// and fills output row 3.
				int rowStart = (hp * (colorComps * w)) + (cc * w);
				int componentRow = hp * colorComps + cc;

				for (int wp = 0; wp < w; wp++) {
					components[componentRow][wp] = unsigned(samples[rowStart + wp]);
				}
			}
		}

		return components;
	}

	private void unpackGenericRaster(WritableRaster srcData, byte[] samples, int colorComps, int bitsPerComp) throws PDFException {
		// The largest value the depth can hold. For example, 15 for 4 bits.
		double denom = Math.pow(2, bitsPerComp) - 1;
		int sampleIndex = 0;
		boolean eofReached = false;
		int bitIndex = 128;
		int shift = 7;
		// The first byte is read before any check, so an empty samples array fails here with
		// ArrayIndexOutOfBoundsException.
		int sample = unsigned(samples[sampleIndex]);

		for (int h = 0; h < srcData.getHeight(); h++) {
			for (int w = 0; w < srcData.getWidth(); w++) {
				for (int cc = 0; cc < colorComps; cc++) {
					int val = 0;

					for (int bit = 0; bit < bitsPerComp; bit++) {
						// The end-of-data flag is checked only when another bit is needed. Data
						// that ends exactly on the last component does not throw.
						if (eofReached) {
							throw new PDFException("Unexpected end of image.");
						}

						// bitIndex is the mask of the next bit and shift is its position, so this
						// extracts that bit as 0 or 1 and appends it to val. For example, mask 32
						// with shift 5 reads bit 5.
						val = (val << 1) | ((sample & bitIndex) >> shift);
						bitIndex >>= 1;
						shift--;

						if (bitIndex == 0) {
							bitIndex = 128;
							shift = 7;
							sampleIndex++;

							if (sampleIndex < samples.length) {
								sample = unsigned(samples[sampleIndex]);
							} else {
								eofReached = true;
							}
						}
					}

					// Rescales to 0..255 with truncation. For example, a 4-bit value of 10 gives
					// 10/15*255 = 170.
					srcData.setSample(w, h, cc, (int) ((val / denom) * 255));
				}
			}

			// Reset on to new row
			if (bitIndex != 128) {
				// Only a partly read byte is skipped. If the row ended on a byte boundary,
				// bitIndex is already 128 and sampleIndex already points at the next row. For
				// example, 3 pixels of one 4-bit component use 12 bits, so the last 4 bits of the
				// second byte are padding.
				bitIndex = 128;
				shift = 7;
				sampleIndex++;

				if (sampleIndex < samples.length) {
					sample = unsigned(samples[sampleIndex]);
				} else {
					eofReached = true;
				}
			}
		}

	}

	/**
	 * Same bit reader as unpackGenericRaster, but values are kept raw (0..2^bitsPerComp-1). The
	 * input order per image row is one run of w values for each component.
	 */
	private int[][] unpackGenericArray(byte[] samples, int colorComps, int h, int w, int bitsPerComp) throws PDFException {
		int[][] components = new int[h * colorComps][w];

		int sampleIndex = 0;
		boolean eofReached = false;
		int bitIndex = 128;
		int shift = 7;
		int sample = unsigned(samples[sampleIndex]);

		for (int hp = 0; hp < h; hp++) {
			for (int cc = 0; cc < colorComps; cc++) {
				for (int wp = 0; wp < w; wp++) {
					int val = 0;

					for (int bit = 0; bit < bitsPerComp; bit++) {
						if (eofReached) {
							throw new PDFException("Unexpected end of image.");
						}

						val = (val << 1) | ((sample & bitIndex) >> shift);
						bitIndex >>= 1;
						shift--;

						if (bitIndex == 0) {
							bitIndex = 128;
							shift = 7;
							sampleIndex++;

							if (sampleIndex < samples.length) {
								sample = unsigned(samples[sampleIndex]);
							} else {
								eofReached = true;
							}
						}
					}

					// Output row hp*colorComps+cc matches the layout of unpack8BitArray.
					components[hp * colorComps + cc][wp] = val;
				}
			}

			// Reset on to new row
			if (bitIndex != 128) {
				bitIndex = 128;
				shift = 7;
				sampleIndex++;

				if (sampleIndex < samples.length) {
					sample = unsigned(samples[sampleIndex]);
				} else {
					eofReached = true;
				}
			}
		}

		return components;
	}

	/**
	 * Optimization for sample unpacking for single bit images.
	 */
	private void unpack1BitRaster(WritableRaster srcData, byte[] samples, int colorComps) throws PDFException {
		int sampleIndex = 0;
		int bitIndex = 128;
		boolean eofReached = false;
		int sample = unsigned(samples[sampleIndex]);
		int shift = 7;

		for (int h = 0; h < srcData.getHeight(); h++) {
			for (int w = 0; w < srcData.getWidth(); w++) {
				// The end-of-data flag is checked once per pixel, before any of its components are
				// read.
				if (eofReached) {
					throw new PDFException("Unexpected end of image.");
				}

				for (int cc = 0; cc < colorComps; cc++) {
					// Each bit becomes full off or full on: 0 or 255.
					if (((sample & bitIndex) >> shift) == 0) {
						srcData.setSample(w, h, cc, 0);
					} else {
						srcData.setSample(w, h, cc, 255);
					}

					bitIndex >>= 1;
					shift--;

					if (bitIndex == 0) {
						bitIndex = 128;
						shift = 7;
						sampleIndex++;

						if (sampleIndex < samples.length) {
							sample = unsigned(samples[sampleIndex]);
						} else {
							eofReached = true;
						}
					}
				}
			}

			// Reset on to new row
			if (bitIndex != 128) {
				bitIndex = 128;
				shift = 7;
				sampleIndex++;

				if (sampleIndex < samples.length) {
					sample = unsigned(samples[sampleIndex]);
				} else {
					eofReached = true;
				}
			}
		}

	}

	private int[][] unpack1BitArray(byte[] samples, int colorComps, int h, int w) throws PDFException {
		int[][] components = new int[h * colorComps][w];

		int sampleIndex = 0;
		boolean eofReached = false;

		int bitIndex = 128;
		int shift = 7;

		int sample = unsigned(samples[sampleIndex]);

		for (int hp = 0; hp < h; hp++) {
			for (int cc = 0; cc < colorComps; cc++) {
				// The end-of-data flag is checked once per component run, before its w bits are
				// read.
				if (eofReached) {
					throw new PDFException("Unexpected end of image.");
				}

				int componentRow = hp * colorComps + cc;

				for (int wp = 0; wp < w; wp++) {
					// Stores the bit itself, so values here are 0 or 1, unlike the raster path.
					components[componentRow][wp] = ((sample & bitIndex) >> shift);

					bitIndex >>= 1;
					shift--;

					if (bitIndex == 0) {
						bitIndex = 128;
						shift = 7;
						sampleIndex++;

						if (sampleIndex < samples.length) {
							sample = unsigned(samples[sampleIndex]);
						} else {
							eofReached = true;
						}
					}
				}
			}

			// Reset on to new row
			if (bitIndex != 128) {
				bitIndex = 128;
				shift = 7;
				sampleIndex++;

				if (sampleIndex < samples.length) {
					sample = unsigned(samples[sampleIndex]);
				} else {
					eofReached = true;
				}
			}
		}

		return components;
	}

	/**
	 * Converts single bytes from signed format to unsigned format.
	 */
	protected int unsigned(byte aByte) {
		// Masks off sign extension. For example, (byte) -1 becomes 255.
		return 0xFF & aByte;
	}

	protected double[] toDoubleArray(ArrayObject ar) {
		if (ar != null) {
			double[] ret = new double[ar.size()];
			for (int i = 0; i < ar.size(); i++) {
				ret[i] = PdfUtils.toDouble(ar.getElement(i));
			}
			return ret;
		}
		return null;
	}

	public void draw(Graphics2DAdapter g, AffineTransform at) {
		// Calls createImage on every draw and renders it under the given transform.
		g.graphics.drawRenderedImage(createImage(), at);
	}

	public LayerVisibility getGroup() {
		return group;
	}

	public void setGroup(LayerVisibility group) {
		this.group = group;
	}

	/**
	 * An image with no group is always visible. Only a group that reports itself hidden suppresses
	 * it.
	 */
	public boolean isVisible() {
		if(group != null && !group.isVisible())
			return false; // suppress hidden images
		else
			return true;
	}

}
