/*
 * Adds one byte of lookahead to a stream: peek reads a byte and holds it, the next read returns
 * it, and discardPeeked drops it.
 */
package com.solvalio.pdf.ui;

import java.io.IOException;
import java.io.InputStream;

public class PeekInputStream extends InputStream {
	private InputStream source;
	/**
	 * -1 means nothing is held, so peeking at end of stream holds nothing and the next read asks
	 * the source again.
	 */
	private int peeked = -1;

	public PeekInputStream(InputStream source) {
		this.source = source;
	}

	public int read() throws IOException {
		if (peeked != -1) {
			int peek = peeked;
			peeked = -1;
			return peek;
		}
		return source.read();
	}

	public int peek() throws IOException {
		if (peeked != -1) {
			return peeked;
		}

		peeked = source.read();
		return peeked;
	}

	public void discardPeeked() {
		peeked = -1;
	}
}
