/*
 * Stands for the PDF null. toJavaObject gives Java null, while toString and writeTo give the
 * keyword null.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;

/**
 * The PDF null object.
 */
public class PdfNull extends PdfObject {

	public Object toJavaObject() {
		return null;
	}

	public String toString() {
		return "null";
	}

	public void writeTo(PdfCrossRefWriter relocator, int objNum, int genNum) throws IOException {
		relocator.getOutput().writeString("null");
	}
}
