package com.solvalio.pdf.objects;

import com.solvalio.pdf.security.StandardSecurityHandler;
import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;

/**
 * A PDF string. Its characters are the string's bytes (0 to 255); text is decoded from
 * PDFDocEncoding or, after a FE FF mark, UTF-16BE.
 */
public class PdfString extends PdfObject {
	/** Written as a literal string in parentheses. */
	public static final int LITERAL = 0;
	/** Written as a hexadecimal string in angle brackets. */
	public static final int HEX = 1;

	/**
	 * Each char holds one byte, 0 to 255; only the low byte is written.
	 */
	private char[] chars;
	private int form;

	public PdfString(char[] chars) {
		this(chars, LITERAL);
	}

	public PdfString(char[] chars, int form) {
		this.chars = chars;
		this.form = form;
	}

	/**
	 * A text string: kept as single bytes when every character fits, else as UTF-16BE with its
	 * byte order mark.
	 */
	public PdfString(String text) {
		this(encodeText(text), LITERAL);
	}

	private static char[] encodeText(String text) {
		if (text == null) {
			return new char[0];
		}
		for (int i = 0; i < text.length(); i++) {
			// One character above 0xFF switches the whole string to UTF-16BE; e.g. "A€" becomes FE
			// FF 00 41 20 AC.
			if (text.charAt(i) > 0xFF) {
				char[] result = new char[text.length() * 2 + 2];
				result[0] = 0xFE;
				result[1] = 0xFF;
				for (int j = 0; j < text.length(); j++) {
					result[2 + j * 2] = (char) (text.charAt(j) >> 8);
					result[3 + j * 2] = (char) (text.charAt(j) & 0xFF);
				}
				return result;
			}
		}
		return text.toCharArray();
	}

	public char[] getChars() {
		return chars;
	}

	public byte[] getBytes() {
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		return bytes;
	}

	/**
	 * The string as text.
	 */
	public String getString() {
		// With a FE FF mark the rest is read as UTF-16BE pairs; an odd trailing byte is dropped.
		if (chars.length >= 2 && chars[0] == 0xFE && chars[1] == 0xFF) {
			StringBuffer sb = new StringBuffer();
			for (int i = 2; i + 1 < chars.length; i += 2) {
				sb.append((char) ((chars[i] << 8) | (chars[i + 1] & 0xFF)));
			}
			return sb.toString();
		}
		return new String(chars);
	}

	public Object toJavaObject() {
		return getString();
	}

	public String toString() {
		return getString();
	}

	public void transformData(StandardSecurityHandler securityHandler, int objNum, int genNum) {
		// Replaces the stored chars with the handler's result, so a second call transforms them
		// again.
		chars = securityHandler.encryptChars(objNum, genNum, chars);
	}

	public void writeTo(PdfCrossRefWriter relocator, int objNum, int genNum) throws IOException {
		char[] data = chars;
		// A negative objNum means not encrypted. The field chars is not reassigned here, unlike in
		// transformData.
		if (relocator.getSecurityHandler() != null && objNum >= 0) {
			data = relocator.getSecurityHandler().encryptChars(objNum, genNum, chars);
		}
		relocator.getOutput().writeString(form == HEX ? toHex(data) : escape(data, true, true));
	}

	private static String toHex(char[] data) {
		StringBuffer sb = new StringBuffer("<");
		for (int i = 0; i < data.length; i++) {
			// Two lowercase hex digits per byte; e.g. 0xAB gives "ab".
			sb.append(Character.forDigit((data[i] >> 4) & 15, 16)).append(Character.forDigit(data[i] & 15, 16));
		}
		return sb.append('>').toString();
	}

	/**
	 * The literal form of a string: backslash escapes for the characters that need them.
	 * 
	 * @param data the string's characters
	 * @param parens whether to enclose the result in parentheses
	 * @param escapeEol whether to escape carriage returns and line feeds
	 */
	public static String escape(char[] data, boolean parens, boolean escapeEol) {
		StringBuffer sb = new StringBuffer(data.length + 2);
		if (parens) {
			sb.append('(');
		}
		for (int i = 0; i < data.length; i++) {
			// Bytes other than parentheses, backslash, CR and LF are copied raw, other control
			// bytes included.
			char c = (char) (data[i] & 0xFF);
			switch (c) {
			case '(':
			case ')':
			case '\\':
				sb.append('\\').append(c);
				break;
			case '\r':
				sb.append(escapeEol ? "\\r" : "\r");
				break;
			case '\n':
				sb.append(escapeEol ? "\\n" : "\n");
				break;
			default:
				sb.append(c);
			}
		}
		if (parens) {
			sb.append(')');
		}
		return sb.toString();
	}
}
