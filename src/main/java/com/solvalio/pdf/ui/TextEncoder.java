package com.solvalio.pdf.ui;

import java.nio.charset.Charset;

/**
 * Turns text into the character codes of the WinAnsiEncoding that form field fonts use, for
 * strings shown with Tj, measured with a font, or stored as field values.
 */
public class TextEncoder {
	/** The characters of codes 0x80 to 0x9F, where WinAnsiEncoding differs from Latin-1. */
	private static final String WIN_ANSI_80 = new String(codes(0x80, 0x9F), Charset.forName("windows-1252"));

	/**
	 * Only static methods; no instance is made.
	 */
	private TextEncoder() {
	}

	private static byte[] codes(int first, int last) {
		byte[] codes = new byte[last - first + 1];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = (byte) (first + i);
		}
		return codes;
	}

	/**
	 * The text with each character WinAnsiEncoding has above Latin-1 replaced by its code, for
	 * example the euro sign by 0x80. Other characters stay as they are; null gives null.
	 */
	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Characters up to 0xFF are kept as they are. Codes that windows-1252 leaves undefined
			// decode to U+FFFD, so that character appears in the table more than once and is
			// excluded rather than mapped to one code.
			int index = c > 0xFF && c != '\uFFFD' ? WIN_ANSI_80.indexOf(c) : -1;
			sb.append(index >= 0 ? (char) (0x80 + index) : c);
		}
		return sb.toString();
	}
}
