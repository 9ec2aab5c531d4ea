package com.solvalio.pdf.filters;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.decode.FilterTables;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.utils.ByteArrayBuffer;

import java.util.Arrays;

/**
 * Decodes CCITTFaxDecode stream data: Group 3 one-dimensional (K = 0), Group 3 two-dimensional
 * (K &gt; 0) and Group 4 (K &lt; 0). The result is packed 1-bit rows, each padded to a whole byte,
 * where 0 is black and 1 white unless /BlackIs1 is true. One instance decodes one stream.
 */
public class CCITTFaxDecoder {
	/**
	 * The run-length codes of FilterTables.codeTable: per colour 64 terminating codes (runs 0..63),
	 * 27 make-up codes (64..1728) and 13 shared extended make-up codes (1792..2560). Each short
	 * holds the code length in its low 4 bits and above them the code, left-aligned in 11 bits for
	 * codes of up to 11 bits and right-aligned for longer ones.
	 */
	private static final int WHITE_CODES = 0;
	private static final int BLACK_CODES = 108;
	/**
	 * The nine two-dimensional mode codes in the order VL3, VL2, VL1, V0, VR1, VR2, VR3, pass,
	 * horizontal, so a vertical mode's offset is its index minus 3.
	 */
	private static final int MODE_CODES = 240;

	/**
	 * Indexes in the order of the mode codes: 0 to 6 vertical, 7 pass, 8 horizontal.
	 */
	private static final int MODE_PASS = 7;
	private static final int MODE_HORIZONTAL = 8;

	/** The longest white code is 12 bits, the longest black code 13 and the longest mode code 7. */
	private static final int WHITE_BITS = 12;
	private static final int BLACK_BITS = 13;
	private static final int MODE_BITS = 7;

	/**
	 * Lookup tables indexed by the next WHITE_BITS, BLACK_BITS or MODE_BITS input bits. An entry
	 * holds the code length in its high 16 bits and the run length or mode in its low 16 bits; 0
	 * marks bits that start no valid code.
	 */
	private static final int[] WHITE_TABLE = buildRunTable(WHITE_CODES, WHITE_BITS);
	private static final int[] BLACK_TABLE = buildRunTable(BLACK_CODES, BLACK_BITS);
	private static final int[] MODE_TABLE = buildModeTable();

	/**
	 * 1048576 pixels, the limit on the width and on any single run.
	 */
	private static final int MAX_COLUMNS = 1 << 20;

	private final byte[] data;
	private final int bitLimit;
	private int bitPos;

	private final int k;
	private final int columns;
	private final int rowBytes;
	private final boolean blackIs1;
	private final boolean byteAlign;
	/**
	 * Whether rows are led by end-of-line codes: /EndOfLine says so, or the data starts with one
	 * (T.4 starts a page with an end-of-line code, while no row's first code has 11 leading zeros).
	 */
	private final boolean endOfLine;
	private final boolean endOfBlock;

	/** Whether the next row is coded two-dimensionally; fixed for K &lt; 0, tagged per row for K &gt; 0. */
	private boolean twoD;

	/**
	 * The changing elements of the reference row and the current row: the pixel positions where
	 * the colour changes, starting from white, so even entries start black runs. The reference row
	 * ends with three entries of columns, so b1 and b2 always exist.
	 */
	private int[] refChanges;
	private int[] curChanges;
	private int curCount;

	private CCITTFaxDecoder(byte[] data, int k, int columns, boolean blackIs1, boolean byteAlign, boolean endOfLine,
			boolean endOfBlock) {
		this.data = data;
		this.bitLimit = data.length * 8;
		this.k = k;
		this.columns = columns;
		// Example: 1728 columns give 216 bytes per row, and 10 columns give 2.
		this.rowBytes = (columns + 7) >> 3;
		this.blackIs1 = blackIs1;
		this.byteAlign = byteAlign;
		// bitPos is still 0, so this reads the first 11 bits of the data.
		this.endOfLine = endOfLine || peek(11) == 0;
		this.endOfBlock = endOfBlock;
		// For K > 0, startRow sets this from each row's tag bit. For K = 0 it stays false.
		this.twoD = k < 0;
		// A row has fewer than columns changes, plus three sentinels, so columns + 4 always fits.
		refChanges = new int[columns + 4];
		curChanges = new int[columns + 4];
		// The first reference row is all white: no changes, only the three sentinels.
		Arrays.fill(refChanges, 0, 3, columns);
	}

	/**
	 * Decodes CCITT fax data.
	 * 
	 * @param data the encoded bytes
	 * @param params the /DecodeParms dictionary, or null for all defaults
	 * @param width the image width, used as the row width when params give no /Columns
	 * @param height the image height, used as the row count when params give no /Rows
	 * @return the rows, ceil(columns / 8) bytes each; when the data ends before the known row count,
	 *         the missing rows are white
	 */
	public static byte[] decode(byte[] data, PdfDictionary params, int width, int height) throws PDFException {
		int k = 0;
		// 1728 is the default of /Columns. A width of 0 or less falls back to it.
		int columns = width > 0 ? width : 1728;
		int rows = height;
		boolean blackIs1 = false;
		boolean byteAlign = false;
		boolean endOfLine = false;
		boolean endOfBlock = true;

		if (params != null) {
			PdfObject value;
			if ((value = param(params, "K")) != null)
				k = PdfUtils.toInt(value);
			if ((value = param(params, "Columns")) != null)
				columns = PdfUtils.toInt(value);
			// A /Rows of 0 or less is ignored and the height is kept.
			if ((value = param(params, "Rows")) != null && PdfUtils.toInt(value) > 0)
				rows = PdfUtils.toInt(value);
			blackIs1 = PdfUtils.toBooleanOrDefault(param(params, "BlackIs1"), false);
			byteAlign = PdfUtils.toBooleanOrDefault(param(params, "EncodedByteAlign"), false);
			endOfLine = PdfUtils.toBooleanOrDefault(param(params, "EndOfLine"), false);
			endOfBlock = PdfUtils.toBooleanOrDefault(param(params, "EndOfBlock"), true);
		}

		// Bounds the row buffers and change arrays before they are allocated.
		if (columns < 1 || columns > MAX_COLUMNS)
			throw new PDFException("Invalid CCITT image width: " + columns);

		return new CCITTFaxDecoder(data, k, columns, blackIs1, byteAlign, endOfLine, endOfBlock).decodeRows(rows);
	}

	private static PdfObject param(PdfDictionary params, String key) {
		return PdfObject.resolve(params.get(key));
	}

	/**
	 * Decodes rows until rows are done (when rows &gt; 0), the data ends or an end-of-block code is
	 * met. A damaged row ends the decoding, keeping the rows before it and the part of it decoded.
	 */
	private byte[] decodeRows(int rows) throws PDFException {
		// Capacity is capped at 4096 rows so a large /Rows does not allocate up front; unknown
		// counts start at 64 rows.
		ByteArrayBuffer out = new ByteArrayBuffer(rowBytes * (rows > 0 ? Math.min(rows, 4096) : 64));
		byte[] row = new byte[rowBytes];
		int rowsDone = 0;

		// rows <= 0 means the count is unknown, so decoding runs until the data or the block ends.
		while (rows <= 0 || rowsDone < rows) {
			if (!startRow())
				break;

			boolean damaged = false;
			curCount = 0;
			try {
				if (twoD)
					decode2DRow();
				else
					decode1DRow();
			} catch (PDFException x) {
				// Fails only when nothing at all was decoded. Otherwise the partial row is kept
				// and decoding stops.
				if (rowsDone == 0 && curCount == 0)
					throw x;
				damaged = true;
			}

			// A damaged row is still written, with the changes decoded before the error.
			renderRow(row);
			out.append(row);
			rowsDone++;

			if (damaged)
				break;

			// The finished row becomes the reference row, and the old reference array is reused
			// for the next row.
			int[] temp = refChanges;
			refChanges = curChanges;
			curChanges = temp;
			// addChange keeps three free slots, so these sentinels always fit.
			refChanges[curCount] = columns;
			refChanges[curCount + 1] = columns;
			refChanges[curCount + 2] = columns;
		}

		// Never entered when rows <= 0. With curCount 0 the row renders all white, whatever
		// /BlackIs1 says.
		if (rowsDone < rows) {
			curCount = 0;
			renderRow(row);
			for (; rowsDone < rows; rowsDone++)
				out.append(row);
		}

		return out.toByteArray();
	}

	/**
	 * Moves to the start of the next row's codes: skips byte-align fill and end-of-line codes
	 * (fill zeros, then 000000000001), and for K &gt; 0 reads the tag bit (1 for a one-dimensional
	 * row). Returns false at the end of the data or, with /EndOfBlock, at an end-of-block code (two
	 * end-of-line codes in a row: EOFB in Group 4, the start of RTC in Group 3).
	 */
	private boolean startRow() {
		// Byte-aligned rows with end-of-line codes align the code's end, and the zeros before it
		// are skipped below; the other kinds start each row's codes on a byte boundary.
		if (byteAlign && (k < 0 || !endOfLine))
			bitPos = (bitPos + 7) & ~7;

		boolean eol = false;
		// No code has more than 7 leading zeros, so 11 zeros are fill and an end-of-line code, or
		// the zero padding after the last row.
		while (bitPos < bitLimit && peek(11) == 0) {
			if (eol && endOfBlock)
				return false;
			// Skips the fill zeros up to the 1 that ends the end-of-line code.
			while (bitPos < bitLimit && peek(1) == 0)
				bitPos++;
			// Consumes that final 1.
			bitPos++;
			eol = true;
			// In Group 3 two-dimensional data each end-of-line code has its tag bit, in RTC too.
			if (k > 0 && (peek(12) & 0x7ff) == 0)
				bitPos++;
		}

		if (bitPos >= bitLimit)
			return false;

		if (k > 0) {
			// The tag bit is 1 for a one-dimensional row and 0 for a two-dimensional one.
			twoD = peek(1) == 0;
			bitPos++;
		}

		return bitPos < bitLimit;
	}

	/**
	 * Decodes a row of alternating white and black runs, white first (Modified Huffman).
	 */
	private void decode1DRow() throws PDFException {
		int pos = 0;
		int color = 0;

		while (pos < columns) {
			// A row cut short by an end-of-line code keeps the colour it reached.
			if (peek(11) == 0)
				break;
			// A run that reaches or passes columns ends the row without recording a change at
			// columns.
			pos += readRun(color);
			if (pos >= columns)
				break;
			addChange(pos);
			color ^= 1;
		}
	}

	/**
	 * Decodes a row coded against the reference row (Modified READ), following T.4 section 4.2:
	 * a0 is the current position (-1 before the row), b1 the first change on the reference row to
	 * the right of a0 whose colour is opposite to a0's colour, and b2 the change after b1.
	 */
	private void decode2DRow() throws PDFException {
		// a0 starts at -1, an imaginary white pixel before the row.
		int a0 = -1;
		int color = 0;
		int i = 0;

		while (a0 < columns) {
			if (peek(11) == 0)
				break;
			int mode = readCode(MODE_TABLE, MODE_BITS);

			// i only moves back when a vertical left mode put a0 before the last b1.
			while (i > 0 && refChanges[i - 1] > a0)
				i--;
			// The sentinels stop this scan, as a0 < columns inside the loop. After the parity
			// step, i + 1 is at most the last sentinel.
			while (refChanges[i] <= a0)
				i++;
			// Even entries start black runs, so they are the changes of opposite colour to white.
			if ((i & 1) != color)
				i++;
			int b1 = refChanges[i];
			int b2 = refChanges[i + 1];

			if (mode == MODE_PASS) {
				// Pass mode records no change and keeps the colour.
				a0 = b2;
			} else if (mode == MODE_HORIZONTAL) {
				// a0 = -1 counts as position 0 for the first run.
				int start = a0 < 0 ? 0 : a0;
				int a1 = Math.min(start + readRun(color), columns);
				int a2 = Math.min(a1 + readRun(color ^ 1), columns);
				if (a1 < columns)
					addChange(a1);
				if (a2 < columns)
					addChange(a2);
				a0 = a2;
			} else {
				// Modes 0 to 6 give offsets -3 to +3. Example: mode 3 (V0) puts a1 on b1.
				int a1 = b1 + mode - 3;
				// Clamps keep a1 between a0 and columns even on damaged data.
				if (a1 < a0)
					a1 = a0;
				if (a1 < 0)
					a1 = 0;
				if (a1 > columns)
					a1 = columns;
				if (a1 < columns)
					addChange(a1);
				a0 = a1;
				color ^= 1;
			}
		}
	}

	private void addChange(int pos) {
		// Grows before the three sentinel slots could run out.
		if (curCount + 3 >= curChanges.length)
			curChanges = Arrays.copyOf(curChanges, curChanges.length * 2);
		// Damaged data must not make the changes run backwards.
		if (curCount > 0 && pos < curChanges[curCount - 1])
			pos = curChanges[curCount - 1];
		curChanges[curCount++] = pos;
	}

	/**
	 * Reads one run of the given colour (0 white, 1 black): make-up codes followed by the
	 * terminating code, which is the first code of a run below 64.
	 */
	private int readRun(int color) throws PDFException {
		int run = 0;
		int part;
		do {
			if (color == 0)
				part = readCode(WHITE_TABLE, WHITE_BITS);
			else
				part = readCode(BLACK_TABLE, BLACK_BITS);
			run += part;
			// Longer than any row: damaged data.
			if (run > MAX_COLUMNS)
				throw new PDFException("Invalid CCITT run length");
		} while (part >= 64);
		return run;
	}

	private int readCode(int[] table, int bits) throws PDFException {
		int entry = table[peek(bits)];
		// Bits past the end read as zeros and could match a code, so a code must start inside the
		// data.
		if (entry == 0 || bitPos >= bitLimit)
			throw new PDFException("Invalid CCITT code at bit " + bitPos);
		// The high 16 bits hold the code length, which is the number of bits consumed.
		bitPos += entry >>> 16;
		return entry & 0xffff;
	}

	/**
	 * Returns the next n bits (n at most 16), first bit highest, without consuming them. Bits past
	 * the end of the data read as 0.
	 */
	private int peek(int n) {
		int index = bitPos >> 3;
		// Three bytes give 24 bits. At most 7 bits of offset plus 16 bits read is 23, so the n
		// bits always fit.
		int word = (byteAt(index) << 16) | (byteAt(index + 1) << 8) | byteAt(index + 2);
		return (word >> (24 - (bitPos & 7) - n)) & ((1 << n) - 1);
	}

	private int byteAt(int index) {
		return index < data.length ? data[index] & 0xff : 0;
	}

	/**
	 * Writes the current row's changes as packed bits. The pad bits after the last column are 0.
	 */
	private void renderRow(byte[] row) {
		// White is 1 unless /BlackIs1, so rows start all white and black runs are flipped in.
		Arrays.fill(row, blackIs1 ? (byte) 0 : (byte) 0xff);
		for (int j = 0; j < curCount; j += 2) {
			// With an odd count, the last black run continues to the end of the row.
			int end = j + 1 < curCount ? curChanges[j + 1] : columns;
			flipBits(row, curChanges[j], end);
		}
		if ((columns & 7) != 0)
			row[rowBytes - 1] &= (byte) (0xff << (8 - (columns & 7)));
	}

	/**
	 * Inverts the bits of the pixels from start up to end, turning white pixels black.
	 */
	private static void flipBits(byte[] row, int start, int end) {
		while (start < end) {
			int bit = start & 7;
			int count = Math.min(8 - bit, end - start);
			// Example: start 3 with count 2 gives mask 0x18, bits 3 and 4 counted from the top.
			int mask = ((0xff >> bit) & (0xff << (8 - bit - count))) & 0xff;
			row[start >> 3] ^= (byte) mask;
			start += count;
		}
	}

	private static int[] buildRunTable(int first, int bits) {
		int[] table = new int[1 << bits];
		// 104 = 64 terminating + 27 make-up + 13 extended make-up codes.
		for (int n = 0; n < 104; n++) {
			int run;
			if (n < 64)
				run = n;
			else if (n < 91)
				run = (n - 63) * 64;
			else
				run = 1792 + (n - 91) * 64;
			addCode(table, bits, FilterTables.codeTable[first + n], run);
		}
		return table;
	}

	private static int[] buildModeTable() {
		int[] table = new int[1 << MODE_BITS];
		for (int n = 0; n <= MODE_HORIZONTAL; n++)
			addCode(table, MODE_BITS, FilterTables.codeTable[MODE_CODES + n], n);
		return table;
	}

	/**
	 * Enters one code in a lookup table: every index whose first bits are the code.
	 */
	private static void addCode(int[] table, int bits, short packed, int value) {
		int length = packed & 0x0f;
		int field = (packed & 0xffff) >> 4;
		// Codes of up to 11 bits sit at the top of the 11-bit field and are shifted down; longer
		// codes are already right-aligned.
		int code = length <= 11 ? field >> (11 - length) : field;
		// A code of length L fills 2^(bits - L) entries. Example: a 4-bit code in a 12-bit table
		// fills 256.
		int first = code << (bits - length);
		int last = first + (1 << (bits - length));
		for (int i = first; i < last; i++)
			table[i] = (length << 16) | value;
	}
}
