/*
 * Decodes LZW-compressed bytes as found in PDF streams. The decoder reads codes of variable width,
 * most significant bit first, and expands each one through a prefix/suffix string table into
 * outBuffer, appending the bytes to the result. When Predictor is present and not 1, the result
 * then goes through the predictor filter. State is kept in fields between decodeNext calls, so
 * outBuffer still holds the previous string when the next code is decoded.
 */
package com.solvalio.pdf.decode;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.ui.PdfUtils;

import java.io.ByteArrayOutputStream;

public class LZWDecoder implements Filter {
	private TableEntry[] table = new TableEntry[4096 + 1];
	private byte[] outBuffer = new byte[4096 + 1];

	private byte[] input; // input buffer
	private int inputPos;
	private int bitBuffer;
	private int bitPos;

	private int nextCode;
	private int codeBits;
	private int prevCode;
	private int prevChar;
	private int outLength;
	private boolean justCleared;
	private int earlyChange;

	public LZWDecoder() {
		for (int i = 0; i < table.length; ++i) {
			table[i] = new TableEntry();
		}
	}

	public byte[] decode(byte[] input, PdfDictionary properties) throws PDFException {
		this.input = input;
		// Defaults to 1, so the code width grows one code early.
		earlyChange = 1;
		if (properties != null) {
			if (properties.get("EarlyChange") != null) {
				earlyChange = PdfUtils.toInt(properties.get("EarlyChange"));
			}
		}
		bitPos = 0;
		inputPos = 0;
		resetTable();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while (decodeNext()) {
			baos.write(outBuffer, 0, outLength);
		}

		byte[] result = baos.toByteArray();

		if (properties != null && properties.get("Predictor") != null && PdfUtils.toInt(properties.get("Predictor")) != 1) {
			PredictorFilter pf = new PredictorFilter();
			result = pf.decode(result, properties);
		}
		
		return result;
	}

	private boolean decodeNext() throws PDFException {
		int code;
		do {
			code = readCode();
			// -1 means the input ran out and 257 is the stop code; either one ends decoding. A
			// clear code resets the table, and the loop then reads the next code.
			if (code == -1 || code == 257) {
				return false;
			}
			if (code == 256) {
				resetTable();
			}
		} while (code == 256);
		if (nextCode >= table.length) {
			throw new PDFException("Bad LZW stream - expected clear-table code");
		}
		// A new entry is one byte longer than the previous string, so this is taken before
		// outLength is overwritten.
		int newLength = outLength + 1;
		if (code < 256) {
			outBuffer[0] = (byte) code;
			outLength = 1;
		} else if (code < nextCode) {
			outLength = table[code].length;
			int c = code;
			for (int i = outLength - 1; i > 0; --i) {
				outBuffer[i] = (byte) table[c].suffix;
				c = table[c].prefix;
			}
			outBuffer[0] = (byte) c;
		} else if (code == nextCode) {
			outBuffer[outLength] = (byte) prevChar;
			++outLength;
		} else {
			throw new PDFException("Bad LZW stream - unexpected code");
		}
		prevChar = outBuffer[0];
		// Right after a clear there is no previous string, so no entry is added.
		if (justCleared) {
			justCleared = false;
		} else {
			table[nextCode].length = newLength;
			table[nextCode].prefix = prevCode;
			table[nextCode].suffix = prevChar;
			++nextCode;
			// With earlyChange 1, codes become 10 bits wide when nextCode reaches 511; with 0, at
			// 512.
			if (nextCode + earlyChange == 512) {
				codeBits = 10;
			} else if (nextCode + earlyChange == 1024) {
				codeBits = 11;
			} else if (nextCode + earlyChange == 2048) {
				codeBits = 12;
			}
		}
		prevCode = code;
		return true;
	}

	private void resetTable() {
		nextCode = 258; // 256 = CLEAR, 257 = STOP
		codeBits = 9;
		outLength = 0;
		justCleared = true;
	}

	private int readCode() {
		int c;
		while (bitPos < codeBits) {
			if ((c = readByte()) == -1) {
				return - 1;
			}
			bitBuffer = (bitBuffer << 8) | (c & 0xff);
			bitPos += 8;
		}
		// Takes the oldest codeBits unread bits; with bitPos 16 and codeBits 9, it shifts by 7 and
		// masks 9 bits.
		int code = (bitBuffer >> ((bitPos - codeBits))) & ((1<<codeBits)-1);
		bitPos -= codeBits;
		return code;
	}

	private int readByte() {
		if (inputPos < input.length) {
			return 0xff & input[inputPos++];
		} else {
			return -1;
		}
	}

	private static class TableEntry {
		public int length;
		public int prefix;
		public int suffix;
	}
}
