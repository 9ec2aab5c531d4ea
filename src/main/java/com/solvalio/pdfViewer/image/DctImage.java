/*
 * Decodes a JPEG-compressed image stream into a BufferedImage. It chooses the color conversion
 * from the PDF color space and the JPEG's own marker data, then applies an optional soft mask and
 * can shrink the result. The constructor reads the size, bit depth and decode array, and keeps the
 * bytes left after undoing every filter ahead of the JPEG one. renderAt calls decodeJpeg on each
 * call, so those bytes are decoded again for every requested size. createImage hands the full
 * stream size to the inherited getScaledImage.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.colorspace.CMYKColorSpace;
import com.solvalio.pdfViewer.colorspace.CalRGBColorSpace;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.GrayColorSpace;
import com.solvalio.pdfViewer.colorspace.RGBColorSpace;
import com.solvalio.pdfViewer.colorspace.YCCKColorSpace;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class DctImage extends ScaledImageDecoder {
	private int width;
	private int height;
	private int bitsPerComponent;
	private double decodeArray[];
	private ColorSpace colorSpace;

	private byte[] data;

	private SoftMask softMask;

	public DctImage(StreamObject stmObj, ColorSpace colorSpace, SoftMask softMask) throws PDFException {
		this.width = PdfUtils.toInt(stmObj.get(WIDTH));
		this.height = PdfUtils.toInt(stmObj.get(HEIGHT));
		this.bitsPerComponent = PdfUtils.toInt(stmObj.get(BITS_PER_COMPONENT));

		try {
			// The filter may be named in full or in its short form. If undoing up to the full name
			// throws a PDFException, the short name is tried instead, and a failure there leaves
			// the constructor.
			this.data = stmObj.decodeUntilFilter("DCTDecode");
		} catch (PDFException e) {
			this.data = stmObj.decodeUntilFilter("DCT");
		}

		this.softMask = softMask;

		this.colorSpace = colorSpace;

		// A missing Decode entry gives null, which is passed unchanged to rasterToImage.
		this.decodeArray = toDoubleArray((ArrayObject) stmObj.get(DECODE));
	}

	private BufferedImage decodeJpeg() throws PDFException {
		JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(data));

		try {
			BufferedImage img = null;

			// The codec's own color conversion is used first. That result is replaced only when
			// the 0xEE marker data starts with the expected signature text (case-insensitive), is
			// exactly 12 bytes long and has 0 in its last byte. In that case the raw samples are
			// converted through rasterToImage with the stream's color space.
			if (colorSpace instanceof RGBColorSpace || colorSpace instanceof CalRGBColorSpace) {
				img = decoder.decodeAsBufferedImage();

				byte[][] marker = decoder.getJPEGDecodeParam().getMarkerData(0xEE);
				if (marker != null && marker[0] != null && new String(marker[0]).toLowerCase().startsWith("adobe")) {
					if (marker[0].length == 12 && marker[0][11] == 0) {
						// A second decoder over the same bytes is needed because the first one has
						// already consumed its input stream.
						Raster raster = JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(data)).decodeAsRaster();
						img = ColorSpaceImage.rasterToImage(data, raster, bitsPerComponent, decodeArray, colorSpace);
					}
				}
			} else if (colorSpace instanceof GrayColorSpace) {
				img = decoder.decodeAsBufferedImage();
			} else if (colorSpace instanceof CMYKColorSpace) {
				// CMYK data is always taken as a raw raster and converted by rasterToImage. Only a
				// matching 12-byte marker whose last byte is 2 switches the conversion to YCCK;
				// any other marker keeps the PDF color space.
				ColorSpace t_colorSpace = colorSpace;

				Raster raster = decoder.decodeAsRaster();

				byte[][] marker = decoder.getJPEGDecodeParam().getMarkerData(0xEE);
				if (marker != null && marker[0] != null && new String(marker[0]).toLowerCase().startsWith("adobe") && marker[0].length == 12 && marker[0][11] == 2) {
					t_colorSpace = new YCCKColorSpace();
				}

				img = ColorSpaceImage.rasterToImage(data, raster, bitsPerComponent, decodeArray, t_colorSpace);
			} else {
				// Every color space not tested above goes through the same steps as the RGB
				// branch.
				img = decoder.decodeAsBufferedImage();

				byte[][] marker = decoder.getJPEGDecodeParam().getMarkerData(0xEE);
				if (marker != null && marker[0] != null && new String(marker[0]).toLowerCase().startsWith("adobe")) {
					if (marker[0].length == 12 && marker[0][11] == 0) {
						Raster raster = JPEGCodec.createJPEGDecoder(new ByteArrayInputStream(data)).decodeAsRaster();
						img = ColorSpaceImage.rasterToImage(data, raster, bitsPerComponent, decodeArray, colorSpace);
					}
				}
			}

			// The mask needs an alpha channel, so the decoded image is first painted into a new
			// ARGB image of the same size, and the mask is applied to that copy.
			if (softMask != null) {
				BufferedImage masked = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
				masked.createGraphics().drawImage(img, 0, 0, null);
				softMask.applyTo(masked);
				img = masked;
			}

			return img;
		} catch (IOException e) {
			// The message of the IOException is not carried into the PDFException.
			throw new PDFException("Error reading JPEG Image.");
		}
	}

	/**
	 * Shrinks only when both requested sides are below the stream's Width and Height. If just one
	 * side is smaller, or neither, the decoded image is returned at full size. For example, a
	 * 400x300 stream asked for 200x150 gets factors 0.5 and 0.5.
	 */
	protected BufferedImage renderAt(int w, int h) throws PDFException {
		BufferedImage image = decodeJpeg();

		// Resize image
		if (w < width && h < height) {
			ColorModel colorModel = image.getColorModel();
			// The target reuses the decoded image's color model, so the filter writes into a
			// compatible raster of exactly w by h.
			BufferedImage scaled = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(w, h), colorModel.isAlphaPremultiplied(), null);

			if (PDFRenderHints.isImageSmoothReduction()) {
			}

			// The factors come from the dictionary size, not from the decoded image's own size.
			double scaleW = (double) w / width;
			double scaleH = (double) h / height;

			AffineTransformOp scaleOp = new AffineTransformOp(AffineTransform.getScaleInstance(scaleW, scaleH), AffineTransformOp.TYPE_BILINEAR);
			scaleOp.filter(image, scaled);

			image = scaled;
		}

		return image;
	}

	/**
	 * Synchronized on this decoder, so concurrent calls to createImage run one at a time.
	 */
	public synchronized BufferedImage createImage() {
		return getScaledImage(width, height);
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}
