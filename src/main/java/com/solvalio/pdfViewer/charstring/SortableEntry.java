/*
 * Orders entries by ascending sortKey alone. index plays no part, so entries with equal keys
 * compare as 0.
 */
package com.solvalio.pdfViewer.charstring;

public class SortableEntry implements Comparable {
	public int sortKey;
	public int index;

	public int compareTo(Object other) {
		if (sortKey < ((SortableEntry)other).sortKey) {
			return -1;
		} else if (sortKey > ((SortableEntry)other).sortKey) {
			return 1;
		}
		return 0;
	}
}
