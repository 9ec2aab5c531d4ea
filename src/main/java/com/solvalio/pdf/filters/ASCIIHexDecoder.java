package com.solvalio.pdf.filters;

import com.solvalio.pdf.PDFException;

import java.util.Arrays;

/**
 * Decodes ASCIIHexDecode stream data: pairs of hex digits, whitespace ignored, up to the end mark
 * '&gt;'. An odd last digit is read as if followed by 0.
 */
public class ASCIIHexDecoder {
	public byte[] decode(byte[] data) throws PDFException {
		// At most one byte per two characters, plus one for an odd last digit; trimmed at the end.
		byte[] out = new byte[(data.length + 1) / 2];
		int count = 0;
		int high = -1;

		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xff;
			if (c == '>') {
				break;
			}
			// Character.digit accepts both upper- and lower-case hex digits.
			int digit = Character.digit(c, 16);
			if (digit < 0) {
				if (isWhitespace(c)) {
					continue;
				}
				throw new PDFException("Invalid character in ASCIIHex stream: " + c);
			}
			if (high < 0) {
				high = digit;
			} else {
				out[count++] = (byte) ((high << 4) | digit);
				high = -1;
			}
		}

		if (high >= 0) {
			// Example: a lone last digit 'A' gives the byte 0xA0.
			out[count++] = (byte) (high << 4);
		}

		return Arrays.copyOf(out, count);
	}

	static boolean isWhitespace(int c) {
		return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
	}
}
