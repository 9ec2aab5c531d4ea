package com.solvalio.jbig2.decoder;

import com.solvalio.jbig2.error.DecodeException;
import com.solvalio.jbig2.page.Jbig2Page;

import org.apache.pdfbox.jbig2.JBIG2ImageReader;
import org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Decodes JBIG2 data through the JBIG2 image reader of Apache PDFBox.
 */
public class Jbig2Decoder {

	/**
	 * Decodes every page of the data.
	 * 
	 * @param globals the segments shared by several images (the JBIG2Globals stream), or null.
	 * @param data the page segments.
	 * @param embedded true for the embedded form that PDF uses, without a file header; the reader
	 *            tells the two forms apart by itself.
	 * @return a Vector of Jbig2Page.
	 */
	public static Vector<Jbig2Page> decode(byte[] globals, byte[] data, boolean embedded) throws DecodeException {
		// As in PDF readers, the global segments simply come before the page's own.
		byte[] all = data;
		// Without globals the caller's array is read as is, not copied.
		if (globals != null) {
			all = new byte[globals.length + data.length];
			System.arraycopy(globals, 0, all, 0, globals.length);
			System.arraycopy(data, 0, all, globals.length, data.length);
		}

		try {
			JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
			// The finally disposes the reader even when a page fails to read.
			try {
				reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(all)));

				Vector<Jbig2Page> pages = new Vector<Jbig2Page>();
				// With true the reader scans the whole stream to count the pages.
				int count = reader.getNumImages(true);
				for (int i = 0; i < count; i++) {
					pages.add(new Jbig2Page(reader.read(i, reader.getDefaultReadParam())));
				}
				return pages;
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			// Only the message is passed on; the IOException itself is not attached.
			throw new DecodeException("Error decoding JBIG2 data: " + e.getMessage());
		}
	}
}
