/*
 * Wraps a single String in a public, mutable text field.
 */
package com.solvalio.pdfViewer.charstring;

public class StringToken {
	public String text;

	public StringToken(String text) {
		this.text = text;
	}
}
