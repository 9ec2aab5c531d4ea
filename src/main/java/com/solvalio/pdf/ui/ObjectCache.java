package com.solvalio.pdf.ui;

import java.io.IOException;
import java.util.TreeMap;

/**
 * The cross-reference table of one write pass: the byte offset of each object written.
 */
public class ObjectCache {
	/**
	 * The map is sorted by number, so lastKey is the highest object number. Adding a number again
	 * replaces its offset.
	 */
	private TreeMap<Integer, Long> offsets = new TreeMap<Integer, Long>();

	public void add(int objectNumber, long offset) {
		offsets.put(Integer.valueOf(objectNumber), Long.valueOf(offset));
	}

	/**
	 * The number of objects written; object 0 is not counted.
	 */
	public int size() {
		return offsets.size();
	}

	/**
	 * Writes the table as one section from object 0. Numbers with no object are written as free
	 * entries.
	 */
	public void write(PdfWriter writer) throws IOException {
		int last = offsets.isEmpty() ? 0 : offsets.lastKey().intValue();
		// One subsection runs from 0 to the highest number. For example, objects 1, 2 and 4 give
		// "0 5", with 3 written as free.
		StringBuffer sb = new StringBuffer("xref\n0 ").append(last + 1).append('\n');
		// Each entry is 20 bytes: a 10-digit offset, a 5-digit generation, the type, and CR LF.
		sb.append("0000000000 65535 f\r\n");
		for (int i = 1; i <= last; i++) {
			Long offset = offsets.get(Integer.valueOf(i));
			if (offset == null) {
				sb.append("0000000000 00001 f\r\n");
			} else {
				String s = Long.toString(offset.longValue());
				// Offsets are padded with leading zeros to ten digits.
				for (int pad = s.length(); pad < 10; pad++) {
					sb.append('0');
				}
				sb.append(s).append(" 00000 n\r\n");
			}
		}
		writer.writeString(sb.toString());
	}
}
