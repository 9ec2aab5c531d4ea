/*
 * Tests build encoded input with small encoders written here (PNG row filtering, zlib deflate,
 * ASCII85, run-length) or spell out CCITT codes as '0'/'1' strings. They feed that input to the
 * library decoders and compare the result with the original bytes. dict() turns key/value pairs
 * into the PdfDictionary that holds each decoder's parameters. A JDK TIFF writer supplies an
 * independent Group 4 stream. The digest and RC4 tests compare library classes against
 * MessageDigest and against a cipher that ran straight through.
 */
package com.solvalio.pdf.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.solvalio.license.RC4Cipher;
import com.solvalio.pdf.decode.DigestBuilder;
import com.solvalio.pdf.decode.PredictorFilter;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.BooleanObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.StreamObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/**
 * Round trips the stream filters over data encoded here, and decodes CCITT data written by hand
 * from the T.4 code tables.
 */
public class FiltersTest {
	/**
	 * Arguments alternate key and value, and each value must be a Boolean or an Integer. Any other
	 * value fails the Integer cast with ClassCastException, and an odd argument count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static PdfDictionary dict(Object... keysAndValues) {
		PdfDictionary d = new PdfDictionary();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			d.put((String) keysAndValues[i], v instanceof Boolean ? new BooleanObject((Boolean) v) : new NumberObject((Integer) v));
		}
		return d;
	}

	/**
	 * Produces a complete zlib stream, header and checksum included (the Deflater default), by
	 * draining 4096-byte chunks until finished() reports the end.
	 */
	private static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		while (!deflater.finished())
			out.write(chunk, 0, deflater.deflate(chunk));
		// end() releases the native zlib memory straight away instead of leaving it to garbage
		// collection.
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * PNG Paeth predictor: it returns whichever of left (a), above (b) and upper-left (c) is
	 * nearest to p = a + b - c, with ties going to a, then b. Example: a=10, b=20, c=15 gives p=15
	 * and distances 5, 5, 0, so the result is c.
	 */
	private static int paeth(int a, int b, int c) {
		int p = a + b - c;
		int pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
		return pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
	}

	/** PNG-filters rows of rowBytes bytes with the given filter type per row. */
	private static byte[] pngEncode(byte[] image, int rowBytes, int bpp, int[] types) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// prior starts all zero, so the first row is predicted from an all-zero row above it, as
		// PNG requires.
		byte[] prior = new byte[rowBytes];
		for (int r = 0; r < types.length; r++) {
			// Each row starts with its filter type byte, so the output is types.length * (rowBytes
			// + 1) bytes long.
			out.write(types[r]);
			for (int i = 0; i < rowBytes; i++) {
				int x = image[r * rowBytes + i] & 0xff;
				// a and c are 0 within the first bpp bytes, where a pixel has no left neighbour.
				int a = i >= bpp ? image[r * rowBytes + i - bpp] & 0xff : 0;
				int b = prior[i] & 0xff;
				int c = i >= bpp ? prior[i - bpp] & 0xff : 0;
				// Types 1 to 4 are Sub, Up, Average and Paeth; 0 or any other value leaves the
				// byte unchanged. Average floors (a + b) / 2 through the shift.
				int pred = types[r] == 1 ? a : types[r] == 2 ? b : types[r] == 3 ? (a + b) >> 1 : types[r] == 4 ? paeth(a, b, c) : 0;
				// The difference is kept modulo 256, and the decoder undoes it by adding the
				// prediction back.
				out.write((x - pred) & 0xff);
			}
			// prior must hold the raw row, not the filtered bytes, because prediction always works
			// from reconstructed pixels.
			System.arraycopy(image, r * rowBytes, prior, 0, rowBytes);
		}
		return out.toByteArray();
	}

	@Test
	public void flateWithPngPredictorRestoresEveryRowIncludingFirstPixel() throws Exception {
		// rowBytes = columns * colors for 8-bit samples, so bpp is 3, and the Paeth first row
		// tests the pixel where both a and c are zero.
		int columns = 4, colors = 3, rowBytes = 12;
		int[] types = { 4, 2, 3, 4, 1, 0, 2 };
		byte[] image = new byte[rowBytes * types.length];
		new Random(7).nextBytes(image);

		byte[] encoded = deflate(pngEncode(image, rowBytes, colors, types));
		// Predictor values from 10 up select the PNG predictors, where each row's type byte
		// decides the filter. Colors and Columns give the 12-byte row length.
		PdfDictionary params = dict("Predictor", 15, "Colors", colors, "Columns", columns);
		assertArrayEquals(image, new FlateDecoder().decode(encoded, params));
	}

	@Test
	public void predictorFilterReusedDoesNotKeepColors() throws Exception {
		// The same filter decodes a 3-colour image and then a 1-colour one whose dict has no
		// Colors. If the filter kept 3, Sub would subtract the byte three back and the gray row
		// would come out wrong.
		PredictorFilter filter = new PredictorFilter();
		byte[] rgb = new byte[12];
		new Random(3).nextBytes(rgb);
		filter.decode(pngEncode(rgb, 12, 3, new int[] { 1 }), dict("Predictor", 11, "Colors", 3, "Columns", 4));

		byte[] gray = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120 };
		byte[] decoded = filter.decode(pngEncode(gray, 12, 1, new int[] { 1 }), dict("Predictor", 11, "Columns", 12));
		assertArrayEquals(gray, decoded);
	}

	/**
	 * Predictor 2 is TIFF horizontal differencing. With 1-bit samples the addition is modulo 2, so
	 * a single 1 followed by zeros stays 1 all the way along.
	 */
	@Test
	public void tiffPredictorAddsEachSampleToTheOneBeforeAtEveryBitDepth() throws Exception {
		// 16 one-bits, stored as differences: a 1 then fifteen 0s.
		assertArrayEquals(new byte[] { -1, -1 }, new PredictorFilter().decode(new byte[] { (byte) 0x80, 0 },
				dict("Predictor", 2, "Columns", 16, "BitsPerComponent", 1)));
		// 4-bit samples 1 2 3 4, stored as 1 1 1 1.
		assertArrayEquals(new byte[] { 0x12, 0x34 }, new PredictorFilter().decode(new byte[] { 0x11, 0x11 },
				dict("Predictor", 2, "Columns", 4, "BitsPerComponent", 4)));
	}

	@Test
	public void filterArrayTakesItsParametersByReference() throws Exception {
		// Filter is a one-element array and DecodeParms is an indirect reference to a matching
		// array, so getDecodedBytes must resolve the reference before it pairs each filter with
		// its parameters.
		byte[] image = { 1, 2, 3, 4, 5, 6 };
		StreamObject stream = new StreamObject(new PdfDictionary());
		ArrayObject filters = new ArrayObject(), params = new ArrayObject();
		filters.addElement(new PdfName("FlateDecode"));
		params.addElement(dict("Predictor", 12, "Columns", 3));
		stream.put("Filter", filters);
		stream.put("DecodeParms", new PdfReference(params));
		// The two 3-byte rows use types 2 (Up) and 1 (Sub) while Predictor says 12, so each row's
		// own type byte must decide the filter.
		stream.setData(deflate(pngEncode(image, 3, 1, new int[] { 2, 1 })));
		assertArrayEquals(image, stream.getDecodedBytes());
	}

	@Test
	public void flateGivesWhatInflatedFromTruncatedOrDamagedData() throws Exception {
		// Letters drawn from a 20-character alphabet compress well, but not to nothing, so half
		// the deflated bytes still inflate to a real share of the text.
		byte[] text = new byte[40000];
		Random random = new Random(11);
		for (int i = 0; i < text.length; i++)
			text[i] = (byte) ('a' + random.nextInt(20));
		byte[] encoded = deflate(text);

		// null parameters mean no predictor.
		byte[] decoded = new FlateDecoder().decode(Arrays.copyOf(encoded, encoded.length / 2), null);
		// A truncated stream yields only a prefix: more than a quarter of the text, but not all of
		// it.
		assertTrue(decoded.length > text.length / 4 && decoded.length < text.length);
		// The output must be exactly the first decoded.length bytes of the text, with nothing
		// invented.
		assertArrayEquals(Arrays.copyOf(text, decoded.length), decoded);

		// Damaged data keeps what inflated before the damage: here half the text, flushed to a
		// byte boundary, then a block header of the reserved type 3.
		Deflater deflater = new Deflater();
		// Only the first half of the text is fed in and finish() is never called, so the stream
		// has no final block and no checksum.
		deflater.setInput(text, 0, text.length / 2);
		ByteArrayOutputStream damaged = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		// SYNC_FLUSH pushes out all pending output and pads to a byte boundary. The loop stops
		// once a call yields no bytes.
		while ((n = deflater.deflate(chunk, 0, chunk.length, Deflater.SYNC_FLUSH)) > 0)
			damaged.write(chunk, 0, n);
		deflater.end();
		damaged.write(0x07);
		damaged.write(0x5a);
		decoded = new FlateDecoder().decode(damaged.toByteArray(), null);
		assertArrayEquals(Arrays.copyOf(text, text.length / 2), decoded);
	}

	/**
	 * Encodes each 4-byte group as a base-85 number in five characters counted from '!'. A short
	 * final group is padded with zeros and keeps only n + 1 characters, and an all-zero full group
	 * becomes 'z'. Example: FF FF FF FF is 4294967295, whose digits 82 23 54 12 0 give "s8W-!".
	 */
	private static String ascii85(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i += 4) {
			int n = Math.min(4, data.length - i);
			long v = 0;
			for (int k = 0; k < 4; k++)
				v = (v << 8) | (k < n ? data[i + k] & 0xff : 0);
			// The 'z' shorthand applies only to a full group; a short all-zero group still writes
			// its digits.
			if (v == 0 && n == 4) {
				sb.append('z');
				continue;
			}
			char[] c = new char[5];
			for (int k = 4; k >= 0; k--) {
				c[k] = (char) ('!' + v % 85);
				v /= 85;
			}
			sb.append(c, 0, n + 1);
			// Whitespace inside the data is ignored.
			sb.append(i % 8 == 0 ? "\n" : "");
		}
		// "~>" is the end mark, and anything after it must be ignored.
		return sb.append("~>").toString();
	}

	@Test
	public void ascii85RoundTripWithZerosAndEndMark() throws Exception {
		byte[] data = new byte[23];
		new Random(5).nextBytes(data);
		// Bytes 4 to 11 form two all-zero groups, which give the "zz" checked below; 23 bytes
		// leave a 3-byte final group.
		Arrays.fill(data, 4, 12, (byte) 0);
		// FF FF FF FF is the largest 32-bit group, the top of the five-digit range.
		data[0] = (byte) 0xff;
		data[1] = (byte) 0xff;
		data[2] = (byte) 0xff;
		data[3] = (byte) 0xff;
		String encoded = ascii85(data);
		assertTrue(encoded.contains("zz"));

		byte[] decoded = new ASCII85Decoder().decode((encoded + "garbage after the end").getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals(data, decoded);
	}

	@Test
	public void asciiHexOddDigitCountPadsWithZero() throws Exception {
		// Whitespace, newlines included, is skipped and the case of the digits does not matter.
		// '>' ends the data, so "41" after it is ignored, and the odd last digit 2 reads as 20.
		byte[] decoded = new ASCIIHexDecoder().decode("48 65 6c\n6C 6f2>41".getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals(new byte[] { 'H', 'e', 'l', 'l', 'o', 0x20 }, decoded);
	}

	@Test
	public void runLengthRoundTrip() {
		byte[] data = new byte[400];
		new Random(9).nextBytes(data);
		// This run is longer than the 128 cap, so it must be split into more than one repeat.
		Arrays.fill(data, 10, 150, (byte) 42);
		// A 3-byte run, which is short but still encoded as a repeat.
		Arrays.fill(data, 300, 303, (byte) 7);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < data.length) {
			int same = 1;
			while (i + same < data.length && same < 128 && data[i + same] == data[i])
				same++;
			if (same >= 2) {
				// Repeat: length byte 257 - same (129 to 255), then the byte. Example: 140 equal
				// bytes become 129 with the byte (128 copies), then 245 with the byte (12 copies).
				out.write(257 - same);
				out.write(data[i]);
				i += same;
			} else {
				int n = 1;
				// A literal run stops before a byte equal to the one before it, leaving that pair
				// to start a repeat; it is capped at 128 bytes.
				while (i + n < data.length && n < 128 && data[i + n] != data[i + n - 1])
					n++;
				// Literal: length byte n - 1 (0 to 127), then the n bytes.
				out.write(n - 1);
				out.write(data, i, n);
				i += n;
			}
		}
		// 128 marks end of data, so the 99 after it must not be decoded.
		out.write(128);
		out.write(99);

		assertArrayEquals(data, new RunLengthDecoder().decode(out.toByteArray()));
	}

	/** Packs a string of '0' and '1' (other characters ignored) into bytes, first bit highest. */
	private static byte[] bits(String s) {
		String b = s.replaceAll("[^01]", "");
		// The byte count rounds up, so a final partial byte keeps zero pad bits at its low end.
		// Example: "101" gives 0xA0.
		byte[] out = new byte[(b.length() + 7) / 8];
		for (int i = 0; i < b.length(); i++)
			if (b.charAt(i) == '1')
				out[i >> 3] |= (byte) (0x80 >> (i & 7));
		return out;
	}

	/**
	 * Eleven zeros then a one, the T.4 end-of-line code; bits() drops the trailing space.
	 */
	private static final String EOL = "000000000001 ";

	/**
	 * The 8-pixel rows WWBBBWWW, WWWBBBWW and BBWWWWWB, 0 black: C7 E3 3E.
	 */
	private static final byte[] ROWS = { (byte) 0xC7, (byte) 0xE3, (byte) 0x3E };

	// One-dimensional rows: white 2 (0111) black 3 (10) white 3 (1000); white 3, black 3,
	// white 2; white 0 (00110101) black 2 (11) white 5 (1100) black 1 (010).
	private static final String ROW0_1D = "0111 10 1000 ";
	private static final String ROW1_1D = "1000 10 0111 ";
	private static final String ROW2_1D = "00110101 11 1100 010 ";
	// Two-dimensional rows: row 0 against white is H (001) W2 B3 then V0 (1); row 1 is VR1 (011)
	// twice then V0; row 2 is VL3 (0000010), H with B2 W5, then V0.
	private static final String ROW0_2D = "001 0111 10 1 ";
	private static final String ROW1_2D = "011 011 1 ";
	private static final String ROW2_2D = "0000010 001 11 1100 1 ";

	@Test
	public void ccittGroup4() throws Exception {
		// Two EOLs in a row form the end-of-block mark that closes Group 4 data.
		byte[] data = bits(ROW0_2D + ROW1_2D + ROW2_2D + EOL + EOL);
		// A negative K selects pure two-dimensional (Group 4) coding.
		assertArrayEquals(ROWS, CCITTFaxDecoder.decode(data, dict("K", -1, "Columns", 8), 8, 3));
		// No row count known: the end-of-block code ends the data, whatever follows it.
		byte[] trailing = bits(ROW0_2D + ROW1_2D + ROW2_2D + EOL + EOL + "1 1 1 1 1 1 1 1 1 1 1 1");
		assertArrayEquals(ROWS, CCITTFaxDecoder.decode(trailing, dict("K", -1, "Columns", 8), 0, 0));
	}

	@Test
	public void ccittGroup4BlackIs1AndColumnsOverWidth() throws Exception {
		// There is no end-of-block here, so decoding stops after the three rows asked for.
		byte[] data = bits(ROW0_2D + ROW1_2D + ROW2_2D);
		// BlackIs1 flips every bit: C7 E3 3E become 38 1C C1. Each row is still one byte,
		// following Columns 8 and not the 16 passed.
		byte[] inverted = { (byte) 0x38, (byte) 0x1C, (byte) 0xC1 };
		assertArrayEquals(inverted, CCITTFaxDecoder.decode(data, dict("K", -1, "Columns", 8, "BlackIs1", true), 16, 3));
	}

	@Test
	public void ccittGroup4ByteAligned() throws Exception {
		// With EncodedByteAlign each row starts on a byte boundary. Row 0 is 10 code bits plus 6
		// fill zeros, row 1 is 7 bits plus 1, and row 2 is 17 bits plus 7 zeros, for 6 bytes in
		// all.
		byte[] data = bits("001 0111 10 1 000000 " + "011 011 1 0 " + "0000010 001 11 1100 1 0000000");
		assertArrayEquals(ROWS, CCITTFaxDecoder.decode(data, dict("K", -1, "Columns", 8, "EncodedByteAlign", true), 8, 3));
	}

	@Test
	public void ccittGroup3OneDimensional() throws Exception {
		// With K absent, every row is one-dimensional and follows an EOL. The repeated EOLs after
		// the last row end the data, since the row count passed is 0.
		byte[] data = bits(EOL + ROW0_1D + EOL + ROW1_1D + EOL + ROW2_1D + EOL + EOL + EOL);
		assertArrayEquals(ROWS, CCITTFaxDecoder.decode(data, dict("Columns", 8), 8, 0));
	}

	@Test
	public void ccittGroup3TwoDimensional() throws Exception {
		// Each end-of-line code is followed by a tag bit: 1 for a one-dimensional row.
		byte[] data = bits(EOL + "1 " + ROW0_1D + EOL + "0 " + ROW1_2D + EOL + "0 " + ROW2_2D + EOL + "1 " + EOL + "1");
		// K = 4 allows two-dimensional rows, each announced by the tag bit after its EOL. Row 0 is
		// coded 1-D, and the 2-D rows are coded against the row above them.
		assertArrayEquals(ROWS, CCITTFaxDecoder.decode(data, dict("K", 4, "Columns", 8), 8, 0));
	}

	@Test
	public void ccittGroup3ByteAlignedEndOfLineCodes() throws Exception {
		// Fill zeros before each end-of-line code make it end on a byte boundary, in RTC too.
		StringBuilder sb = new StringBuilder();
		// The six empty strings add the closing EOLs after the three rows, each aligned the same
		// way.
		String[] rows = { ROW0_1D, ROW1_1D, ROW2_1D, "", "", "", "", "", "" };
		for (String row : rows) {
			// Adds zeros until the 12-bit EOL will end on a byte boundary. Example: from length 0
			// it adds 4 zeros, since 4 + 12 = 16.
			while ((sb.length() + 12) % 8 != 0)
				sb.append('0');
			// Spaces are removed here because the alignment count uses sb.length(), which must
			// equal the number of bits.
			sb.append(EOL.trim()).append(row.replace(" ", ""));
		}
		byte[] data = bits(sb.toString());
		assertArrayEquals(ROWS, CCITTFaxDecoder.decode(data, dict("Columns", 8, "EncodedByteAlign", true), 8, 0));
	}

	/** The JDK's own TIFF plug-in, whatever others are on the class path. */
	private static <T> T jdkPlugin(java.util.Iterator<T> plugins) {
		// Loops until a plug-in matches; if none does, next() throws NoSuchElementException.
		while (true) {
			T plugin = plugins.next();
			if (plugin.getClass().getName().startsWith("com.sun.imageio.plugins.tiff")) {
				return plugin;
			}
		}
	}

	/**
	 * A 300 x 40 bitmap written by the JDK's TIFF writer as CCITT T.6 (Group 4), which needs
	 * pass modes, all vertical modes and make-up codes.
	 */
	@Test
	public void ccittGroup4MatchesJdkTiffWriter() throws Exception {
		int w = 300, h = 40;
		// TYPE_BYTE_BINARY packs 8 pixels per byte, first pixel highest, and pads each row to a
		// whole byte: 300 columns take 38 bytes, the last with 4 pad bits.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
		Random random = new Random(1);
		// Pixels in the diagonal bands where (x/7 + y/5) % 3 == 0, plus about one pixel in 40 at
		// random, are 0; all the rest are 1.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.getRaster().setSample(x, y, 0, (x / 7 + y / 5) % 3 == 0 || random.nextInt(40) == 0 ? 0 : 1);

		ImageWriter writer = jdkPlugin(ImageIO.getImageWritersByFormatName("tiff"));
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("CCITT T.6");
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param));
		// One strip covers all 40 rows, so the compressed image is a single contiguous range of
		// the file.
		dir.addTIFFField(new TIFFField(new TIFFTag("RowsPerStrip", 278, 1 << TIFFTag.TIFF_LONG), TIFFTag.TIFF_LONG, 1, new long[] { h }));
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(tiff)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, dir.getAsMetadata()), param);
		}

		// The file is read back only to find where the writer placed that strip.
		ImageReader reader = jdkPlugin(ImageIO.getImageReadersByFormatName("tiff"));
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff.toByteArray())));
		TIFFDirectory read = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
		// Fields 273 and 279, read here as the offset and the length, locate the strip's
		// compressed bytes within the file.
		int offset = (int) read.getTIFFField(273).getAsLong(0);
		int length = (int) read.getTIFFField(279).getAsLong(0);
		byte[] data = Arrays.copyOfRange(tiff.toByteArray(), offset, offset + length);

		// Both give 1 for white; the pad bits after column 300 are 0 in each.
		byte[] expected = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
		assertArrayEquals(expected, CCITTFaxDecoder.decode(data, dict("K", -1, "Columns", w), w, h));
	}

	@Test
	public void ccittMakeUpCodes() throws Exception {
		// White 70 = make-up 64 (11011) + 6 (1110), black 10 (0000100); the missing second row
		// comes out white.
		byte[] data = bits("11011 1110 0000100");
		// Columns 80 means 10 bytes per row, and row 0 is 70 white pixels followed by 10 black.
		byte[] expected = new byte[20];
		// Bytes 0 to 7 are 64 white pixels. Byte 8 holds 6 white and 2 black (0xFC), and byte 9,
		// all black, stays 0.
		Arrays.fill(expected, 0, 8, (byte) 0xff);
		expected[8] = (byte) 0xfc;
		Arrays.fill(expected, 10, 20, (byte) 0xff);
		// The arguments give 0 rows, so the two rows come from the Rows entry.
		assertArrayEquals(expected, CCITTFaxDecoder.decode(data, dict("Columns", 80, "Rows", 2), 0, 0));
	}

	@Test
	public void md5DigestMatchesMessageDigest() throws Exception {
		byte[] key = "user password".getBytes(StandardCharsets.US_ASCII);
		DigestBuilder builder = new DigestBuilder();
		builder.update(key);
		builder.update(key, 5, 3);
		builder.updateByte((byte) 0xC4);
		// updateInt writes the value's low bytes, least significant first. 0x123456 over 3 bytes
		// gives 56 34 12, and 0x0102 over 2 bytes gives 02 01, matching the MessageDigest input
		// below.
		builder.updateInt(0x123456, 3);
		builder.updateInt(0x0102, 2);

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(key);
		md5.update(key, 5, 3);
		md5.update(new byte[] { (byte) 0xC4, 0x56, 0x34, 0x12, 0x02, 0x01 });
		assertArrayEquals(md5.digest(), builder.digest());
	}

	@Test
	public void rc4CloneKeepsKeystreamPosition() throws Exception {
		byte[] key = { 1, 2, 3, 4, 5 };
		byte[] text = "attack at dawn, attack at dusk".getBytes(StandardCharsets.US_ASCII);

		RC4Cipher cipher = new RC4Cipher(key, 0, key.length);
		byte[] first = new byte[10];
		// Encrypting zeros yields the keystream itself, and this moves the cipher 10 bytes in
		// before the clone, so the copy must carry the state from that point.
		cipher.crypt(new byte[10], first);
		RC4Cipher copy = (RC4Cipher) cipher.clone();

		byte[] fromOriginal = new byte[text.length];
		cipher.crypt(text, fromOriginal);
		byte[] fromCopy = new byte[text.length];
		copy.crypt(text, fromCopy);
		assertArrayEquals(fromOriginal, fromCopy);

		// Both continue the keystream of a cipher that ran straight through.
		byte[] whole = new byte[10 + text.length];
		// The text sits at offset 10, after ten zero bytes, so bytes 10 onward are encrypted with
		// keystream bytes 10 onward.
		System.arraycopy(text, 0, whole, 10, text.length);
		// Input and output are the same array, so the encryption runs in place.
		new RC4Cipher(key, 0, key.length).crypt(whole, whole);
		assertArrayEquals(Arrays.copyOfRange(whole, 10, whole.length), fromCopy);
	}
}
