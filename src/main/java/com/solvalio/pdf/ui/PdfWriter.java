package com.solvalio.pdf.ui;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output of a PDF write: counts the bytes written so that object offsets can be recorded.
 * Strings are written one byte per character.
 */
public class PdfWriter extends OutputStream {
	private OutputStream out;
	protected long bytesWritten;

	public PdfWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * The count starts at 0 when the writer is made; bytes the wrapped stream held before are not
	 * counted.
	 */
	public long getPosition() {
		return bytesWritten;
	}

	/**
	 * The count grows only after the wrapped write returns, so a write that throws leaves the
	 * position unchanged.
	 */
	public void write(int b) throws IOException {
		out.write(b);
		bytesWritten++;
	}

	public void write(byte[] bytes, int offset, int length) throws IOException {
		out.write(bytes, offset, length);
		bytesWritten += length;
	}

	/**
	 * Only the low eight bits of each char are kept, so the text must already hold single-byte
	 * codes.
	 */
	public void writeString(String s) throws IOException {
		byte[] bytes = new byte[s.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) s.charAt(i);
		}
		write(bytes, 0, bytes.length);
	}

	public void flush() throws IOException {
		if (out != null) {
			out.flush();
		}
	}

	public void close() throws IOException {
		if (out != null) {
			out.close();
		}
	}
}
