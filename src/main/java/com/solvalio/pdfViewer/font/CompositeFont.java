/*
 * Treats an array of descendant fonts as one font by passing drawing, measuring, width and metric
 * queries to the first descendant only, so the array must hold at least one font. The size lives
 * in its own field because the superclass receives only the name. layoutText also runs the first
 * descendant's result through this font's ToUnicode map when one has been set.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;

import java.awt.Stroke;

public class CompositeFont extends PdfFont {
	private PdfFont[] subFonts = null;
	private double fontSize;   
	
	public CompositeFont (String name, double size, PdfFont[] subFonts)
	{
		super(name, null);
		fontSize = size;
		this.subFonts = subFonts;
	}
	
	/**
	 * Every descendant is resized, so the first one, which does all the drawing, agrees with the
	 * new getSize value.
	 */
	public PdfFont derive (float newSize) {
		PdfFont[] derivedFonts = new PdfFont[subFonts.length];
		for (int i = 0; i < subFonts.length; i++) {
			derivedFonts[i] = subFonts[i].derive(newSize);
		}
		return new CompositeFont(getName(), newSize, derivedFonts);
	}
	
	public double getSize () {
		return fontSize;
	}

	public double drawText(char[] characterCodes, Graphics2DAdapter g2d, GraphicsState gs, Stroke stroke) {		
		return subFonts[0].drawText(characterCodes, g2d, gs, stroke);
	}
	
	public double measureText (char[] characterCodes, GraphicsState gs) {
		return subFonts[0].measureText(characterCodes, gs);
	}
	
	public double charWidth(char characterCode) {
		return (subFonts[0].charWidth(characterCode));
	}
	
	public double getHeight3 () {
		return subFonts[0].getHeight3();
	}

	public double getAscent() {
		return subFonts[0].getAscent();
	}

	public double getDescent() {
		return subFonts[0].getDescent();
	}

	public TextSearcher layoutText (char[] characterCodes, GraphicsState gs) {
		TextSearcher ti = subFonts[0].layoutText(characterCodes, gs);
		// remap the laid-out text through this font's ToUnicode map, if it has one
		if (getCMap() != null)
			ti.setText(getCMap().toUnicode(ti.getText().toCharArray()));
		return ti;
	}
}
