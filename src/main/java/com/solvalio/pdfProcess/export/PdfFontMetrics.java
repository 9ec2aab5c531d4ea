/*
 * Supplies AWT FontMetrics from a Font and a FontRenderContext instead of a graphics device.
 * Ascent, descent and leading are measured once in the constructor from the line metrics of
 * characters 0 to 255, and the max ascent and descent getters return those same values. Widths are
 * measured on each call from string bounds in the stored render context. Every result is cast to
 * int, so fractions are dropped.
 */
package com.solvalio.pdfProcess.export;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

public class PdfFontMetrics extends FontMetrics {
	private Font font;
	private FontRenderContext fontRenderContext;
	private int ascent;
	private int descent;
	private int leading;

	// Characters 0-255, used to measure the font's line metrics.
	private static final char[] charTable = new char[256];
	
	static {
		// Filled once at class load and shared by every instance.
		for (int i = 0; i < 256; i++) {
			charTable[i] = (char) i;
		}
	}
	
	public PdfFontMetrics(Font font, FontRenderContext fontRenderContext) {
		super(font);

		this.font = font;
		this.fontRenderContext = fontRenderContext;

		LineMetrics lm = font.getLineMetrics(charTable, 0, charTable.length,
				fontRenderContext);

		// The casts truncate, so an ascent of 11.8 becomes 11.
		ascent = (int)lm.getAscent();
		descent = (int)lm.getDescent();
		leading = (int)lm.getLeading();
	}

	/**
	 * @see java.awt.FontMetrics#stringWidth(java.lang.String)
	 */
	public int stringWidth(String str) {
		return (int)font.getStringBounds(str, fontRenderContext).getWidth();
	}

	/**
	 * @see java.awt.FontMetrics#getAscent()
	 */
	public int getAscent() {
		return ascent;
	}

	/**
	 * @see java.awt.FontMetrics#getMaxAscent()
	 */
	public int getMaxAscent() {
		return ascent;
	}

	/**
	 * @see java.awt.FontMetrics#getDescent()
	 */
	public int getDescent() {
		return descent;
	}

	/**
	 * @see java.awt.FontMetrics#getMaxDescent()
	 */
	public int getMaxDescent() {
		return descent;
	}

	/**
	 * @see java.awt.FontMetrics#getLeading()
	 */
	public int getLeading() {
		return leading;
	}

	/**
	 * @see java.awt.FontMetrics#getMaxAdvance()
	 */
	public int getMaxAdvance() {
		// Takes the width of the font's largest character bounds as the maximum advance.
		return (int)font.getMaxCharBounds(fontRenderContext).getWidth();
	}

	/**
	 * @see java.awt.FontMetrics#charWidth(char)
	 */
	public int charWidth(char ch) {
		return (int)font.getStringBounds(new Character(ch).toString(),
				fontRenderContext).getWidth();
	}

	/**
	 * @see java.awt.FontMetrics#charsWidth(char[], int, int)
	 */
	public int charsWidth(char data[], int off, int len) {
		// getStringBounds takes an end index, not a length, so off 2 and len 3 measure characters
		// 2 to 4.
		return (int)font.getStringBounds(data, off, off + len,
				fontRenderContext).getWidth();
	}
}
