package com.solvalio.pdf.ui;

import java.io.InputStream;

/**
 * The bytes of a content stream, read by ContentStreamParser.
 */
public class ContentStreamReader extends PeekInputStream {
	/**
	 * Adds nothing to PeekInputStream. The type marks input meant for ContentStreamParser.
	 */
	public ContentStreamReader(InputStream source) {
		super(source);
	}
}
