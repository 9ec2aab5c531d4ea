/*
 * Checks colour spaces and functions that an AnnotationContext's factories build from parsed PDF
 * objects, covering the Indexed and Separation spaces, exponential, PostScript and sampled
 * functions, and an axial shading painted into an image. parse reads a single object from
 * ISO-8859-1 text, and rgb converts a colour and masks off its alpha.
 */
package com.solvalio.pdfViewer.colorspace;

import static org.junit.Assert.assertEquals;

import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.BaseParser;
import com.solvalio.pdf.ui.PeekInputStream;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.paint.AxialShadingPaint;
import com.solvalio.pdfViewer.paint.ShadingPaint;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Colour spaces built by the factory from their PDF arrays, with their tint functions, and an
 * axial shading.
 */
public class ColorFunctionTest {
	/**
	 * Each test gets its own context, because JUnit makes a new instance for every test method.
	 */
	private AnnotationContext ctx = new AnnotationContext();

	static PdfObject parse(String pdf) throws Exception {
		return new BaseParser().parseObject(new PeekInputStream(new ByteArrayInputStream(pdf.getBytes("ISO-8859-1"))));
	}

	private ColorSpace space(PdfObject array) throws Exception {
		return ctx.getColorSpaceFactory().getColorSpace(array, null, ctx);
	}

	private static int rgb(ColorSpace cs, float... c) {
		return cs.toColor(c).getRGB() & 0xFFFFFF;
	}

	@Test
	public void indexedLooksUpThePalette() throws Exception {
		// hival 2 gives three palette entries, indexes 0 to 2, of three bytes each.
		ColorSpace cs = space(parse("[/Indexed /DeviceRGB 2 <FF0000 00FF00 0000FF>]"));
		assertEquals(0x00FF00, rgb(cs, 1));
		// toRGB takes the palette index as an integer.
		assertEquals(0x0000FF, cs.toRGB(new int[] { 2 }) & 0xFFFFFF);
	}

	@Test
	public void separationWithExponentialFunction() throws Exception {
		ColorSpace cs = space(parse("[/Separation /Spot /DeviceCMYK << /FunctionType 2 /Domain [0 1] /C0 [0 0 0 0] /C1 [0 1 1 0] /N 1 >>]"));
		// N 1 makes the interpolation linear, C0 + t(C1 - C0). At t = 1 that is CMYK (0, 1, 1, 0),
		// which is pure red.
		assertEquals(0xFF0000, rgb(cs, 1));
		// At t = 0.5 green and blue come to 255 * (1 - 0.5) = 127.5, which shows as 0x80.
		assertEquals(0xFF8080, rgb(cs, 0.5f));
	}

	@Test
	public void separationWithPostScriptFunction() throws Exception {
		// t < 0.5 gives red 2t, otherwise green t.
		StreamObject fn = new StreamObject((PdfDictionary) parse("<< /FunctionType 4 /Domain [0 1] /Range [0 1 0 1 0 1] >>"));
		fn.setData("{ dup 0.5 lt { 2 mul 0 0 } { 0 exch 0 } ifelse }".getBytes("ISO-8859-1"));
		ArrayObject array = (ArrayObject) parse("[/Separation /Spot /DeviceRGB]");
		array.addElement(fn);
		ColorSpace cs = space(array);
		// 0.25 is below 0.5, so red is 2 * 0.25 = 0.5, giving 0x80.
		assertEquals(0x800000, rgb(cs, 0.25f));
		// Green is 0.75, and 0.75 * 255 = 191.25 gives 0xBF.
		assertEquals(0x00BF00, rgb(cs, 0.75f));
	}

	@Test
	public void sampledFunctionIndexesThreeInputs() throws Exception {
		StreamObject fn = new StreamObject((PdfDictionary) parse("<< /FunctionType 0 /Domain [0 1 0 1 0 1] /Range [0 255] /Size [2 2 2] /BitsPerSample 8 >>"));
		fn.setData(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 });
		// sample (x, y, z) is at x + 2y + 4z
		assertEquals(6f, ctx.getFunctionFactory().getFunction(fn).evaluate(new float[] { 0, 1, 1 })[0], 0);
	}

	@Test
	public void axialShadingRunsFromC0ToC1AlongTheAxis() throws Exception {
		PdfDictionary shading = (PdfDictionary) parse("<< /ShadingType 2 /ColorSpace /DeviceRGB /Coords [0 0 100 0] "
				+ "/Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [0 0 1] /N 1 >> >>");
		AxialShadingPaint paint = (AxialShadingPaint) ShadingPaint.createShadingPaint(shading, ctx, 10);
		BufferedImage img = new BufferedImage(100, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// The identity transform makes each image pixel match the shading's own coordinates.
		paint.fillShape(g, new Rectangle(0, 0, 100, 10), new AffineTransform());
		assertEquals(0xFF0000, img.getRGB(0, 5) & 0xFFFFFF);
		// t = 0.99 at the last column
		assertEquals(0x0300FC, img.getRGB(99, 5) & 0xFFFFFF);
	}
}
