/*
 * Decrypts a stream with a 16-bit rolling cipher; the input can be raw binary bytes or pairs of
 * hex digits. The constructor skips leading whitespace, looks at the next four bytes to set
 * hexEncoded, and uses them to prime state, so read never returns them. Each read XORs one cipher
 * byte with the high byte of state, then advances state from that cipher byte. Bytes must
 * therefore be read strictly in order.
 */
package com.solvalio.pdfViewer.charstring;

import java.io.IOException;
import java.io.InputStream;

public class HexDecodingStream extends InputStream {	
	static final int MULTIPLIER = 52845;
	static final int INCREMENT = 22719;

	InputStream source;
	char state;
	public boolean hexEncoded;
	int remainingLength;
	boolean encrypted = false;
	int bytesConsumed = 0;

	public HexDecodingStream(InputStream source,boolean isEncrypted) throws IOException {
		this.source = source;
		int[] initialBytes = new int[4];
		hexEncoded = true;
		if (isEncrypted) {
			// With isEncrypted, readHeader runs first and may set remainingLength from a four-byte
			// length; otherwise remainingLength starts at 4.
			readHeader();
		} else {
			remainingLength = 4;
		}
		int c = source.read();
		bytesConsumed++;
		while (c == 0x20 || c == 0x0D || c == 0x0A || c == 0x09) {
			c = source.read();
			bytesConsumed++;
		}
		int chunkSize = 0;
		int key = c & 0x00FF;
		while (true) {
			// A byte that is neither a hex digit nor whitespace switches the stream to binary mode
			// for good.
			if (!(PostScriptLexer.isHexDigit(key)) &&
					key != 0x20 && key != 0x09 && key != 0x0A && key != 0x0D) hexEncoded = false;
			initialBytes[chunkSize] = key;
			chunkSize++;
			if (chunkSize >= 4) {

				// In hex mode, a leading whitespace byte is shifted out and one more byte is read,
				// so four bytes remain to prime from.
				while (hexEncoded && (initialBytes[0] == 0x20 || initialBytes[0] == 0x09 || initialBytes[0] == 0x0A ||
						initialBytes[0] == 0x0D)) {
					for (int i = 0; i < 3; i++) initialBytes[i] = initialBytes[i + 1];
					remainingLength--;
					initialBytes[3] = source.read();
					bytesConsumed++;
				}

				// Prime the cipher state with the first four bytes
				char work = 0xD971;
				// Binary mode primes the state with all four bytes. Hex mode decodes them into two
				// bytes: for example "A5" gives 0xA << 4 | 5 = 165.
				if (!hexEncoded) {
					for (int i = 0; i < 4; i++) {
						work = (char) ((initialBytes[i] + (work & 0xFFFF)) * MULTIPLIER + INCREMENT);
					}
				} else {
					int rawByte = (PostScriptLexer.hexDigitValue(initialBytes[0]) & 0xF) << 4 |
							PostScriptLexer.hexDigitValue(initialBytes[1]) & 0xF;
					work = (char) ((rawByte + (work & 0xFFFF)) * MULTIPLIER + INCREMENT);
					rawByte = (PostScriptLexer.hexDigitValue(initialBytes[2]) & 0xF) << 4 |
							PostScriptLexer.hexDigitValue(initialBytes[3]) & 0xF;
					work = (char) ((rawByte + (work & 0xFFFF)) * MULTIPLIER + INCREMENT);
				}
				state = work;
				break;
			}
			key = source.read() & 0x00FF;
			bytesConsumed++;
		}
	}
	
	public int available() throws IOException {
		return source.available();
	}

	/**
	 * Decrypts in place from its own fixed seed, covering indices start through count inclusive,
	 * so count is the last index.
	 */
	static void decrypt(byte[] values,int start,int count) {
		char state = 0x10EA;
		int index = start;		
		while (index <= count) {
			int cipher = values[index] & 0x00FF;
			int plaintext = (cipher ^ (state >> 8)) & 0x00FF;			
			// State advances from the cipher byte, not the plaintext.
			state = (char) ((cipher + (state & 0xFFFF)) * MULTIPLIER + INCREMENT);
			values[index] = (byte)plaintext;
			index++;
		}
	}
	
	/**
	 * Skips whitespace, then discards the byte after it. A first byte of 128 is followed by a
	 * little-endian length: for example 0x10, 0, 0, 0 gives 16. Any other first byte sets
	 * encrypted.
	 */
	void readHeader() throws IOException {
		int i = source.read() & 0x00FF;
		bytesConsumed++;
		while (i == 0x20 || i == 0x0D || i == 0x0A || i == 0x09) {
			i = source.read() & 0x00FF;
		}
		source.read();
		if (i != 128) {
			encrypted = true;
		} else {
			int b0 = source.read();
			int b1 = source.read();
			int b2 = source.read();
			int b3 = source.read();
			remainingLength = b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
			bytesConsumed += 4;
		}
	}
	
	public int read() throws IOException {
		if (hexEncoded) {
			int t1;
			int rawByte = 0;
			int i = 0;
			while (true) {
				t1 = source.read();
				// At end of input -1 is returned; a trailing odd digit is dropped.
				if (t1 == -1) return -1;
				// Non-hex bytes are skipped. Digits accumulate until two are seen: for example
				// "3f" gives 0x3F.
				if (PostScriptLexer.isHexDigit(t1)) {
					rawByte = (rawByte << 4) + PostScriptLexer.hexDigitValue(t1);
					i++;
				}
				if (i >= 2) break;				
			}
			int plaintext = (rawByte ^ (state >> 8)) & 0x00FF;
			state = (char) ((rawByte + (state & 0xFFFF)) * MULTIPLIER + INCREMENT);
			return plaintext;			
		} else {
			int t1 = source.read();
			if ( t1 == -1) {
				return -1;
			}
			t1 &= 0x00FF;
			int plaintext = (t1 ^ (state >> 8)) & 0x00FF;
			state = (char) ((t1 + (state & 0xFFFF)) * MULTIPLIER + INCREMENT);
			return plaintext;
		}			
	}

	public void reset() throws IOException {
		source.reset();
	}

	/**
	 * Skips by decrypting and discarding n bytes so that state stays in step; it returns n even if
	 * input ends sooner.
	 */
	public long skip(long n) throws IOException {
		for (long i = 0; i < n; i++) {
			read();
		}
		return n;
	}
}
