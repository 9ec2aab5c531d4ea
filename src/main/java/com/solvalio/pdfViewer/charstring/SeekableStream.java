/*
 * Gives random access over an InputStream: each seek resets the stream and skips baseOffset plus
 * the requested position, so the stream must support resetting to its start.
 */
package com.solvalio.pdfViewer.charstring;

import java.io.IOException;
import java.io.InputStream;

public class SeekableStream {
	private InputStream stream;
	private int position;
	private int baseOffset;

	public SeekableStream(InputStream stream, int offset) {
		this.stream = stream;
		baseOffset = offset;
	}

	public void skipBytes(int i) throws IOException {
		seekTo(position + i);
	}

	public int readByteAt(int n) throws IOException {
		if (position != n) {
			seekTo(n);
		}
		return readByte();
	}

	public int readByte() throws IOException {
		int n = stream.read();
		// Position advances even when read returns -1 at end of stream.
		position++;
		return n;
	}

	public int getPosition() {
		return position;
	}

	public void align() {

	}

	public int readBytes(byte[] buf) throws IOException {
		int n = buf.length;
		seekTo(position);
		position += n;
		return stream.read(buf, 0, n);
	}

	public void seekTo(int n) throws IOException {
		position = n;
		stream.reset();
		stream.skip(baseOffset + n);
	}
}
