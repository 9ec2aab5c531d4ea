/*
 * Holds one int that the parser read. toString and writeTo both give it in decimal, and
 * toJavaObject boxes it as an Integer.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;

/**
 * A PDF integer.
 */
public class NumberObject extends PdfObject {
	private int value;

	public NumberObject(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public Object toJavaObject() {
		return Integer.valueOf(value);
	}

	public String toString() {
		return Integer.toString(value);
	}

	/**
	 * objNum and genNum go unused, because the digits are written as they are, with no encryption
	 * step.
	 */
	public void writeTo(PdfCrossRefWriter relocator, int objNum, int genNum) throws IOException {
		relocator.getOutput().writeString(Integer.toString(value));
	}
}
