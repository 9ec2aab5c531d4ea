package com.solvalio.pdfViewer.image;

import com.solvalio.jbig2.decoder.Jbig2Decoder;
import com.solvalio.jbig2.error.DecodeException;
import com.solvalio.jbig2.page.Jbig2Page;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.colorspace.ColorSpace;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * JBIG2 decoder. This class is used by classes in this package to read JBIG2
 * data and use such data as a BufferedImage object.
 */
public class Jbig2Image extends ScaledImageDecoder {
	/**
	 * Width of the JBIG2 image.
	 */
	private int width;

	/**
	 * Height of the JBIG2 image
	 */
	private int height;

	/**
	 * Refers to JBIG2 image data extracted from a PDF document
	 */
	private byte[] data;

	/**
	 * Global data used to decode JBIG2 images
	 */
	private byte[] globals;

	/**
	 * Key in the decoder parameters to use for the Globals.
	 */
	private static final String GLOBALS_KEY = "JBIG2Globals";

	/**
	 * Byte values for the two bit states, used when extracting a reduced region.
	 */
	private static final byte[] PALETTE_MASK = { (byte) 0xFF, 0 };

	/**
	 * Gray color model used for reduced images.
	 */
	private static IndexColorModel PALETTE;

	/**
	 * Builds a linear 256 level gray palette.
	 */
	static {
		byte[] reds = new byte[256];
		for (int c = 0; c < 256; c++) {
			reds[c] = (byte) c;
		}

		// Index c maps to gray level c, so in PALETTE_MASK the value 0xFF is white and 0 is black.
		PALETTE = new IndexColorModel(8, 256, reds, reds, reds);
	}

	/**
	 * Constructs a JBIG2 image that reads the size and the encoded JBIG2 data
	 * of an image stream.
	 * 
	 * @param stm
	 *            Stream containing JBIG2 image data.
	 * @param colorSpace
	 *            Color space of the image (not used).
	 * @throws PDFException
	 *             if the image does not have 1 bit per component.
	 */
	public Jbig2Image(StreamObject stm, ColorSpace colorSpace) throws PDFException {
		// JBIG2 images are bilevel, so any other bit depth is rejected before the data is read.
		if (PdfUtils.toInt(stm.get(BITS_PER_COMPONENT)) != 1) {
			throw new PDFException("Invalid JBIG2 Image");
		}

		this.width = PdfUtils.toInt(stm.get(WIDTH));
		this.height = PdfUtils.toInt(stm.get(HEIGHT));
		// Only filters up to JBIG2Decode are applied, leaving the encoded JBIG2 data for the
		// decoder.
		this.data = stm.decodeUntilFilter("JBIG2Decode");

		this.globals = getGlobals(stm);
	}

	/**
	 * Return the image height.
	 * 
	 * @return Image Height.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Return the image width.
	 * 
	 * @return Image Width.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Only the first decoded page is used.
	 */
	protected BufferedImage renderAt(int w, int h) throws PDFException {
		try {
			@SuppressWarnings("unchecked")
			Vector<Jbig2Page> pages = Jbig2Decoder.decode(globals, data, true);

			if (pages != null && pages.size() > 0) {
				Jbig2Page page = pages.get(0);

				// A reduced gray image is built only when both requested dimensions are smaller
				// than the stored size. Otherwise the page image is returned at full size.
				if (w < width && h < height) {
					byte[] data = page.getData();

					// The page data is read as a packed 1-bit raster using the stored width and
					// height.
					WritableRaster source = Raster.createPackedRaster(new DataBufferByte(data, data.length), width, height, 1, null);
					byte[] val = BitmapUtils.extractRegion(source, PALETTE_MASK, w, h);

					// The raster is one byte per pixel with a single band and a scanline stride of
					// w.
					WritableRaster raster = Raster.createInterleavedRaster(new DataBufferByte(val, val.length), w, h, w, 1, BANDS, null);

					return new BufferedImage(PALETTE, raster, false, null);
				} else {
					return page.getImage();
				}
			} else {
				throw new PDFException("No JBIG2 Pages Present");
			}
		} catch (DecodeException e) {
			throw new PDFException(e.getMessage());
		}
	}

	public synchronized BufferedImage createImage() {
		return getScaledImage(width, height);
	}

	/**
	 * Band offsets of the single band gray raster.
	 */
	private static final int BANDS[] = { 0 };

	/**
	 * Returns the globals for this JBIG2 image if they exist.
	 * 
	 * @return the decoded globals, or null.
	 */
	private static byte[] getGlobals(StreamObject stm) throws PDFException {
		byte[] result = null;
		// Globals are null when no JBIG2Decode parameters or no JBIG2Globals entry is present.
		PdfDictionary params = findJbig2Params(stm);
		if (params != null) {
			StreamObject globals = (StreamObject) PdfObject.resolve(params.get(GLOBALS_KEY));
			if (globals != null) {
				result = globals.getDecodedBytes();
			}
		}

		return result;
	}

	/**
	 * Finds the JBIG2 decoder parameters in this stream object
	 * 
	 * @return the JBIG2Decode parameters if this stream object has them.
	 */
	private static PdfDictionary findJbig2Params(StreamObject stm) {
		PdfObject filter = stm.get(FILTER);

		if (filter != null) {
			if (filter instanceof ArrayObject) {
				ArrayObject filters = (ArrayObject) filter;
				// Filters and DecodeParms are parallel arrays, so the parameters for JBIG2Decode
				// sit at the same index.
				ArrayObject params = (ArrayObject) PdfObject.resolve(stm.get(DECODE_PARMS));

				for (int c = 0; c < filters.size(); c++) {
					PdfName nm = (PdfName) filters.getElement(c);

					if (nm.matches("JBIG2Decode") && params != null && params.getElement(c) != null && params.getElement(c) instanceof PdfDictionary) {
						return (PdfDictionary) params.getElement(c);
					}
				}

				return null;
			} else if (filter instanceof PdfName && ((PdfName) filter).matches("JBIG2Decode")) {
				return (PdfDictionary) stm.get(DECODE_PARMS);
			}
		}

		return null;
	}

	/**
	 * Decodes the JBIG2 pages in the provided stream object.
	 */
	@SuppressWarnings("rawtypes")
	public static Vector decodePages(StreamObject stm) throws PDFException, DecodeException {
		// All decoded pages are returned, not just the first.
		byte[] data = stm.decodeUntilFilter("JBIG2Decode");
		return Jbig2Decoder.decode(getGlobals(stm), data, true);
	}
}
