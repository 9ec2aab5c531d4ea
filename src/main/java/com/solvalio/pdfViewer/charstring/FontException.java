/*
 * A checked exception that carries a short name and a detail string. getLocalizedMessage returns
 * the name, and getDetail returns the detail.
 */
package com.solvalio.pdfViewer.charstring;

public class FontException extends Exception {
	
	private String name;
	private String detail;
	public static final String ERROR_BAD_FONT = "Error:BadFont";
	public static final String ERROR_INTERNAL_FONT = "Error:InternalFontError";
	public static final String ERROR_NO_FONT = "Error:NoFont";
	
	public FontException(String name,String detail) {
		this.name = name;
		// A null detail becomes an empty string, so getDetail never returns null.
		this.detail = detail != null ? detail : "";
	}
	
	public String getLocalizedMessage() {
		return name;
	}
	
	public String getDetail() {
		return detail;
	}
}
