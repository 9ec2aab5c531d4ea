package com.solvalio.pdf;

/**
 * The checked exception of the PDF library: a file that cannot be read, a wrong password or an
 * operation that cannot be carried out.
 */
public class PDFException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; there is no cause.
	 */
	public PDFException(String message) {
		super(message);
	}
}
