package com.solvalio.pdf;

/**
 * Thrown when the document's permissions do not allow an operation.
 */
public class PDFPermissionException extends PDFException {
	private static final long serialVersionUID = 1L;

	/**
	 * Code that catches PDFException also catches this.
	 */
	public PDFPermissionException(String message) {
		super(message);
	}
}
