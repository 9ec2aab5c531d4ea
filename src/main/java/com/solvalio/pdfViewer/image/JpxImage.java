/*
 * Keeps the image stream's bytes as given by decodeUntilFilter for JPXDecode and hands them to a
 * registered "jpeg2000" ImageIO reader when a rendering is needed. createImage asks the inherited
 * size-keyed cache for the stream's own Width and Height, so decoding repeats only when the size
 * changes or the cached image has been released.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.colorspace.ColorSpace;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * A JPEG 2000 (JPXDecode) image, decoded by the JPEG 2000 reader of jai-imageio. The colours come
 * from the JPEG 2000 data itself; the colour space is not read.
 */
public class JpxImage extends ScaledImageDecoder {
	private int width;
	private int height;
	private byte[] data;

	public JpxImage(StreamObject stream, ColorSpace colorSpace) throws PDFException {
		this.width = PdfUtils.toInt(stream.get(WIDTH));
		this.height = PdfUtils.toInt(stream.get(HEIGHT));
		this.data = stream.decodeUntilFilter("JPXDecode");
	}

	protected BufferedImage renderAt(int w, int h) throws PDFException {
		// The requested w and h are not used: the reader decodes image 0 at its full size.
		ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg2000").next();
		try {
			reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
			return reader.read(0);
		} catch (IOException e) {
			throw new PDFException("Error reading JPEG 2000 image: " + e.getMessage());
		} finally {
			// The reader is disposed of whether read returns or throws.
			reader.dispose();
		}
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
