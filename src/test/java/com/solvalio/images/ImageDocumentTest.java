/*
 * Tests ImageDocument on a two-page PDF built with PDFDocument: page sizes, images at 72 and 144
 * dpi, a clipped sub-image, and PNG, JPEG and TIFF output to streams and files, including one TIFF
 * holding both pages. assertPage checks a rendered page for the blue rectangle, dark text pixels
 * and the gray watermark row, allowing a per-channel tolerance so lossy JPEG passes too.
 */
package com.solvalio.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfProcess.PDFPage;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Test;

public class ImageDocumentTest {
	private static final int BLUE = 0x0000FF;

	/** Two pages of 200 x 100 points: a blue rectangle at (10, 10) and "Hi" at (80, 30). */
	private static ImageDocument document() throws Exception {
		PDFDocument doc = new PDFDocument();
		for (int i = 0; i < 2; i++) {
			PDFPage page = doc.appendNewPage(200, 100);
			// Coordinates run down from the top left, as the checks show: pixel (35, 25) lies
			// inside the rectangle's 10 to 60 by 10 to 40 span.
			page.fillShape(new Rectangle2D.Double(10, 10, 50, 30), Color.blue, 0, 0, null);
			page.drawText("Hi", new Font("Helvetica", Font.BOLD, 20), Color.black, 80, 30, null);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);
		return new ImageDocument(new ByteArrayInputStream(out.toByteArray()), null);
	}

	/** Checks the blue rectangle, the black text and the gray demo watermark at 72 dpi. */
	private static void assertPage(BufferedImage img, int tolerance) {
		assertEquals(200, img.getWidth());
		assertEquals(100, img.getHeight());
		assertTrue(near(img.getRGB(35, 25), BLUE, tolerance));
		int text = 0;
		int watermark = 0;
		for (int x = 80; x < 110; x++) {
			for (int y = 12; y < 30; y++) {
				// Counts near-black pixels in the 30 by 18 block above the text baseline at y 30.
				text += near(img.getRGB(x, y), 0, tolerance) ? 1 : 0;
			}
		}
		for (int x = 0; x < 200; x++) {
			watermark += near(img.getRGB(x, 90), 0xCCCCCC, tolerance) ? 1 : 0;
		}
		assertTrue(text > 20 && watermark > 20);
	}

	private static boolean near(int rgb, int expected, int tolerance) {
		// Compares blue, green and red bytes in turn, ignoring alpha; 0x0010F0 against 0x0000FF
		// differs by 16 in green and 15 in blue, so it passes at tolerance 16.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((rgb >> shift & 0xFF) - (expected >> shift & 0xFF)) > tolerance) {
				return false;
			}
		}
		return true;
	}

	private static BufferedImage read(byte[] data) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	@Test
	public void rendersAndSavesPages() throws Exception {
		ImageDocument doc = document();
		assertEquals(200, doc.getPageWidth(0), 0);
		assertEquals(100, doc.getPageHeight(0), 0);
		assertPage(doc.getPageImage(0), 0);
		// At 144 dpi each point is two pixels: 200 points give 400, and point (35, 25) becomes
		// (70, 50).
		BufferedImage scaled = doc.getScaledPageImage(1, 144);
		assertEquals(400, scaled.getWidth());
		assertEquals(BLUE, scaled.getRGB(70, 50) & 0xFFFFFF);
		// The clip starts at x 50, so pixel (10, 50) is point (55, 25), inside the rectangle, and
		// (30, 50) is (65, 25), past its right edge at 60.
		BufferedImage sub = doc.getPageSubImage(0, new Rectangle2D.Double(50, 0, 100, 50), 144);
		assertEquals(200, sub.getWidth());
		assertEquals(BLUE, sub.getRGB(10, 50) & 0xFFFFFF);
		assertEquals(0xFFFFFF, sub.getRGB(30, 50) & 0xFFFFFF);

		File file = File.createTempFile("page", ".img");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.savePageAsPNG2(0, out, 72);
			assertPage(read(out.toByteArray()), 0);
			doc.savePageAsPNGToFile(0, file.getPath(), 72);
			assertPage(ImageIO.read(file), 0);
			out.reset();
			doc.savePageAsJPEG2(0, out, 72, 0.9f);
			// JPEG is lossy, so its pixels may be off by 40 per channel.
			assertPage(read(out.toByteArray()), 40);
			doc.savePageAsJPEGToFile(0, file.getPath(), 72, 0.9f);
			assertPage(ImageIO.read(file), 40);
			out.reset();
			doc.savePageAsTIFF2(0, out, 72, "LZW");
			assertPage(read(out.toByteArray()), 0);
			doc.savePageAsTIFFToFile(0, file.getPath(), 72, "LZW");
			assertPage(ImageIO.read(file), 0);
			out.reset();
			doc.saveDocumentAsTIFF(out, 72, "LZW");
			ImageReader reader = ImageIO.getImageReadersByFormatName("TIFF").next();
			reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
			// getNumImages(true) counts every page in the TIFF, and the second page is then
			// checked.
			assertEquals(2, reader.getNumImages(true));
			assertPage(reader.read(1), 0);
			doc.saveDocumentAsTIFFToFile(file.getPath(), 72, "LZW");
			assertTrue(Files.size(file.toPath()) > 0);
		} finally {
			file.delete();
		}
	}
}
