package com.solvalio.pdfViewer.font;

import java.util.Hashtable;

/**
 * The glyph widths of a CID font (its W array), in thousandths of an em, given back in text
 * space units at the font size. Codes without a width take the default width.
 */
public class WidthTable {
	private Hashtable widths = new Hashtable();
	private double size;
	private int defaultWidth;

	public WidthTable(double size, int defaultWidth) {
		this.size = size;
		this.defaultWidth = defaultWidth;
	}

	public void setWidth(int code, int width) {
		// Setting a code again replaces its earlier width.
		widths.put(new Integer(code), new Integer(width));
	}

	/**
	 * For example, width 500 at size 12 gives 6.0.
	 */
	public double getWidth(int code) {
		Integer w = (Integer) widths.get(new Integer(code));
		// A code without an entry uses defaultWidth. For example, default 1000 at size 10 gives
		// 10.0.
		return (w != null ? w.intValue() : defaultWidth) * size / 1000.0;
	}
}
