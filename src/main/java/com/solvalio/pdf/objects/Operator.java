package com.solvalio.pdf.objects;

import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;

/**
 * A bare keyword read by a parser: a content-stream operator, or R, obj, stream and the like.
 */
public class Operator extends PdfObject {
	private String value;

	public Operator(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Operators are case-sensitive: "q" and "Q" differ.
	 */
	public boolean matches(String name) {
		// Case-sensitive, unlike PdfName.matches; a null name gives false, as String.equals does.
		return value.equals(name);
	}

	public String toString() {
		return value;
	}

	public void writeTo(PdfCrossRefWriter relocator, int objNum, int genNum) throws IOException {
		// Written exactly as held, with no slash or escaping, unlike a PdfName.
		relocator.getOutput().writeString(value);
	}
}
