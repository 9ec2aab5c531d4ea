/*
 * Checks document writing: re-saving a file that was read through a cross-reference stream,
 * Graphics2D drawing on new pages, round trips from PDF pages to JPEG, PNG and TIFF and back into
 * an image-based PDF, drawing into optional layers, and laying out RTF into pages. run writes the
 * bytes to a temporary file, starts an external tool on it and returns what the tool printed, so
 * qpdf and pdftotext must be on the PATH. save serialises a document in memory and requires qpdf
 * --check to pass before returning the bytes.
 */
package com.solvalio.pdfProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvalio.images.ImageDocument;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.ui.PdfUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DocumentWriteTest {
	/**
	 * Runs the tool on the PDF (pdftotext writes the text to its output) and returns what it
	 * prints; fails unless the tool exits with 0.
	 */
	public static String run(byte[] pdf, String... cmd) throws Exception {
		File f = File.createTempFile("test", ".pdf");
		f.deleteOnExit();
		Files.write(f.toPath(), pdf);
		List<String> args = new ArrayList<String>(Arrays.asList(cmd));
		// The PDF path is always the last argument, except that pdftotext also gets "-" so that it
		// prints the text instead of writing a file.
		args.add(f.getPath());
		if (cmd[0].equals("pdftotext")) {
			args.add("-");
		}
		// stderr is merged into stdout, so the failure message includes the tool's complaints.
		Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so a full pipe cannot stall the tool.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	static byte[] save(PDFDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);
		// Only the exit code matters here, and qpdf's printed report is dropped.
		run(out.toByteArray(), "qpdf", "--check");
		return out.toByteArray();
	}

	@Test
	public void savesFileReadThroughCrossReferenceStream() throws Exception {
		PDFDocument doc = new PDFDocument(getClass().getResourceAsStream("/com/solvalio/pdf/ui/object-streams.pdf"), null);
		PDFDocument back = DocumentReadTest.read(save(doc));
		assertEquals(2, back.getPageCount());
		// The saved copy's text may end with "Demo Version", which is stripped before the texts
		// are compared.
		assertEquals(doc.getText(2), back.getText(2).replaceFirst("Demo Version$", ""));
	}

	@Test
	public void drawsOnNewPages() throws Exception {
		PDFDocument doc = new PDFDocument();
		// The graphics use top-down coordinates with y growing downwards, so the line at y 190
		// runs along the bottom of the 200-point page.
		Graphics2D g = doc.appendNewPage(300, 200).createGraphics();
		g.setFont(new Font("SansSerif", Font.BOLD, 14));
		g.setColor(Color.red);
		g.drawString("Bold sans", 20, 30);
		g.setFont(new Font("Serif", Font.ITALIC, 12));
		g.drawString("Serif italic", 20, 50);
		g.setColor(Color.blue);
		g.setStroke(new BasicStroke(4));
		g.drawLine(0, 190, 300, 190);
		g.fillRect(150, 20, 40, 30);
		g.setPaint(new GradientPaint(0, 100, Color.green, 0, 150, Color.yellow));
		g.fillOval(20, 100, 100, 50);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g.setColor(Color.black);
		g.fillRect(200, 100, 50, 50);
		g.setComposite(AlphaComposite.SrcOver);
		// A fresh BufferedImage's graphics paint in white by default, so this image is a white
		// square.
		BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		img.createGraphics().fillRect(0, 0, 20, 20);
		g.drawImage(img, 260, 20, null);
		// Inserting at index 0 puts the 200 by 100 page first, which makes the drawn page
		// getPage(1).
		doc.insertNewPage(200, 100, 0).createGraphics().drawString("First page", 10, 40);
		DocumentInfo info = doc.getDocumentInfo();
		info.setTitle("Drawing");
		doc.setDocumentInfo(info);
		doc.setPageMode("UseOutlines");
		File file = File.createTempFile("draw", ".pdf");
		file.deleteOnExit();
		doc.saveDocument(file.getPath());

		byte[] data = Files.readAllBytes(file.toPath());
		run(data, "qpdf", "--check");
		String text = run(data, "pdftotext");
		assertTrue(text, text.contains("First page") && text.contains("Serif italic") && text.contains("Bold sans"));
		PDFDocument back = DocumentReadTest.read(data);
		assertEquals("Drawing", back.getDocumentInfo().getTitle());
		assertEquals("UseOutlines", back.getPageMode());
		// The saved output carries the "Demo Version" text.
		assertTrue(back.getText(1).contains("Demo Version"));
		PdfDictionary res = (PdfDictionary) back.getPage(1).getPageDictionary().getObject("Resources");
		BufferedImage page = back.getPage(1).getImage();
		// This point lies inside the blue rectangle spanning x 150 to 190 and y 20 to 50.
		assertEquals(0x0000FF, page.getRGB(170, 35) & 0xFFFFFF);
		// This point lies on the 4-point blue line at y 190.
		assertEquals(0x0000FF, page.getRGB(5, 190) & 0xFFFFFF);
		// This point lies inside the white image drawn at 260 to 280 across and 20 to 40 down.
		assertEquals(0xFFFFFF, page.getRGB(270, 30) & 0xFFFFFF);
		// Black at half opacity over white leaves about 0x7F in each channel, and blue is checked
		// with a tolerance of 2.
		assertEquals(0x7F, page.getRGB(225, 125) & 0xFF, 2);
		// the gradient oval: green at its top, yellow at its bottom
		assertTrue((page.getRGB(70, 103) >> 16 & 0xFF) < 0x20 && (page.getRGB(35, 141) >> 16 & 0xFF) > 0xC0);
		PdfDictionary patterns = (PdfDictionary) res.getObject("Pattern");
		// The first pattern in the resources is taken to be the gradient's, and its shading is
		// read.
		PdfDictionary shading = (PdfDictionary) ((PdfDictionary) patterns.getObject(patterns.keys().nextElement())).getObject("Shading");
		// from y 100 to 150 down the page: from 100 to 50 up the PDF page
		ArrayObject coords = (ArrayObject) shading.getObject("Coords");
		// Coords are x0 y0 x1 y1, so element 3 is the end point's y: 200 - 150 = 50.
		assertEquals(50, PdfUtils.toFloat(coords.getElement(3)), 0.01);
	}

	@Test
	public void appendsImagesAsPages() throws Exception {
		PDFDocument src = new PDFDocument();
		for (int i = 0; i < 2; i++) {
			// Two 100 by 50 pages, the first filled red and the second blue.
			src.appendNewPage(100, 50).fillShape(new Rectangle2D.Double(0, 0, 100, 50), i == 0 ? Color.red : Color.blue, 0, 0, null);
		}
		File dir = Files.createTempDirectory("img").toFile();
		ImageDocument images = new ImageDocument(new ByteArrayInputStream(save(src)), null);
		// Pages are rendered at 144 dpi: page 0 goes to JPEG, page 1 to PNG, and the whole
		// document to TIFF.
		images.savePageAsJPEGToFile(0, dir + "/p.jpg", 144, 0.9f);
		images.savePageAsPNGToFile(1, dir + "/p.png", 144);
		images.saveDocumentAsTIFFToFile(dir + "/p.tif", 144, null);

		ImageDocument doc = new ImageDocument();
		doc.appendPNGFileAsPage(dir + "/p.png");
		doc.appendTIFFFileAsPages(dir + "/p.tif");
		doc.appendTIFFAsPages(new FileInputStream(dir + "/p.tif"));
		doc.appendJPEGFileAsPage(dir + "/p.jpg");
		// The result is JPEG (red) at index 0, then PNG (blue), two TIFF pages (red, blue), the
		// same TIFF again from a stream (red, blue) and the appended JPEG (red), 7 pages in all.
		doc.appendJPEGFileAsPageAt(dir + "/p.jpg", 0);
		doc.saveDocumentToFile(dir + "/out.pdf");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);
		run(Files.readAllBytes(new File(dir + "/out.pdf").toPath()), "qpdf", "--check");
		run(out.toByteArray(), "qpdf", "--check");

		ImageDocument back = new ImageDocument(new ByteArrayInputStream(out.toByteArray()), null);
		assertEquals(7, back.getPageCount());
		// red, blue, red, blue, red, blue, red
		for (int i = 0; i < 7; i++) {
			// Even though the images were rendered at 144 dpi, the pages come back at their 100 by
			// 50 size.
			assertEquals(100, back.getPageWidth(i), 0.5);
			assertEquals(50, back.getPageHeight(i), 0.5);
			int rgb = back.getPageImage(i).getRGB(10, 40);
			// Even pages must have a strong red byte and odd pages a strong blue byte, which
			// leaves room for JPEG loss.
			assertTrue(Integer.toHexString(rgb), (i % 2 == 0 ? rgb >> 16 & 0xFF : rgb & 0xFF) > 200);
		}
	}

	@Test
	public void drawsOnLayers() throws Exception {
		PDFDocument doc = new PDFDocument();
		PDFPage page = doc.appendNewPage(300, 200);
		Layer shown = doc.addLayer("Shown", 1);
		// By the later assertions, the second argument sets the starting visibility: 1 shown, 0
		// hidden.
		doc.addLayer("Hidden", 0);
		page.createGraphics(shown).drawString("Visible layer", 10, 100);
		// Layer index 1 is the hidden one.
		page.createGraphics(doc.getLayer(1)).drawString("Hidden layer", 10, 150);
		page.createGraphics(doc.getLayer(1)).fillRect(200, 20, 50, 50);
		assertEquals(2, doc.getLayerCount());

		byte[] data = save(doc);
		String text = run(data, "pdftotext");
		// pdftotext leaves out the text of the hidden layer.
		assertTrue(text, text.contains("Visible layer") && !text.contains("Hidden layer"));
		PDFDocument back = DocumentReadTest.read(data);
		assertEquals(2, back.getLayerCount());
		assertEquals("Hidden", back.getLayer(1).getName());
		assertTrue(back.getLayer(0).isVisible());
		assertFalse(back.getLayer(1).isVisible());
		// the renderer follows the layer's visibility
		assertEquals(0xFFFFFF, back.getPage(0).getImage().getRGB(225, 45) & 0xFFFFFF);
		back.getLayer(1).setVisible(true);
		assertEquals(0, back.getPage(0).getImage().getRGB(225, 45) & 0xFFFFFF);
	}

	@Test
	public void laysOutRtfIntoPages() throws Exception {
		// 40 paragraphs in 12-point Helvetica (fs24 counts half points).
		StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\fs24 ");
		for (int i = 1; i <= 40; i++) {
			rtf.append("Line number " + i + " of text.\\par\n");
		}
		File file = File.createTempFile("text", ".rtf");
		file.deleteOnExit();
		Files.write(file.toPath(), (rtf + "}").getBytes("ISO-8859-1"));
		PageFormat format = new PageFormat();
		Paper paper = new Paper();
		paper.setSize(300, 300);
		paper.setImageableArea(20, 20, 260, 260);
		// The page is 300 points square with a 260-point imageable area, and by the next assertion
		// the 40 lines fill three pages.
		format.setPaper(paper);

		PDFDocument doc = PDFDocument.loadRTF(file.getPath(), format);
		assertEquals(3, doc.getPageCount());
		String text = run(save(doc), "pdftotext");
		assertTrue(text, text.contains("Line number 1 of text.") && text.contains("Line number 40 of text."));

		// a paragraph whose space before puts it wholly below the first page goes on the next
		Files.write(file.toPath(), "{\\rtf1\\ansi First.\\par\\pard\\sb6000 Far.\\par\\pard After.\\par}".getBytes("ISO-8859-1"));
		text = run(save(PDFDocument.loadRTF(file.getPath(), format)), "pdftotext");
		assertTrue(text, text.contains("Far.") && text.contains("After."));
	}
}
