package com.solvalio.pdf.ui;

import java.util.Hashtable;

/**
 * What PdfParser reads from a file: its header and its objects.
 */
public class PdfHeaderInfo {
	/** The header line, for example "%PDF-1.4". */
	public String headerVersion;
	/** The version in the header, for example "1.4". */
	public String pdfVersion;
	/**
	 * The objects, ObjectKey to PdfObject, with the newest trailer under the key "Trailer": what
	 * PdfFileReader.loadTrailer takes.
	 */
	public Hashtable data = new Hashtable();
}
