/*
 * Holds a font's index entries as one byte array with per-entry offsets and lengths. The entries
 * come from a CFF INDEX, from a table of known size whose entries may be decrypted, or from dup
 * entries read by a PostScriptLexer. openRange returns a stream over one entry, first shifting the
 * code by the bias.
 */
package com.solvalio.pdfViewer.charstring;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * CFF index
 * 
 */
public class CffIndex {
	private byte[] data;
	private int[] offsets;
	private int[] lengths;
	private int count;
	private int bias;

	/**
	 * Reads a CFF index starting at the given position
	 */
	public CffIndex(int pos, SeekableStream in, int fontType) throws IOException {
		in.seekTo(pos);
		// Count is two big-endian bytes, and it can only come out negative when a read returned
		// -1.
		count = (in.readByte() << 8) + in.readByte();
		if (count == 0)
			return;
		if (count < 0)
			throw new IOException("Invalid index count");
		offsets = new int[count];
		lengths = new int[count];
		int offsize = in.readByte() & 0xff;
		for (int i = 0; i < count; i++) {
			// Stored offsets are 1-based, so subtracting 1 turns them into indexes into data.
			offsets[i] = readOffset(offsize, in) - 1;
			if (i > 0)
				lengths[i - 1] = offsets[i] - offsets[i - 1];
		}
		int next = readOffset(offsize, in);
		if (next < 0)
			throw new IOException("Invalid index offset");
		// offsets count from 1, so the data is next - 1 bytes long
		lengths[count - 1] = next - 1 - offsets[count - 1];
		// Offsets 1,4,9 with end offset 12 give lengths 3,5,3 and an 11-byte data array.
		data = new byte[next - 1];
		in.readBytes(data);
		
		if (fontType == 1) {
			bias = 0;
		} else {
			// With 1000 entries the bias is 107, with 2000 it is 1131, and with 40000 it is 32768.
			if (count < 1240) {
				bias = 107;
			} else if (count < 33900) {
				bias = 1131;
			} else {
				bias = 32768;
			}
		}
	}

	/**
	 * Reads an index with a known entry count; entries are decrypted when len is positive
	 */
	public CffIndex(int pos, SeekableStream in, int offSize, int count, int len) throws IOException {
		in.seekTo(pos);
		this.count = count;
		offsets = new int[count];
		lengths = new int[count];
		for (int i = 0; i < count; i++) {
			offsets[i] = readOffset(offSize, in);
			if (i > 0)
				lengths[i - 1] = offsets[i] - offsets[i - 1];
		}
		int next = readOffset(offSize, in);
		lengths[count - 1] = next - offsets[count - 1];
		data = new byte[next - offsets[0]];
		in.seekTo(offsets[0]);
		in.readBytes(data);
		bias = 0;
		// Every offset is rebased onto data, and offsets[0] is zeroed only after the loop because
		// each subtraction needs its old value; decryption below indexes with these rebased
		// values.
		for (int i = 1; i < count; i++) {
			offsets[i] -= offsets[0];
		}
		offsets[0] = 0;
		if (len > 0) {
			for (int i = 0; i < count; i++) {
				HexDecodingStream.decrypt(data, offsets[i], offsets[i] + lengths[i] - 1);
			}
		}
		
	}

	public CffIndex(PostScriptLexer lex) throws Exception {
		count = lex.getIntValue();
		if (count < 0)
			throw new FontException("Error:BadFont", null);
		byte[] buf = new byte[4096];
		offsets = new int[count];
		lengths = new int[count];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			// Each entry reads as dup, code, byte length and one more token, then one separator
			// byte and the raw bytes.
			lex.seekToken("dup");
			lex.nextToken();
			int code = lex.getIntValue();
			lex.nextToken();
			int length = lex.getIntValue();
			// A repeated code overwrites the earlier offset, and a code never seen keeps offset 0
			// and length 0.
			if (code < 0 || code >= count || length < 0)
				throw new FontException("Error:BadFont", null);
			if (length > buf.length)
				buf = new byte[length];
			lex.nextToken();
			lex.read(); // skip the single separator byte
			int pos = 0;
			// read may return fewer bytes than asked, so this loops until length bytes arrive.
			while (pos < length) {
				int n = lex.read(buf, pos, length - pos);
				if (n == -1)
					throw new FontException("Error:BadFont", null);
				pos += n;
			}
			HexDecodingStream.decrypt(buf, 0, length - 1);
			offsets[code] = out.size();
			lengths[code] = length;
			out.write(buf, 0, length);
		}
		data = out.toByteArray();
		bias = 0;
	}

	/**
	 * Offsets are big-endian, and any offsize other than 1, 2 or 3 reads four bytes.
	 */
	private int readOffset(int offsize, SeekableStream in) throws IOException {
		if (offsize == 1) {
			return in.readByte() & 0xff;
		} else if (offsize == 2) {
			return ((in.readByte() & 0xff) << 8) + (in.readByte() & 0xff);
		} else if (offsize == 3) {
			return ((in.readByte() & 0xff) << 16) + ((in.readByte() & 0xff) << 8) + (in.readByte() & 0xff);
		}
		return ((in.readByte() & 0xff) << 24) + ((in.readByte() & 0xff) << 16) + ((in.readByte() & 0xff) << 8) + (in.readByte() & 0xff);
	}

	public int getCount() {
		return count;
	}

	public int getBias() {
		return bias;
	}

	public InputStream openRange(int code, int length) {
		int realCode = code + bias;
		// For an entry at offset 10 with length 20, a skip of 4 yields 16 bytes starting at
		// position 14.
		return new BoundedByteStream(data, offsets[realCode] + length, lengths[realCode] - length);
	}

}
