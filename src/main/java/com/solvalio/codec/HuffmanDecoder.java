/*
 * Builds one lookup table from a list of prefix codes and decodes values from a bit reader with
 * it. The constructor gives each code a canonical value by length and fills every table slot that
 * begins with that code. Where a code's length plus its extra bits fits in the index width, those
 * extra bits are folded into the slot. decode indexes the table with the top bits of the reader's
 * window and consumes the entry's length. It then reads any extra bits still pending and stores
 * the advanced window back in the reader.
 */
package com.solvalio.codec;

import com.solvalio.jbig2.error.DecodeException;

public class HuffmanDecoder {
	private static final int MAX_CODE_BITS = 16;
	private static final int FLAG_LAST = 0x01, FLAG_NEGATE = 0x02, FLAG_SUBTABLE = 0x04;

	public static class Entry {
		int value;
		byte bitLength, extraBits;
		byte flags;
		HuffmanDecoder subTable;
	}

	/**
	 * Index width in bits; entries holds 1 << tableBits slots.
	 */
	int tableBits;
	Entry[] entries;

	public HuffmanDecoder(HuffmanTable table) throws DecodeException {
		int[] bitLengthCount = new int[65536];
		/* count the number of codes for each code length */
		int maxCodeLength = -1;
		int tableBits = 0;
		for (int i = 0; i < table.codes.length; i++) {
			int codeLength = table.codes[i].codeLength;
			if (codeLength > maxCodeLength) {
				for (int j = maxCodeLength + 1; j < codeLength + 1; j++)
					bitLengthCount[j] = 0;
				maxCodeLength = codeLength;
			}
			bitLengthCount[codeLength]++;
			// tableBits ends as the largest code length plus extra bits not above 16; a code whose
			// sum passes 16 counts only its code length.
			int codeLengthBits = codeLength + table.codes[i].extraBits;
			if (codeLengthBits > MAX_CODE_BITS)
				codeLengthBits = codeLength;
			if (codeLengthBits <= MAX_CODE_BITS && tableBits < codeLengthBits)
				tableBits = codeLengthBits;
		}
		int nElements = 1 << tableBits;
		/* allocate entries table */
		this.tableBits = tableBits;
		this.entries = new Entry[nElements];
		for (int i = 0; i < nElements; i++)
			this.entries[i] = new Entry();
		/*
		 * calculate the first code for each code length and
		 * enter codes into entries table
		 */
		bitLengthCount[0] = 0;
		int code = 0;
		// Canonical first codes: with 1, 1 and 2 codes of lengths 1, 2 and 3 this gives 0, 10 and
		// 110, and codes of one length take consecutive values in table order.
		for (int i = 1; i <= maxCodeLength; i++) {
			int k = tableBits - i;
			code = (code + bitLengthCount[i - 1]) << 1;
			int currentCode = code;
			for (int j = 0; j < table.codes.length; j++) {
				int codeLength = table.codes[j].codeLength;
				if (codeLength == i) {
					int extraBits = table.codes[j].extraBits;
					// A code of length i owns the 2^k slots whose top i bits equal it.
					int start = currentCode << k;
					int end = (currentCode + 1) << k;
					byte flags = 0;
					// More codes of one length than the table can hold end here rather than
					// overwrite or overflow.
					if (end > nElements)
						throw new DecodeException(
								"ran off the end of the entries table! (" + end + " >= " + nElements + ")");
					if (table.hasEndCode && j == table.codes.length - 1)
						flags |= FLAG_LAST;
					if (j == table.codes.length - (table.hasEndCode ? 3 : 2))
						/* the extra bits of this code are subtracted from its base value */
						flags |= FLAG_NEGATE;
					if (codeLength + extraBits > MAX_CODE_BITS) {
						for (int x = start; x < end; x++) {
							entries[x].value = table.codes[j].baseValue;
							entries[x].bitLength = (byte) codeLength;
							entries[x].extraBits = (byte) extraBits;
							entries[x].flags = flags;
						}
					} else {
						for (int x = start; x < end; x++) {
							// Example: tableBits 4, code 01 of length 2 with one extra bit and
							// base 10 fills slots 4 to 7; b & m gives 0, 0, 1, 1, so the values
							// are 10, 10, 11, 11, each using 3 bits.
							long b = ((long) x) >> (k - extraBits);
							long m = (1 << extraBits) - 1;
							if ((flags & FLAG_NEGATE) != 0)
								entries[x].value = (int) (table.codes[j].baseValue - (b & m));
							else
								entries[x].value = (int) (table.codes[j].baseValue + (b & m));
							entries[x].bitLength = (byte) (codeLength + extraBits);
							entries[x].extraBits = 0;
							entries[x].flags = flags;
						}
					}
					currentCode++;
				}
			}
		}
	}

	public int decode(BitReader reader, boolean[] hitEOB_out) {
		// bits holds the next 32 stream bits top-aligned, bitCount counts bits already used from
		// the word at offset, and nextWord is the word after it; the reader is updated only just
		// before returning.
		int bitCount = reader.bitCount;
		long bits = reader.bits;
		HuffmanDecoder currentTable = this;
		while (true) {
			Entry entry = currentTable.entries[(int) (bits >> (32 - currentTable.tableBits))];
			byte flags = entry.flags;
			int bitLength = entry.bitLength;
			long next = reader.nextWord;
			// Crossing a word boundary restarts the window at the next word, so only the leftover
			// bitCount bits still have to be shifted in.
			if ((bitCount += bitLength) >= 32) {
				bits = next;
				reader.offset += 4;
				next = reader.source.readWord(reader.offset + 4);
				bitCount -= 32;
				reader.nextWord = next;
				bitLength = bitCount;
			}
			if (bitLength != 0)
				bits = (bits << bitLength) & 0xFFFFFFFFl | next >> (32 - bitCount);

			if ((flags & FLAG_SUBTABLE) != 0) {
				currentTable = entry.subTable;
				continue;
			}

			int value = entry.value;
			int extra = entry.extraBits;
			// Codes too long to fold into the table read their extra bits here, with the same
			// boundary handling.
			if (extra > 0) {
				int bits2 = (int) (bits >> (32 - extra));
				if ((flags & FLAG_NEGATE) != 0)
					value -= bits2;
				else
					value += bits2;
				if ((bitCount += extra) >= 32) {
					bits = next;
					reader.offset += 4;
					next = reader.source.readWord(reader.offset + 4);
					bitCount -= 32;
					reader.nextWord = next;
					extra = bitCount;
				}
				if (extra != 0)
					bits = (bits << extra) & 0xFFFFFFFFl | next >> (32 - bitCount);
			}
			reader.bits = bits;
			reader.bitCount = bitCount;
			if (hitEOB_out != null)
				hitEOB_out[0] = (flags & FLAG_LAST) != 0;
			return value;
		}
	}
}
