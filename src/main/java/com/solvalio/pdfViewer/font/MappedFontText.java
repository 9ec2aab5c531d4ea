/*
 * A Type1Font variant whose input codes are rewritten before drawing, layout and measuring. The
 * rewriting is done through program2.appendCode, which may consume several codes per step. encode
 * separately maps codes through an optional charMap table. Widths come from a WidthTable indexed
 * relative to firstChar. ascent and descent only affect the origin shift for vertical writing
 * mode.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.charstring.GlyphOutlines;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;

import java.awt.Stroke;

public class MappedFontText extends Type1Font {
	private StringBuffer charMap;
	private WidthTable widths2;
	/**
	 * Defaults on a 1000-unit em; setVerticalMetrics replaces ascent and descent.
	 */
	int unitsPerEm = 1000;
	int ascent = 880;
	int descent = -1000;
	

	public MappedFontText(GlyphOutlines fontFile, double size, String fontName, StringBuffer charMap, SingletonBase descriptor) {
		super(fontFile, size, fontName, null, descriptor);
		this.charMap = charMap;
	}
	
	/**
	 * Sets the inherited firstChar and lastChar; widths are looked up relative to firstChar.
	 */
	public void setWidthTable(int firstChar,int lastChar, WidthTable widths) {
		this.firstChar = firstChar;
		this.lastChar = lastChar;
		this.widths2 = widths;
	}
	
	public void setVerticalMetrics(int ascent, int descent) {
		this.ascent = ascent;
		this.descent = descent;
	}
	
	public char[] encode(char[] codes) {
		if (charMap != null) {
			return mapCodes(codes);
		}
		return codes;
	}
	
	public double drawText(char[] codes, Graphics2DAdapter g2D, GraphicsState gs, Stroke stroke){
		StringBuffer mapped = new StringBuffer();
		
		// Each appendCode call appends output and returns how many codes it consumed; that count
		// must be at least 1 for the loop to end.
		for (int i = 0; i < codes.length; )
			i += program2.appendCode(mapped, codes, i);
		
		// Vertical writing: move the origin by the scaled vertical metrics
		if (program2.getWritingMode() == 1)
			g2D.graphics.translate(-(ascent/2) * getSize()/program2.getUnitsPerEm(), -descent*getSize()/program2.getUnitsPerEm());
		
		// In writing mode 1 the origin has already been shifted by minus half the ascent and minus
		// the descent, scaled by size over units per em; with the defaults that is -440 and +1000
		// font units.
		return super.drawText(mapped.toString().toCharArray(), g2D, gs, stroke);
	}

	public TextSearcher layoutText(char[] codes, GraphicsState gs) {
		StringBuffer mapped = new StringBuffer();
		
		for (int i = 0; i < codes.length; )
			i += program2.appendCode(mapped, codes, i);
		
		return super.layoutText(mapped.toString().toCharArray(), gs);
	}
	
	private char[] mapCodes(char[] codes) {
		char[] mapped = new char[codes.length];
		for (int i = 0; i < codes.length; i++) {
			// Codes past the end of the table pass through unchanged; with a 128-entry map, code
			// 200 stays 200.
			if (codes[i] < charMap.length()) {
				mapped[i] = charMap.charAt(codes[i]);
			} else {
				mapped[i] = codes[i];
			}
		}
		return mapped;
	}

	public double measureText(char[] codes, GraphicsState gs) {
		StringBuffer mapped = new StringBuffer();
		
		for (int i = 0; i < codes.length; )
			i += program2.appendCode(mapped, codes, i);
		
		return super.measureText(mapped.toString().toCharArray(), gs);
	}
	
	public double charWidth(char c) {
		return super.charWidth(c);
	}

	/**
	 * Without a table, missingWidth is used unless it is -1, in which case defWidth is used; with
	 * a table and firstChar 32, 'A' (65) reads index 33.
	 */
	protected double widthOf(char c, double defWidth) {
		if (widths2 == null) {
			if (missingWidth != -1) {
				return missingWidth;
			} else {
				return defWidth;
			}
		}
		return widths2.getWidth(c - firstChar);
	}
}
