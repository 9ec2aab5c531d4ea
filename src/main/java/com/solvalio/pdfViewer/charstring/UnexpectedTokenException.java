/*
 * A checked exception whose localized message is always the same fixed string.
 */
package com.solvalio.pdfViewer.charstring;

public class UnexpectedTokenException extends Exception {
	 
	public String getLocalizedMessage() {
		return "UnexpectedTokenException";
	}

}
