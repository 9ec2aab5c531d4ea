package com.solvalio.pdf.filters;

import com.solvalio.pdf.PDFException;

import java.io.ByteArrayOutputStream;

/**
 * Decodes ASCII85Decode stream data: groups of five characters '!'..'u' give four bytes, 'z'
 * stands for four zero bytes, whitespace is ignored and '~' (of the end mark '~&gt;') ends the data.
 * A last group of n characters (2 to 4) gives n-1 bytes.
 */
public class ASCII85Decoder {
	public byte[] decode(byte[] data) throws PDFException {
		// Five characters give four bytes, and 4 more cover a partial last group or 'z' groups.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4 / 5 + 4);
		long group = 0;
		int n = 0;
		int i = 0;

		// A leading "<~", as PostScript writes it, is skipped.
		if (data.length >= 2 && data[0] == '<' && data[1] == '~') {
			i = 2;
		}

		for (; i < data.length; i++) {
			int c = data[i] & 0xff;
			// '~' alone ends the data; the '>' after it is not checked.
			if (c == '~') {
				break;
			}
			if (ASCIIHexDecoder.isWhitespace(c)) {
				continue;
			}
			if (c == 'z') {
				if (n != 0) {
					throw new PDFException("Invalid 'z' inside an ASCII85 group");
				}
				out.write(0);
				out.write(0);
				out.write(0);
				out.write(0);
				continue;
			}
			if (c < '!' || c > 'u') {
				throw new PDFException("Invalid character in ASCII85 stream: " + c);
			}
			// group is a long, so five base-85 digits cannot overflow it.
			group = group * 85 + (c - '!');
			n++;
			if (n == 5) {
				// Five digits reach 85^5 - 1 = 4437053124, more than 2^32 - 1 = 4294967295, so
				// larger values are invalid.
				if (group > 0xFFFFFFFFL) {
					throw new PDFException("Invalid ASCII85 group");
				}
				writeBytes(out, group, 4);
				group = 0;
				n = 0;
			}
		}

		// A lone last character carries less than one byte and is dropped.
		if (n > 1) {
			// Padding with 'u' (84) rounds up, so the kept high bytes come out exact.
			for (int k = n; k < 5; k++) {
				group = group * 85 + 84;
			}
			writeBytes(out, group, n - 1);
		}

		return out.toByteArray();
	}

	private static void writeBytes(ByteArrayOutputStream out, long group, int count) {
		for (int k = 0; k < count; k++) {
			// The high byte of the 32-bit group comes first. A partial group keeps only its high
			// bytes.
			out.write((int) (group >> (24 - 8 * k)));
		}
	}
}
