package com.solvalio.pdf.security;

/**
 * One offset, length pair of a signature's ByteRange: a span of the file covered by the signature.
 */
public class ByteRangeEntry {
	/**
	 * Offset from the start of the file and length, both in bytes.
	 */
	private int offset;
	private int length;

	public ByteRangeEntry(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
