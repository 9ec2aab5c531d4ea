/*
 * Reads unsigned bytes from an array, from a position up to an exclusive end that setRange can
 * reset. It returns -1 once the position reaches the end.
 */
package com.solvalio.pdf.ui;

import java.io.InputStream;

public class RangeInputStream extends InputStream {
	private byte[] data;
	private int position;
	private int end;

	public RangeInputStream(byte data[]) {
		super();
		this.data = data;
		position = 0;
		end = data.length;
	}

	public void setRange(int start, int end) {
		this.end = end;
		this.position = start;
	}

	public int read() {
		if (position < end)
			return ((int) data[position++]) & 255;
		else
			return -1;
	}

}
