/*
 * Feeds short content streams to an OperatorInterpreter whose PageResources come from a parsed
 * dictionary. The recorded PageObject commands are then drawn through a Graphics2DAdapter onto a
 * 100 x 100 white image, and single pixels are checked. Calls run in the order interpret,
 * getCommands, then draw. The text test stops after interpreting and reads the TextObject runs and
 * selection instead of pixels.
 */
package com.solvalio.pdfViewer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.BaseParser;
import com.solvalio.pdf.ui.HighlightSet;
import com.solvalio.pdf.ui.PeekInputStream;
import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;
import com.solvalio.pdfViewer.graphics.TextObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

/**
 * Small content streams interpreted with their resources and painted onto a 100 x 100 page.
 */
public class ContentRenderTest {
	/**
	 * Parses one PDF object from Latin-1 bytes; the cast means the text must be a dictionary.
	 */
	static PdfDictionary dict(String pdf) throws Exception {
		return (PdfDictionary) new BaseParser().parseObject(new PeekInputStream(new ByteArrayInputStream(pdf.getBytes("ISO-8859-1"))));
	}

	/**
	 * setData stores the content as given; none of these dictionaries has a Filter.
	 */
	static StreamObject stream(String dict, String content) throws Exception {
		StreamObject s = new StreamObject(dict(dict));
		s.setData(content.getBytes("ISO-8859-1"));
		return s;
	}

	/**
	 * Paints the content onto a white page; pixel (x, y) is read at PDF point (x, 100 - y).
	 */
	static BufferedImage render(String content, PdfDictionary resources) throws Exception {
		Vector streams = new Vector();
		streams.add(stream("<< >>", content));
		OperatorInterpreter interpreter = new OperatorInterpreter(100, new PageResources(null, resources), new AnnotationContext());
		interpreter.interpret(streams, null);

		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		// Paints a white background so that any pixel left unpainted reads 0xFFFFFF.
		g.fillRect(0, 0, 100, 100);
		Graphics2DAdapter adapter = new Graphics2DAdapter(g);
		Vector commands = interpreter.getCommands();
		// Commands are drawn in the order they were recorded, so a later fill covers an earlier
		// one.
		for (int i = 0; i < commands.size(); i++) {
			((PageObject) commands.get(i)).draw(adapter);
		}
		g.dispose();
		return img;
	}

	static int at(BufferedImage img, int x, int pdfY) {
		// Flips y so that tests can use PDF coordinates: pdfY 20 reads image row 80. The mask
		// drops the alpha byte.
		return img.getRGB(x, 100 - pdfY) & 0xFFFFFF;
	}

	@Test
	public void pathsFillAndStrokeInGrayRgbAndCmyk() throws Exception {
		// 0.5 gray is expected as 0x80 in each channel. The red line is 4 wide along x = 50, so it
		// covers x 48 to 52 and x 54 stays white. CMYK 0 0 1 0 is pure yellow.
		BufferedImage img = render("0.5 g 10 10 20 20 re f "
				+ "1 0 0 RG 4 w 50 10 m 50 40 l S "
				+ "0 0 1 0 k 70 10 20 20 re f", null);
		assertEquals(0x808080, at(img, 20, 20));
		assertEquals(0xFFFFFF, at(img, 35, 20));
		assertEquals(0xFF0000, at(img, 50, 25));
		assertEquals(0xFFFFFF, at(img, 54, 25));
		assertEquals(0xFFFF00, at(img, 80, 20));
	}

	@Test
	public void clipHoldsUntilRestore() throws Exception {
		// W n sets a clip of 0..50 without painting, so the full-page blue fill shows only inside
		// it. Q restores the clip, so the green square at 60..70 is painted in full.
		BufferedImage img = render("q 0 0 50 50 re W n 0 0 1 rg 0 0 100 100 re f Q 0 1 0 rg 60 60 10 10 re f", null);
		assertEquals(0x0000FF, at(img, 25, 25));
		assertEquals(0xFFFFFF, at(img, 75, 25));
		assertEquals(0x00FF00, at(img, 65, 65));
		// a clip painted with f is also filled
		assertEquals(0x0000FF, at(render("0 0 1 rg 10 10 30 30 re W f", null), 20, 20));
	}

	@Test
	public void formXObjectDrawsUnderTheCurrentTransform() throws Exception {
		PdfDictionary resources = dict("<< >>");
		PdfDictionary xobjects = dict("<< >>");
		xobjects.put("Fm1", stream("<< /Type /XObject /Subtype /Form /BBox [0 0 10 10] /Matrix [2 0 0 2 0 0] >>",
				"0 1 0 rg 0 0 20 20 re f"));
		resources.put("XObject", xobjects);
		// The form's 10 x 10 BBox, doubled by its Matrix and moved by cm, covers 50..70. The
		// form's own fill of 20 x 20 would reach 90 at the doubled scale, but it is cut at 70.
		BufferedImage img = render("1 0 0 rg q 1 0 0 1 50 50 cm /Fm1 Do Q 10 10 10 10 re f", resources);
		// the matrix doubles the box to 20 x 20 at (50, 50); the form's fill is clipped to it
		assertEquals(0x00FF00, at(img, 55, 55));
		assertEquals(0x00FF00, at(img, 68, 68));
		assertEquals(0xFFFFFF, at(img, 72, 72));
		// the page's red fill is untouched by the form
		assertEquals(0xFF0000, at(img, 15, 15));
	}

	@Test
	public void inlineImageDataMayHoldEI() throws Exception {
		// two RGB pixels; the first is the bytes " EI", which do not end the data
		BufferedImage img = render("q 20 0 0 10 10 10 cm BI /W 2 /H 1 /CS /DeviceRGB /BPC 8 ID  EIA\0\377 EI Q", null);
		// cm maps the image's unit square to x 10..30 and y 10..20, so each of the two pixels is
		// 10 wide. The first pixel reads the bytes of space, E and I (0x20 0x45 0x49); the second
		// reads A, 0 and 0377.
		assertEquals(0x204549, at(img, 15, 15));
		assertEquals(0x4100FF, at(img, 25, 15));
	}

	@Test
	public void textRunsFollowTheTextPositionAndTJOffsets() throws Exception {
		PdfDictionary resources = dict("<< /Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >>");
		Vector streams = new Vector();
		// Hello is shown with Tj, then a TJ array whose -500 offset falls between Wor and ld.
		streams.add(stream("<< >>", "BT /F1 10 Tf 10 50 Td (Hello) Tj [(Wor) -500 (ld)] TJ ET"));
		OperatorInterpreter interpreter = new OperatorInterpreter(100, new PageResources(null, resources), new AnnotationContext());
		interpreter.interpret(streams, null);
		Vector runs = new Vector();
		TreeSet selected = new TreeSet();
		Vector commands = interpreter.getCommands();
		for (int i = 0; i < commands.size(); i++) {
			if (commands.get(i) instanceof TextObject) {
				((TextObject) commands.get(i)).collectText(1, runs);
				((TextObject) commands.get(i)).collectSelection(selected, new Rectangle2D.Double(0, 0, 100, 100));
			}
		}
		// Each string shown becomes its own run, and the TJ offset splits Wor from ld.
		assertEquals("[Hello, Wor, ld]", runs.toString());
		Point2D.Double[] hello = ((TextSearcher) runs.get(0)).getPoints();
		Point2D.Double[] wor = ((TextSearcher) runs.get(1)).getPoints();
		Point2D.Double[] ld = ((TextSearcher) runs.get(2)).getPoints();
		// page space, y down: the baseline (bottom of the ascent) at 100 - 50
		assertEquals(10, hello[0].x, 1e-6);
		// Point 1 is the end of the run on the same edge as point 0, so Wor starts exactly where
		// Hello ends.
		assertEquals(hello[1].x, wor[0].x, 1e-6);
		// -500 moves half the font size to the right
		assertEquals(wor[1].x + 5, ld[0].x, 1e-6);
		// In y-down page space, point 0 lies above the baseline at 50 and point 3 lies below it.
		assertTrue(hello[0].y < 50 && hello[3].y > 50);
		// The 5-unit gap makes the selected text read as two words, while Hello and Wor, which
		// touch, join with no space.
		assertEquals("HelloWor ld", new HighlightSet(selected, 0, 0).getText());
	}

	@Test
	public void indexedSeparationShadingAndImageLandInTheirColours() throws Exception {
		// CS1 is an Indexed space with hival 1 over RGB, so the table holds two three-byte
		// entries. CS2 is a Separation whose tint function runs from white at 0 to blue at 1. Sh1
		// is an axial shading along x 0..100.
		PdfDictionary resources = dict("<< /ColorSpace << /CS1 [/Indexed /DeviceRGB 1 <FF000000FF00>]"
				+ " /CS2 [/Separation /Spot /DeviceRGB << /FunctionType 2 /Domain [0 1] /C0 [1 1 1] /C1 [0 0 1] /N 1 >>] >>"
				+ " /Shading << /Sh1 << /ShadingType 2 /ColorSpace /DeviceRGB /Coords [0 0 100 0]"
				+ " /Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [0 0 1] /N 1 >> >> >> >>");
		java.io.ByteArrayOutputStream pixels = new java.io.ByteArrayOutputStream();
		java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(pixels);
		// Two RGB pixels, 0 255 0 and then 255 0 0, are deflated by hand because the dictionary
		// names FlateDecode and setData stores the bytes as given.
		z.write(new byte[] { 0, (byte) 255, 0, (byte) 255, 0, 0 });
		z.close();
		StreamObject image = stream("<< /Type /XObject /Subtype /Image /Width 2 /Height 1 /ColorSpace /DeviceRGB"
				+ " /BitsPerComponent 8 /Filter /FlateDecode >>", "");
		image.setData(pixels.toByteArray());
		PdfDictionary xobjects = dict("<< >>");
		xobjects.put("Im1", image);
		resources.put("XObject", xobjects);
		// sh paints inside a clip of the bottom 20 points, so the band from 20 to 30 stays white.
		// cm stretches the image to 40 x 20 at (10, 60), so each pixel is 20 wide: x 10..30 and
		// 30..50.
		BufferedImage img = render("q 0 0 100 20 re W n /Sh1 sh Q"
				+ " /CS1 cs 1 sc 0 30 20 20 re f /CS2 cs 1 scn 30 30 20 20 re f"
				+ " q 40 0 0 20 10 60 cm /Im1 Do Q", resources);
		// the shading runs from red at x = 0 to blue at x = 100, clipped to the bottom band
		assertTrue((at(img, 2, 10) >> 16) > 0xF0 && (at(img, 2, 10) & 0xFF) < 0x10);
		assertTrue((at(img, 97, 10) & 0xFF) > 0xF0 && (at(img, 97, 10) >> 16) < 0x10);
		assertEquals(0xFFFFFF, at(img, 50, 25));
		// Index 1 of CS1 picks the second table entry; tint 1 of CS2 gives the function's C1,
		// which is blue.
		assertEquals(0x00FF00, at(img, 10, 40));
		assertEquals(0x0000FF, at(img, 40, 40));
		assertEquals(0x00FF00, at(img, 20, 70));
		assertEquals(0xFF0000, at(img, 40, 70));
	}

	@Test
	public void shadingPatternFillsOnlyItsPath() throws Exception {
		PdfDictionary resources = dict("<< /Pattern << /P1 << /PatternType 2 /Matrix [1 0 0 1 10 0] /Shading << /ShadingType 2"
				+ " /ColorSpace /DeviceRGB /Coords [10 0 70 0] /Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [0 0 1] /N 1 >> >> >> >> >>");
		BufferedImage img = render("/Pattern cs /P1 scn 20 20 60 60 re f", resources);
		// the Matrix moves the axis to x 20..80: red at the left edge, blue at the right
		assertTrue((at(img, 21, 50) >> 16) > 0xF0 && (at(img, 21, 50) & 0xFF) < 0x10);
		assertTrue((at(img, 78, 50) & 0xFF) > 0xF0 && (at(img, 78, 50) >> 16) < 0x10);
		// The square spans 20..80 in both directions, so x 10 and y 90 are outside it and stay
		// white: the pattern paints only where the path is filled.
		assertEquals(0xFFFFFF, at(img, 10, 50));
		assertEquals(0xFFFFFF, at(img, 50, 90));
	}
}
