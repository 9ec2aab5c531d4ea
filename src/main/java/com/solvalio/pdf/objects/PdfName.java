package com.solvalio.pdf.objects;

import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;

/**
 * A PDF name, held without its leading slash and with #xx escapes decoded.
 */
public class PdfName extends PdfObject {
	private String name;

	public PdfName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Names are compared ignoring case, as the rest of the library looks them up.
	 */
	public boolean matches(String other) {
		return other != null && name.equalsIgnoreCase(other);
	}

	public Object toJavaObject() {
		return name;
	}

	public String toString() {
		return name;
	}

	public boolean equals(Object obj) {
		// Equality and hash are case-sensitive, unlike matches, so names differing only in case
		// are distinct map keys.
		return obj instanceof PdfName && ((PdfName) obj).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public void writeTo(PdfCrossRefWriter relocator, int objNum, int genNum) throws IOException {
		relocator.getOutput().writeString(escape(name));
	}

	/**
	 * The name as written in a file: a slash, then each character outside the printable range
	 * and each delimiter as #xx.
	 */
	public static String escape(String name) {
		StringBuffer sb = new StringBuffer("/");
		// Escaping works on UTF-8 bytes, so a non-ASCII character becomes several groups; e.g. é
		// becomes #c3#a9.
		byte[] bytes = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xFF;
			// # itself is escaped so it is not read back as the start of an escape.
			if (c <= 32 || c >= 127 || "()<>[]{}/%#".indexOf(c) >= 0) {
				sb.append('#').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
