package com.solvalio.pdfProcess.export;

/**
 * Holds a name, an object number and generation, and a reference.
 */
public class PdfEntry {
	/**
	 * Holds a name, an object number and generation, and a reference, with no checks on any of
	 * them.
	 */
	public PdfReference reference;
	public String name;
	public int number;
	public int generation;

}
