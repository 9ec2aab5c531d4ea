package com.solvalio.pdf.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A growable byte array that content is appended to, then taken out as one array or written to a
 * stream. It is not synchronized.
 */
public class ByteArrayBuffer {
	private byte[] data;
	private int count;

	public ByteArrayBuffer() {
		this(256);
	}

	/**
	 * @param capacity the number of bytes room is made for at first; it grows as needed
	 */
	public ByteArrayBuffer(int capacity) {
		// A floor of 16 keeps doubling from starting at nothing; a zero or negative capacity also
		// gives 16.
		data = new byte[Math.max(capacity, 16)];
	}

	public void append(byte[] bytes) {
		append(bytes, 0, bytes.length);
	}

	public void append(byte[] bytes, int offset, int length) {
		ensureCapacity(count + length);
		System.arraycopy(bytes, offset, data, count, length);
		count += length;
	}

	public void append(byte b) {
		ensureCapacity(count + 1);
		data[count++] = b;
	}

	/**
	 * Returns a copy of the bytes appended so far.
	 */
	public byte[] toByteArray() {
		// The copy holds count bytes, not the spare room.
		return Arrays.copyOf(data, count);
	}

	public void writeTo(OutputStream out) throws IOException {
		// Writes straight from the internal array, without copying, and only the count bytes.
		out.write(data, 0, count);
	}

	public int size() {
		return count;
	}

	private void ensureCapacity(int needed) {
		if (needed > data.length) {
			// Doubling keeps appends amortized constant; an int overflow of the doubled size
			// falls back to the exact need.
			int newLength = data.length << 1;
			if (newLength < needed) {
				newLength = needed;
			}
			data = Arrays.copyOf(data, newLength);
		}
	}
}
