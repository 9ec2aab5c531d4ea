package com.solvalio.pdfViewer.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.BaseParser;
import com.solvalio.pdf.ui.PeekInputStream;
import com.solvalio.pdfViewer.content.AnnotationContext;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

import org.junit.Test;

/**
 * Image XObjects decoded through the image factory: Flate, DCT (through the JPEG replacement)
 * and JBIG2 (through the served decoder).
 */
public class ImageDecodeTest {

	/**
	 * An image stream; without a Filter in the dictionary the data is deflated (FlateDecode).
	 */
	private static StreamObject stream(String dict, byte[] data) throws Exception {
		// ISO-8859-1 keeps one byte per char of the dictionary text.
		PdfDictionary d = (PdfDictionary) new BaseParser().parseObject(new PeekInputStream(new ByteArrayInputStream(dict.getBytes("ISO-8859-1"))));
		StreamObject stream = new StreamObject(d);
		if (d.get("Filter") == null) {
			stream.setCompressedData(data);
		} else {
			stream.setData(data);
		}
		return stream;
	}

	private static BufferedImage decode(String dict, byte[] data) throws Exception {
		AnnotationContext ctx = new AnnotationContext();
		return ctx.getImageFactory().getOrCreate(stream(dict, data), null, ctx).createImage();
	}

	private static void assertColor(int expected, int actual, int tolerance) {
		// Blue, green and red are compared separately; shifts stop below 24, so alpha is ignored.
		for (int shift = 0; shift < 24; shift += 8) {
			int e = (expected >> shift) & 0xFF;
			int a = (actual >> shift) & 0xFF;
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), Math.abs(e - a) <= tolerance);
		}
	}

	@Test
	public void flateRgb() throws Exception {
		BufferedImage img = decode("<< /Width 2 /Height 1 /BitsPerComponent 8 /ColorSpace /DeviceRGB >>",
				new byte[] { (byte) 0xFF, 0, 0, 0, 0, (byte) 0x80 });
		assertEquals(0xFF0000, img.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0x000080, img.getRGB(1, 0) & 0xFFFFFF);
	}

	private static byte[] jpeg(Object image) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.setOutput(ImageIO.createImageOutputStream(out));
		// A Raster has no color model, so the writer stores its four bands as they are. An RGB
		// BufferedImage is stored as YCbCr.
		writer.write(null, image instanceof Raster ? new IIOImage((Raster) image, null, null) : new IIOImage((BufferedImage) image, null, null), null);
		writer.dispose();
		return out.toByteArray();
	}

	@Test
	public void dctRgb() throws Exception {
		BufferedImage src = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		// The left half is red and the right half blue. The checks sample x 2 and 13, away from
		// the border at 8 where JPEG blurs, with a tolerance of 12 for loss.
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 8; y++)
				src.setRGB(x, y, x < 8 ? 0xFF0000 : 0x0000FF);
		BufferedImage img = decode("<< /Width 16 /Height 8 /BitsPerComponent 8 /ColorSpace /DeviceRGB /Filter /DCTDecode >>", jpeg(src));
		assertColor(0xFF0000, img.getRGB(2, 4), 12);
		assertColor(0x0000FF, img.getRGB(13, 4), 12);
	}

	/**
	 * The writer stores four raw components; the Adobe APP14 segment written after SOI says
	 * whether they are CMYK (transform 0) or YCCK (transform 2).
	 */
	private static byte[] adobeJpeg(int[] pixel, int transform) throws Exception {
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 8, 8, 4, null);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				raster.setPixel(x, y, pixel);
		byte[] plain = jpeg(raster);
		// The length 14 counts itself plus the 12 bytes that follow: "Adobe", version 100, two
		// flag words and the transform byte.
		byte[] app14 = { (byte) 0xFF, (byte) 0xEE, 0, 14, 'A', 'd', 'o', 'b', 'e', 0, 100, 0, 0, 0, 0, (byte) transform };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// APP14 must follow the two SOI bytes, ahead of the writer's own segments.
		out.write(plain, 0, 2);
		out.write(app14);
		out.write(plain, 2, plain.length - 2);
		return out.toByteArray();
	}

	@Test
	public void dctCmykAndYcck() throws Exception {
		String dict = "<< /Width 8 /Height 8 /BitsPerComponent 8 /ColorSpace /DeviceCMYK /Filter /DCTDecode >>";
		assertColor(0xFF0000, decode(dict, adobeJpeg(new int[] { 0, 255, 255, 0 }, 0)).getRGB(4, 4), 6);
		// Y 76, Cb 85, Cr 255 is red in YCbCr.
		assertColor(0xFF0000, decode(dict, adobeJpeg(new int[] { 76, 85, 255, 0 }, 2)).getRGB(4, 4), 6);
	}

	/**
	 * ByteArrayOutputStream.write keeps only the low 8 bits, so this writes the int big-endian.
	 */
	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/**
	 * The 11-byte segment header is number (4), type (1), referred count (1), page (1) and data
	 * length (4).
	 */
	private static void segment(ByteArrayOutputStream out, int number, int type, byte[] data) throws Exception {
		int32(out, number);
		out.write(type);
		out.write(0); // refers to no segment
		out.write(1); // page 1
		int32(out, data.length);
		out.write(data);
	}

	/**
	 * An 8 by 2 page with black pixels 2 to 4 in both rows: a page information segment, then an
	 * immediate generic region coded with MMR (T.6): row 1 is horizontal mode (001), white run 2
	 * (0111), black run 3 (10), then V0 (1); row 2 is three V0 codes.
	 */
	@Test
	public void jbig2GenericRegion() throws Exception {
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		int32(page, 8);
		int32(page, 2);
		// After width and height come X and Y resolution (4 each), flags (1) and striping (2): 19
		// bytes in all.
		page.write(new byte[11]); // resolutions, flags, striping
		ByteArrayOutputStream region = new ByteArrayOutputStream();
		int32(region, 8);
		int32(region, 2);
		// Width, height and these 9 bytes make up the 17-byte region segment information field.
		region.write(new byte[9]); // x, y, combination operator
		region.write(1); // MMR
		region.write(new byte[] { (byte) 0x2F, (byte) 0x78 });
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		segment(data, 0, 48, page.toByteArray());
		segment(data, 1, 38, region.toByteArray());

		String dict = "<< /Width 8 /Height 2 /BitsPerComponent 1 /ColorSpace /DeviceGray /Filter /JBIG2Decode >>";
		BufferedImage img = decode(dict, data.toByteArray());
		assertEquals(0xFFFFFF, img.getRGB(1, 1) & 0xFFFFFF);
		assertEquals(0x000000, img.getRGB(2, 1) & 0xFFFFFF);
		assertEquals(0x000000, img.getRGB(4, 0) & 0xFFFFFF);
		assertEquals(0xFFFFFF, img.getRGB(5, 0) & 0xFFFFFF);

		// Reduced to 4 by 1, each pixel averages 2 by 2: white, black, half, white.
		BufferedImage small = new Jbig2Image(stream(dict, data.toByteArray()), null).getScaledImage(4, 1);
		assertEquals(0xFF, small.getRaster().getSample(0, 0, 0));
		assertEquals(0, small.getRaster().getSample(1, 0, 0));
		// Columns 4 and 5 are one black and one white pixel in each row: 2 × 255 / 4 = 127.5,
		// truncated to 127.
		assertEquals(127, small.getRaster().getSample(2, 0, 0));
	}
}
