package com.solvalio.pdfViewer.postscript;

/**
 * A value in a PostScript calculator procedure: a number (Integer or Double), a Boolean, or a
 * procedure in braces, which if and ifelse take.
 */
public class PostScriptOperand {
	/**
	 * Held as given; a procedure's execute pushes this object itself onto the stack.
	 */
	private Object value;

	public PostScriptOperand(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
