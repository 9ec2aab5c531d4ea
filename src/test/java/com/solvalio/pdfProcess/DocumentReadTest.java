/*
 * Tests reading PDF files through PDFDocument: text extraction, word splitting, font mapping,
 * rendering, the page limit and printing. pdf builds a complete file with a correct xref table
 * from object bodies, so hand-written content goes through the normal reading path;
 * writtenDocumentReadsBack instead writes a document with the API and reads it back. Text
 * extracted from each page ends with a "Demo Version" line, and unregistered reading keeps at most
 * ten pages; the expected values build both in.
 */
package com.solvalio.pdfProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.ui.PdfUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DocumentReadTest {
	/** A PDF file of the objects (object i + 1 is objs[i]); object 1 is the catalog. */
	static byte[] pdf(String... objs) throws Exception {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		// off[i] is the byte offset of object i + 1; sb.length() equals it because every character
		// becomes one byte under ISO-8859-1.
		int[] off = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			off[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		// One subsection from object 0 with objs.length + 1 entries; entry 0 is the free-list head
		// with generation 65535.
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int o : off) {
			// Each entry is a 10-digit offset, a 5-digit generation and "n", ending in space and
			// newline for the fixed 20 bytes; offset 9 gives "0000000009 00000 n \n".
			sb.append(String.format("%010d 00000 n \n", o));
		}
		sb.append("trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return sb.toString().getBytes("ISO-8859-1");
	}

	static String stream(String data) {
		// /Length counts characters, so data must hold single-byte characters, as the TrueType
		// test ensures by reading its bytes as ISO-8859-1.
		return "<< /Length " + data.length() + " >>\nstream\n" + data + "\nendstream";
	}

	static PDFDocument read(byte[] data) throws Exception {
		return new PDFDocument(new ByteArrayInputStream(data), null);
	}

	/** True when a pixel of the area has a color the test accepts. */
	static boolean any(BufferedImage img, int x0, int y0, int x1, int y1, java.util.function.IntPredicate rgb) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				// The mask drops the alpha byte so predicates compare plain 0xRRGGBB values.
				if (rgb.test(img.getRGB(x, y) & 0xFFFFFF)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void writtenDocumentReadsBack() throws Exception {
		PDFDocument doc = new PDFDocument();
		DocumentInfo info = doc.getDocumentInfo();
		info.setTitle("Report \u20ac");
		doc.setDocumentInfo(info);
		PDFPage page = doc.appendNewPage(200, 100);
		page.fillShape(new Rectangle2D.Double(10, 10, 50, 30), Color.blue, 0, 0, null);
		// The parentheses and the euro sign exercise string escaping and a character outside
		// ASCII.
		page.drawText("Hi (\u20ac)", new Font("Times", Font.PLAIN, 16), Color.black, 80, 30, null);
		// Java reports both fonts as Dialog.plain when Times is not installed
		page.drawText("Sans", new Font("Dialog", Font.PLAIN, 16), Color.black, 80, 60, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);

		PDFDocument back = read(out.toByteArray());
		assertEquals(1, back.getPageCount());
		assertEquals("Report \u20ac", back.getDocumentInfo().getTitle());
		assertNull(back.getDocumentInfo().getAuthor());
		String text = back.getText(1);
		assertTrue(text, text.startsWith("Hi (\u20ac)\nSans\n") && text.contains("Demo Version"));
		assertEquals("Hi", back.getWords(1).get(0));
		// getWords() without a page counts across the document: "Hi", "(€)", "Sans" puts Sans at
		// index 2.
		assertEquals("Sans", back.getWords().get(2));
		Set<String> fonts = new HashSet<String>();
		// Times maps to the standard Times-Roman and Dialog to Helvetica in the page's font
		// resources.
		PdfDictionary fontDict = (PdfDictionary) ((PdfDictionary) back.getPage(0).getPageDictionary().getObject("Resources")).getObject("Font");
		for (Enumeration<String> e = fontDict.keys(); e.hasMoreElements();) {
			fonts.add(((PdfName) ((PdfDictionary) fontDict.getObject(e.nextElement())).getObject("BaseFont")).getName());
		}
		assertTrue(fonts.toString(), fonts.contains("Times-Roman") && fonts.contains("Helvetica"));
		BufferedImage img = back.getPage(0).getImage(144);
		// At 144 dpi the 200 pt page is 200 × 144 / 72 = 400 pixels wide.
		assertEquals(400, img.getWidth());
		// The blue rectangle spans 10–60 pt across and 10–40 pt down; pixel (70, 50) is (35, 25)
		// pt, inside it.
		assertEquals(0x0000FF, img.getRGB(70, 50) & 0xFFFFFF);
		// Pixels 160–240 across and 30–60 down are 80–120 pt and 15–30 pt, just above the first
		// line's baseline at 30, so a black pixel there shows glyphs were drawn.
		assertTrue(any(img, 160, 30, 240, 60, rgb -> rgb == 0));
	}

	@Test
	public void embeddedTrueTypeFont() throws Exception {
		InputStream in = getClass().getResourceAsStream("/com/solvalio/pdfViewer/font/test.ttf");
		// ISO-8859-1 maps each byte to one character, so the font bytes survive the string and
		// stream gets their byte count.
		String ttf = new String(in.readAllBytes(), "ISO-8859-1");
		PDFDocument doc = read(pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Count 1 /Kids [3 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				stream("BT /F1 30 Tf 10 40 Td (Hello) Tj ET"),
				"<< /Type /Font /Subtype /TrueType /BaseFont /ABCDEF+TestSans /Encoding /WinAnsiEncoding /FontDescriptor 6 0 R >>",
				"<< /Type /FontDescriptor /FontName /ABCDEF+TestSans /Flags 32 /FontBBox [0 -200 1000 900] /Ascent 900"
						+ " /Descent -200 /CapHeight 700 /ItalicAngle 0 /StemV 80 /FontFile2 7 0 R >>",
				stream(ttf)));
		assertEquals("Hello\nDemo Version", doc.getText(1));
		// A black pixel in this area near where "Hello" starts shows the embedded font drew
		// glyphs.
		assertTrue(any(doc.getPage(0).getImage(), 10, 40, 40, 60, rgb -> rgb == 0));
	}

	/** Word gaps of a 10 pt space on a line that starts with a 20 pt run (a wider space) give spaces. */
	@Test
	public void wordGapsAfterALargerRun() throws Exception {
		PDFDocument doc = read(pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Count 1 /Kids [3 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				stream("BT /F1 20 Tf 10 50 Td (x) Tj /F1 10 Tf [-250(if)-250(the)15(y)-250(exist)] TJ ET"),
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
		assertEquals("x if they exist\nDemo Version", doc.getText(1));
	}

	/** The demo wrap recompresses the content with Flate alone; its old DecodeParms must go. */
	@Test
	public void contentWithFilterArrayIsReadAfterItIsRecompressed() throws Exception {
		// The closing ">" is the ASCIIHex end-of-data marker, and the /Length counts it.
		String hex = PdfUtils.toHexString("BT /F1 12 Tf 10 50 Td (Hi) Tj ET".getBytes("ISO-8859-1")) + ">";
		PDFDocument doc = read(pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Count 1 /Kids [3 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + hex.length() + " /Filter [/ASCIIHexDecode] /DecodeParms [null] >>\nstream\n" + hex + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
		assertEquals("Hi\nDemo Version", doc.getText(1));
	}

	@Test
	public void unregisteredDocumentsKeepTenPages() throws Exception {
		// Sixteen objects: catalog, page tree, twelve pages as objects 3–14, one shared content
		// stream (15) and one font (16).
		String[] objs = new String[16];
		objs[0] = "<< /Type /Catalog /Pages 2 0 R >>";
		String kids = "";
		for (int i = 0; i < 12; i++) {
			kids += (i + 3) + " 0 R ";
			// Index i + 2 holds object i + 3, matching the kid reference just added.
			objs[i + 2] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents 15 0 R /Resources << /Font << /F1 16 0 R >> >> >>";
		}
		objs[1] = "<< /Type /Pages /Count 12 /Kids [" + kids + "] >>";
		objs[14] = stream("BT /F1 12 Tf 10 50 Td (Hi) Tj ET");
		objs[15] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
		PDFDocument doc = read(pdf(objs));
		// The tree declares twelve pages, but only ten are reported.
		assertEquals(10, doc.getPageCount());
		assertEquals(10, doc.getDocumentInfo().getPageCount());
		// Page 10, the last kept, still ends with the demo line.
		assertEquals("Hi\nDemo Version", doc.getText(10));
		// Eleven appended pages leave the count at ten, so the limit holds for new pages too.
		for (int i = 0; i < 11; i++) {
			doc.appendNewPage(100, 100);
		}
		assertEquals(10, doc.getPageCount());
	}

	@Test
	public void printing() throws Exception {
		PDFDocument doc = read(pdf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Count 1 /Kids [3 0 R] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R >>", stream("0 0 1 rg 0 0 50 50 re f")));
		BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		// Page index 0 exists in this one-page document and index 1 does not.
		assertEquals(Printable.PAGE_EXISTS, doc.print(img.createGraphics(), new PageFormat(), 0));
		assertEquals(Printable.NO_SUCH_PAGE, doc.print(img.createGraphics(), new PageFormat(), 1));
		// The whole image is searched, since the page may land anywhere on the default page
		// format.
		assertTrue(any(img, 0, 0, 612, 792, rgb -> rgb == 0x0000FF));
		PrintSettings settings = new PrintSettings(false, false, false, false);
		try {
			// An unknown printer name must raise PrinterException.
			doc.print("No such printer", settings, null);
			fail();
		} catch (PrinterException e) {
		}
		// Opened with its user password, this encrypted file must refuse printing with
		// PDFPermissionException.
		PDFDocument locked = new PDFDocument(getClass().getResourceAsStream("/com/solvalio/pdf/ui/rc4-128.pdf"), () -> new String[] { "userpw" });
		try {
			locked.print(settings);
			fail();
		} catch (PDFPermissionException e) {
		}
	}
}
