/*
 * Renders and measures glyphs from a GlyphOutlines program whose outlines are in font units,
 * scaled by size divided by units per em. Codes are mapped through the FontEncoding only when the
 * outline program reports that it uses an encoding. Each glyph is then looked up by the mapped
 * code, while its PDF width is looked up by the original one. drawText, measureText and layoutText
 * sum the same per-glyph advance, and a glyph whose lookup throws adds nothing while the loop
 * continues.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.charstring.FontEncoding;
import com.solvalio.pdfViewer.charstring.GlyphOutline;
import com.solvalio.pdfViewer.charstring.GlyphOutlines;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;

import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Vector;

public class Type1Font extends PdfFont {
	protected GlyphOutlines program2;
	private double ascentScale, descentScale;
	private double size;

	private Type1Font(GlyphOutlines p, double size, String fn, FontEncoding program) {
		super(fn, program);
		program2 = p;
		this.size = size;
	}

	public Type1Font(GlyphOutlines p, double size, String fn, FontEncoding program, SingletonBase descriptor) {
		this(p, size, fn, program);

		// Scales come from the outline bounds in font units: maxY 900 with 1000 units per em gives
		// 0.9, so a size 10 font has ascent 9. A zero scale falls back to the descriptor.
		ascentScale = (program2.getBounds().getMaxY()) / p.getUnitsPerEm();
		descentScale = -(program2.getBounds().getMinY()) / p.getUnitsPerEm();

		if (ascentScale == 0 && descriptor != null) {
			ascentScale = (descriptor.getAscent()) / p.getUnitsPerEm();
		}
		if (descentScale == 0 && descriptor != null) {
			descentScale = -(descriptor.getDescent()) / p.getUnitsPerEm();
		}
	}

	@Override
	public double getSize() {
		return size;
	}

	/**
	 * @see com.solvalio.pdfViewer.font.PdfFont#derive(float)
	 */
	@Override
	public PdfFont derive(float newSize) {
		// The private constructor skips the scale computation, so the scales are copied across;
		// widths and CMap are not.
		Type1Font derivedFont = new Type1Font(program2, newSize, getName(), getProgram());
		derivedFont.ascentScale = ascentScale;
		derivedFont.descentScale = descentScale;
		return derivedFont;
	}

	/**
	 * Returns the input array unchanged when the program uses no encoding or when mapping fails
	 * with IOException.
	 */
	private char[] decode(char[] txt) {
		char[] text_ = txt;
		try {
			if (program2.usesEncoding()) {
				text_ = encode(txt);
			}

		} catch (IOException e) {
			// keep the unmapped codes
		}
		
		return text_;
	}

	@Override
	public double drawText(char text[], Graphics2DAdapter g2d, GraphicsState gstate, Stroke stroke) {
		char[] codes = decode(text);

		double scale = size / program2.getUnitsPerEm();

		// Save the original transform
		AffineTransform oldTransform = g2d.graphics.getTransform();

		// With a font matrix, the space is scaled by the size and then by that matrix; otherwise
		// it is scaled by size over units per em. Both branches negate y.
		if (program2.getFontMatrix() != null) {
			g2d.graphics.scale(size, -size);
			g2d.graphics.transform(program2.getFontMatrix());
		} else {
			g2d.graphics.scale(scale, -scale);
		}
		// Draw the characters within the field
		double dx = 0;
		for (int i = 0; i < codes.length; i++) {
			try {
				// Get the glyph outline
				GlyphOutline go = program2.getGlyph(codes[i]);

				if (gstate.isFill()) {
					g2d.fill(go.getPath());
				}

				if (gstate.isStroke()) {
					g2d.graphics.setStroke(stroke);
					g2d.draw(go.getPath());
				}

				if (gstate.isClip()) {
					g2d.clip(go.getPath());
				}

				// For 1000 units per em and size 12 the scale is 0.012, so a 556-unit glyph with
				// no widths entry advances 6.672, and 1 of char spacing makes it 7.672.
				double gw = widthOf(text[i], go.getWidth() * scale);

				gw += gstate.getCharSpacing();
				if (codes[i] == ' ') {
					gw += gstate.getWordSpacing();
				}
				dx += gw;
				// The advance is converted back to glyph units because the translation happens in
				// the scaled space; 7.672 / 0.012 is about 639 units.
				gw /= scale;

				if (program2.getWritingMode() == 0) {
					g2d.graphics.translate(gw, 0);
				} else {
					g2d.graphics.translate(0, -gw);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reset to the old transform
		g2d.graphics.setTransform(oldTransform);

		return dx;
	}

	@Override
	public double getHeight3() {
		return program2.getBounds().getHeight() * size / program2.getUnitsPerEm();
	}

	@Override
	public double getAscent() {
		return ascentScale * size;
	}

	@Override
	public double getDescent() {
		return descentScale * size;
	}

	public double charWidth(char c) {
		double scale = size / program2.getUnitsPerEm();

		try {
			char glyphCode = c;
			// Maps the single code the same way decode does; when no encoding program is set, the
			// code is used as is.
			if (program2.usesEncoding() && program != null) {
				glyphCode = program.mapCode(c);
			}
			GlyphOutline go = program2.getGlyph(glyphCode);
			return widthOf(c, go.getWidth() * scale);
		} catch (Exception e) {
			if (DebugFlags.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		
		if (missingWidth != -1) {
			return missingWidth;
		}
		// When the lookup fails and no missing width was set, half the size is returned, which is
		// 6 for size 12. A missing width that was set is already scaled by size in
		// setMissingWidth.
		return size / 2;
	}
	
	
	
	public TextSearcher layoutText(char text[], GraphicsState gstate) {
		char[] codes = decode(text);
		double dx= 0;
		double scale = size / program2.getUnitsPerEm();

		Vector<Double> positions = new Vector<Double>();
		for (int i = 0; i < codes.length; i++) {
			try {
				// Get the glyph outline
				GlyphOutline go = program2.getGlyph(codes[i]);
				double gw = widthOf(text[i], go.getWidth() * scale);
				gw += gstate.getCharSpacing();
				if (codes[i] == ' ') {
					gw += gstate.getWordSpacing();
				}
				// Positions are only added for glyphs that resolved, so a failed lookup leaves
				// this list shorter than the text.
				positions.add(new Double(dx));
				dx += gw;
			} catch (Exception e) {
				if (DebugFlags.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}

		if (getCMap() == null) {
			// The search text uses encode directly, whether or not the outline program uses an
			// encoding.
			char[] tmp = encode(text);
			return new TextSearcher(new String(tmp), dx, positions, getAscent(), getDescent(), charWidth(' '));
		} 
		
		String uni = getCMap().toUnicode(text);
		return new TextSearcher(uni, dx, positions, getAscent(), getDescent(), charWidth(' '));
	}

	@Override
	public double measureText(char[] txt, GraphicsState gstate) {
		// Calculate the width of the text as a double
		char text[] = decode(txt);

		double scale = size / program2.getUnitsPerEm();

		double dx = 0;
		for (int i = 0; i < text.length; i++) {
			try {
				// Get the glyph outline
				GlyphOutline go = program2.getGlyph(text[i]);
				double gw = widthOf(txt[i], go.getWidth() * scale);
				gw += gstate.getCharSpacing();
				if (text[i] == ' ') {
					gw += gstate.getWordSpacing();
				}
				dx += gw;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return dx;
	}

	public GlyphOutlines getProgram2() {
		return program2;
	}
}
