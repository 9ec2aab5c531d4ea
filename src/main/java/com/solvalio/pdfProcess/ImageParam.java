package com.solvalio.pdfProcess;

/**
 * How an image drawn on a page is stored: PDFPage.COMPRESSION_DEFLATE, COMPRESSION_JPEG or
 * COMPRESSION_JBIG2.
 */
public class ImageParam {
	private int compression;

	/**
	 * The value is kept as given; nothing here checks it.
	 */
	public ImageParam(int compression) {
		this.compression = compression;
	}

	public int getCompression() {
		return compression;
	}
}
