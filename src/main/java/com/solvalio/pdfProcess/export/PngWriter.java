package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.PDFException;
import com.sun.imageio.plugins.png.PNGMetadata;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * PngWriter is used to write an image as PNG.
 *
 */
public class PngWriter {
	/**
	 * Writes the image to the stream.
	 *
	 * @param out
	 *            Output stream to write the image to.
	 * @param bi
	 *            Image to be written to the stream.
	 * @param dpi
	 *            DPI setting of the image.
	 * @throws IOException
	 * @throws PDFException
	 */
	public static void write(OutputStream out, BufferedImage bi, double dpi) throws PDFException, IOException {
		// The first registered PNG writer is used. If none is available, an exception is thrown.
		Iterator iter = ImageIO.getImageWritersByFormatName("PNG");
		if (!iter.hasNext())
			throw new PDFException("No TIFF Writers Available.");

		ImageWriter writer = (ImageWriter) iter.next();
		ImageWriteParam param = writer.getDefaultWriteParam();

		// This uses the JDK-internal PNGMetadata class to set the pHYs chunk directly.
		PNGMetadata meta = new PNGMetadata();
		// Meters per inch; the resolution is stored in pixels per meter.
		final double PT = 0.0254f;
		// The value is rounded up to whole pixels per meter; 72 dpi becomes 2835. The float
		// literal makes the constant slightly inexact.
		int ppm = (int) Math.ceil(dpi / PT);
		meta.pHYs_pixelsPerUnitXAxis = ppm;
		meta.pHYs_pixelsPerUnitYAxis = ppm;
		// A unit specifier of 1 means the pHYs values are pixels per meter, so viewers can recover
		// the DPI.
		meta.pHYs_unitSpecifier = 1;
		meta.pHYs_present = true;

		MemoryCacheImageOutputStream output = new MemoryCacheImageOutputStream(out);
		writer.setOutput(output);
		writer.write(null, new IIOImage(bi, null, meta), param);

		// The cache stream must be flushed and closed so the buffered bytes reach out. Closing it
		// does not close out, which stays open for the caller.
		output.flush();
		output.close();
		out.flush();
	}
}
