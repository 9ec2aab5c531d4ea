/*
 * Builds font dictionaries in memory and gets a PdfFont for each from FontFactory at a given size.
 * Each font is checked three ways: measureText widths against the advances of the Widths array or
 * the program, where drawText's ink lands on an image, and the Unicode text that layoutText
 * returns. An embedded Type 1 program is put together byte by byte with the Type 1 encryption, and
 * a CMap is parsed from text. The last tests cover glyph-name codes in FontEncoding and how
 * TextSearcher groups runs and searches them.
 */
package com.solvalio.pdfViewer.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.ObjectParser;
import com.solvalio.pdf.ui.PeekInputStream;
import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.charstring.FontEncoding;
import com.solvalio.pdfViewer.charstring.GlyphOutlines;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * Fonts made from their dictionaries: a standard font with no program, and embedded TrueType and
 * CFF programs (test.ttf and test.cff hold the glyphs " Helo", taken from DejaVu Sans).
 */
public class FontTest {
	/**
	 * Font size in user units; a width is the advance times SIZE divided by the units per em.
	 */
	private static final double SIZE = 40;

	private static PdfDictionary dict(String pdf) throws Exception {
		return (PdfDictionary) new ObjectParser().parseObject(new PeekInputStream(new ByteArrayInputStream(pdf.getBytes("ISO-8859-1"))));
	}

	private static StreamObject stream(String pdf, byte[] data) throws Exception {
		StreamObject s = new StreamObject(dict(pdf));
		s.setData(data);
		return s;
	}

	/**
	 * Reads a resource stored next to this class one byte at a time; a missing resource makes
	 * getResourceAsStream return null.
	 */
	private byte[] resource(String name) throws Exception {
		InputStream in = getClass().getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/**
	 * The tests pass FontFile for a Type 1 program, FontFile2 for TrueType, and FontFile3 with
	 * Subtype Type1C for CFF.
	 */
	private PdfDictionary descriptor(String fontFileKey, StreamObject program) throws Exception {
		PdfDictionary d = dict("<< /Type /FontDescriptor /FontName /ABCDEF+Test /Flags 32 /FontBBox [0 -200 1000 900]"
				+ " /Ascent 900 /Descent -200 /CapHeight 700 /ItalicAngle 0 /StemV 80 >>");
		d.put(fontFileKey, program);
		return d;
	}

	/**
	 * Draws the codes with the baseline at (5, 50) and gives the right edge of the ink, or -1
	 * when nothing was drawn.
	 */
	private static int inkRight(PdfFont font, char[] codes) {
		return inkRight(font, codes, 5);
	}

	private static int inkRight(PdfFont font, char[] codes, double originX) {
		// The baseline at y 50 leaves 50 pixels above it for ascent and 10 below for descent.
		BufferedImage img = new BufferedImage(400, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 400, 60);
		g.translate(originX, 50);
		font.drawText(codes, new Graphics2DAdapter(g), new GraphicsState(), new BasicStroke());
		int right = -1;
		// Scans every column and keeps the largest x that has a pixel with blue below 128, which
		// is the rightmost inked column.
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 60; y++) {
				if ((img.getRGB(x, y) & 0xFF) < 128) {
					right = x;
				}
			}
		}
		return right;
	}

	@Test
	public void standardFontWithoutProgram() throws Exception {
		// Widths covers only code 72 (H), at 722; at size 40 that is 722 * 40 / 1000 = 28.88.
		PdfFont font = new FontFactory().getFont(dict("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica"
				+ " /Encoding /WinAnsiEncoding /FirstChar 72 /LastChar 72 /Widths [722] >>"), SIZE, null);
		// Code 0x93 in WinAnsiEncoding is the left double quotation mark, which is why the text
		// starts with U+201C.
		char[] codes = "\u0093Hello".toCharArray();
		GraphicsState gs = new GraphicsState();
		assertEquals(722 * SIZE / 1000, font.measureText(new char[] { 'H' }, gs), 1e-9);
		// Ink past x 50 shows that glyphs were drawn although no program is embedded.
		assertTrue(inkRight(font, codes) > 50);
		assertEquals("\u201cHello", font.layoutText(codes, gs).getText());
	}

	@Test
	public void fallbackFontDrawsGlyphsWhereTheRunPlacesThem() throws Exception {
		PdfFont font = new FontFactory().getFont(dict("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"), 12, null);
		char[] codes = "mmmmmmmmmmmmmmmmmmmmmmmmI".toCharArray();
		// The x of the first point of the one-glyph subrun for the last code, which is where the
		// run places the I.
		double last = font.layoutText(codes, new GraphicsState()).subRun(codes.length - 1, codes.length).getPoints()[0].x;
		// the last glyph drawn alone where the run places it ends where the ink of the whole run ends
		assertEquals(inkRight(font, new char[] { 'I' }, 5 + last), inkRight(font, codes), 1);
	}

	@Test
	public void zapfDingbatsWithoutProgramDrawsTheGlyphOfTheCode() throws Exception {
		PdfFont font = new FontFactory().getFont(dict("<< /Type /Font /Subtype /Type1 /BaseFont /ZapfDingbats >>"), SIZE, null);
		// code '4' is a20, the check mark
		assertEquals("\u2714", font.layoutText(new char[] { '4' }, new GraphicsState()).getText());
	}

	@Test
	public void embeddedTrueType() throws Exception {
		PdfDictionary f = dict("<< /Type /Font /Subtype /TrueType /BaseFont /ABCDEF+TestSans /Encoding /WinAnsiEncoding >>");
		// The TrueType program is embedded under FontFile2.
		f.put("FontDescriptor", descriptor("FontFile2", stream("<< >>", resource("test.ttf"))));
		PdfFont font = new FontFactory().getFont(f, SIZE, null);
		char[] codes = "Hello".toCharArray();
		// the advances of the program, 2048 units to the em
		double width = font.measureText(codes, new GraphicsState());
		// The advances are H 1540, e 1260, l 569 twice and o 1253, a total of 5191 units; at 40
		// per 2048-unit em that is about 101.39.
		assertEquals((1540 + 1260 + 569 + 569 + 1253) * SIZE / 2048, width, 1e-9);
		int right = inkRight(font, codes);
		// The ink must end before the pen end at 5 + width, and no more than 10 pixels short of
		// it.
		assertTrue(right > 5 + width - 10 && right < 5 + width);
		assertEquals("Hello", font.layoutText(codes, new GraphicsState()).getText());
	}

	@Test
	public void embeddedCffThroughDifferences() throws Exception {
		PdfDictionary f = dict("<< /Type /Font /Subtype /Type1 /BaseFont /ABCDEF+TestSansCFF"
				+ " /Encoding << /Differences [1 /H /e /l /o /quotedblright] >> >>");
		f.put("FontDescriptor", descriptor("FontFile3", stream("<< /Subtype /Type1C >>", resource("test.cff"))));
		PdfFont font = new FontFactory().getFont(f, SIZE, null);
		char[] codes = { 1, 2, 3, 3, 4 };
		double width = font.measureText(codes, new GraphicsState());
		// The CFF program uses 1000 units to the em: 2535 units at size 40 gives 101.4.
		assertEquals((752 + 615 + 278 + 278 + 612) * SIZE / 1000, width, 1e-9);
		int right = inkRight(font, codes);
		assertTrue(right > 5 + width - 10 && right < 5 + width);
		// Code 5 is quotedblright, which comes back as U+201D.
		assertEquals("Hello\u201d", font.layoutText(new char[] { 1, 2, 3, 3, 4, 5 }, new GraphicsState()).getText());
	}

	/** Type 1 encryption (r 55665 eexec, 4330 charstring) after four zero bytes. */
	private static byte[] encrypt(byte[] plain, int r) {
		// The output is four bytes longer than the input: the first four plain bytes are zero and
		// form the prefix that precedes the real data.
		byte[] out = new byte[plain.length + 4];
		for (int i = 0; i < out.length; i++) {
			// Each cipher byte is the plain byte XOR the high byte of r. r is then updated from
			// the cipher byte and kept to 16 bits.
			int c = ((i < 4 ? 0 : plain[i - 4] & 0xFF) ^ (r >> 8)) & 0xFF;
			out[i] = (byte) c;
			r = ((c + r) * 52845 + 22719) & 0xFFFF;
		}
		return out;
	}

	@Test
	public void embeddedType1WithOctalEscapesInItsClearText() throws Exception {
		// A: 0 500 hsbw 100 0 rmoveto 300 0 rlineto 0 700 rlineto -300 0 rlineto closepath endchar
		byte[] a = encrypt(new byte[] { (byte) 139, (byte) 248, (byte) 136, 13, (byte) 239, (byte) 139, 21, (byte) 247, (byte) 192,
				(byte) 139, 5, (byte) 139, (byte) 249, 80, 5, (byte) 251, (byte) 192, (byte) 139, 5, 9, 14 }, 4330);
		// The private part holds a CharStrings dictionary with the single glyph A, written with RD
		// and ND, and is encrypted as a whole with the eexec key below.
		ByteArrayOutputStream priv = new ByteArrayOutputStream();
		priv.write(("/CharStrings 1 dict dup begin /A " + a.length + " RD ").getBytes("ISO-8859-1"));
		priv.write(a);
		priv.write(" ND end".getBytes("ISO-8859-1"));
		ByteArrayOutputStream program = new ByteArrayOutputStream();
		// \051 is ')' escaped: it does not end the string, so the '<' is no hex string
		program.write(("%!FontType1-1.0: T\n/FontMatrix [0.001 0 0 0.001 0 0] def /Notice (c\\051 <http>) def"
				+ " /Encoding 256 array dup 65 /A put readonly def currentfile eexec\n").getBytes("ISO-8859-1"));
		program.write(encrypt(priv.toByteArray(), 55665));
		PdfDictionary f = dict("<< /Type /Font /Subtype /Type1 /BaseFont /ABCDEF+T /FirstChar 65 /LastChar 65 /Widths [500] >>");
		f.put("FontDescriptor", descriptor("FontFile", stream("<< >>", program.toByteArray())));
		PdfFont font = new FontFactory().getFont(f, SIZE, null);
		// The glyph's box runs from x 100 to x 400 (a 100 rmoveto, then a 300 rlineto), so at size
		// 40 the ink ends at 5 + 16 = 21.
		assertEquals(5 + 400 * SIZE / 1000, inkRight(font, new char[] { 'A' }), 1);
		assertEquals("A", font.layoutText(new char[] { 'A' }, new GraphicsState()).getText());
	}

	@Test
	public void compositeFontThroughToUnicode() throws Exception {
		// The descendant CIDFontType2 font carries the TrueType program, and Identity-H on the
		// Type0 font reads the codes in pairs, high byte first.
		PdfDictionary cidFont = dict("<< /Type /Font /Subtype /CIDFontType2 /BaseFont /ABCDEF+TestSans"
				+ " /CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >> >>");
		cidFont.put("FontDescriptor", descriptor("FontFile2", stream("<< >>", resource("test.ttf"))));
		PdfDictionary f = dict("<< /Type /Font /Subtype /Type0 /BaseFont /ABCDEF+TestSans /Encoding /Identity-H >>");
		ArrayObject descendants = new ArrayObject();
		descendants.addElement(cidFont);
		f.put("DescendantFonts", descendants);
		// bfchar maps 0002 to H and 0005 to o; the bfrange with an array maps 0003 to e and 0004
		// to l.
		f.put("ToUnicode", stream("<< >>", ("begincmap 1 begincodespacerange <0000> <FFFF> endcodespacerange"
				+ " 2 beginbfchar <0002> <0048> <0005> <006F> endbfchar"
				+ " 1 beginbfrange <0003> <0004> [<0065> <006C>] endbfrange endcmap").getBytes("ISO-8859-1")));
		PdfFont font = new FontFactory().getFont(f, SIZE, null);
		// glyph ids: 2 H, 3 e, 4 l, 5 o
		char[] codes = { 0, 2, 0, 3, 0, 4, 0, 4, 0, 5 };
		assertTrue(inkRight(font, codes) > 50);
		assertEquals("Hello", font.layoutText(codes, new GraphicsState()).getText());
	}

	@Test
	public void glyphNamesWithoutUnicodeKeepCodesOfTheirOwn() {
		// A uniXXXX name gives its hex code point directly. In Symbol, a is Greek alpha, U+03B1.
		assertEquals(0x20AC, FontEncoding.codeForName("uni20AC"));
		assertEquals(0x3B1, FontEncoding.getEncoding("Symbol").mapCode('a'));
		// a.sc has no Unicode value but gets a code of its own, different from a and from b.sc,
		// and asking again returns the same code.
		int small = FontEncoding.codeForName("a.sc");
		assertTrue(small != 'a' && small != FontEncoding.codeForName("b.sc"));
		assertEquals(small, FontEncoding.codeForName("a.sc"));
	}

	@Test
	public void cmapReadsCodesOfMixedLengths() throws Exception {
		GlyphOutlines program = new GlyphOutlines(new ByteArrayInputStream(resource("test.ttf")));
		// There are two code space ranges: one byte from 00 to 80, and two bytes from 8140 to
		// 9FFC. The cidrange maps 8140..817E to CIDs starting at 633, and the cidchar maps 41 to
		// 34.
		program.readCMap(new ByteArrayInputStream(("2 begincodespacerange <00> <80> <8140> <9FFC> endcodespacerange"
				+ " 1 begincidrange <8140> <817E> 633 endcidrange 1 begincidchar <41> 34 endcidchar").getBytes("ISO-8859-1")));
		StringBuffer cids = new StringBuffer();
		// 0x41 is a one-byte code and gives CID 34. 0x81 starts a two-byte code, so 0x8142 gives
		// 633 + 2 = 635. 0xFF falls in no range and gives CID 0.
		char[] codes = { 0x41, 0x81, 0x42, 0xFF };
		// Each call returns how many codes it used, so i moves on by one or two.
		for (int i = 0; i < codes.length;) {
			i += program.appendCode(cids, codes, i);
		}
		assertEquals("" + (char) 34 + (char) 635 + (char) 0, cids.toString());
	}

	@Test
	public void searchJoinsRunsOfOneLine() {
		// Both runs share a baseline. The glyphs of Hello start at 10, 20, ... 50 and world starts
		// at 65.
		Vector runs = new Vector();
		runs.add(run("Hello", 10));
		runs.add(run("world", 65));
		// With these arguments, WORLD finds world whatever its case, yet wor further down gives no
		// hit.
		Vector hits = TextSearcher.search("WORLD", runs, 3, false, true, 0, 0);
		assertEquals(1, hits.size());
		// group puts the two runs on one line, joined by a space.
		assertEquals("Hello world", ((TextSearcher) TextSearcher.group(runs, true).get(0)).getText());
		// The hit's region starts at x 65, where world begins.
		assertEquals(65, ((com.solvalio.pdf.ui.SearchHit) hits.get(0)).getRegion().getPoints()[0].x, 1e-9);
		assertEquals(0, TextSearcher.search("wor", runs, 3, false, true, 0, 0).size());
	}

	private static TextSearcher run(String text, double x) {
		// Each character is placed 10 units after the one before it.
		Vector<Double> positions = new Vector<Double>();
		for (int i = 0; i < text.length(); i++) {
			positions.add(new Double(10 * i));
		}
		TextSearcher run = new TextSearcher(text, 50, positions, 8, 2, 5);
		// Shifts the run across by x and down by 100.
		run.transform(AffineTransform.getTranslateInstance(x, 100));
		return run;
	}
}
