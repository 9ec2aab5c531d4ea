/*
 * Renders, measures and lays out PDF text with a Java AWT font. Each of drawText, measureText and
 * layoutText encodes the codes through the font program, builds a glyph vector and walks it with
 * the same loop. Every glyph is moved to a running x offset that grows by the PDF width from
 * widthOf, or the AWT advance when there is none, plus character spacing and, after a space, word
 * spacing. This keeps the three methods in agreement on the run's width. Ascent and descent are
 * kept as per-size scales and multiplied by the current point size.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.charstring.FontEncoding;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;

import java.awt.Font;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class SystemFont extends PdfFont {
	private double ascentScale, descentScale;
	private Font font;

	/**
	 * Construct a SystemFont.
	 * 
	 * @param font
	 * @param fn
	 * @param program
	 */
	private SystemFont(Font font, String fn, FontEncoding program) {
		super(fn, program);

		this.font = font;
	}

	/**
	 * Construct a SystemFont. Without a descriptor, ascent and descent are
	 * approximated from the maximum character bounds of the font.
	 * 
	 * @param font
	 * @param fn
	 * @param program
	 * @param descriptor
	 */
	public SystemFont(Font font, String fn, FontEncoding program, SingletonBase descriptor) {
		this(font, fn, program);

		// Bounds come from the font at its current size and are used only when no descriptor is
		// given.
		Rectangle2D bounds = this.font.getMaxCharBounds(new FontRenderContext(new AffineTransform(), true, true));

		if (descriptor != null) {
			// Descriptor metrics are in thousandths of the size, so an ascent of 718 and a descent
			// of -207 give scales of 0.718 and 0.207, both positive.
			ascentScale = descriptor.getAscent() / 1000.0;
			descentScale = -descriptor.getDescent() / 1000.0;
		} else {
			ascentScale = Math.abs(bounds.getMinY());
			descentScale = bounds.getMaxY();
		}
	}

	/**
	 * @see com.solvalio.pdfViewer.font.PdfFont#derive(float)
	 */
	@Override
	public PdfFont derive(float newSize) {
		Font newFont = font.deriveFont(newSize);
		// The private constructor skips the scale computation, so the scales are copied. Widths,
		// missing width and CMap are not carried over, so widthOf on the derived font uses AWT
		// advances until setWidths is called on it.
		SystemFont sf = new SystemFont(newFont, getName(), getProgram());
		sf.ascentScale = ascentScale;
		sf.descentScale = descentScale;
		return sf;
	}

	public double charWidth(char c) {
		// Measures the raw code as a string with AWT, without encoding or the PDF widths used by
		// the text methods.
		return font.getStringBounds(Character.toString(c), new FontRenderContext(null, true, true)).getWidth();
	}

	public double getSize() {
		return font.getSize2D();
	}

	public double drawText(char text[], Graphics2DAdapter g2d, GraphicsState tstate, Stroke stroke) {
		g2d.graphics.setFont(font);
		// The advances are taken as layoutText and measureText take them, not rounded to the device.
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);

		char[] codes = encode(text);

		GlyphVector gv = font.createGlyphVector(frc, codes);

		double dx = 0;
		for (int i = 0; i < codes.length; i++) {
			Point2D glyphPos = gv.getGlyphPosition(i);
			// Overwrites the AWT x position with the accumulated PDF offset, keeping the original
			// y.
			glyphPos.setLocation(dx, glyphPos.getY());
			gv.setGlyphPosition(i, glyphPos);

			GlyphMetrics gm = gv.getGlyphMetrics(i);
			// Widths are looked up by the original code, while the space test uses the encoded
			// one. With a widths entry of 500 at size 12, char spacing 0.5 and word spacing 1, a
			// space adds 6 + 0.5 + 1 = 7.5.
			double width = widthOf(text[i], gm.getAdvance());
			width += tstate.getCharSpacing();
			if (codes[i] == ' ') {
				width += tstate.getWordSpacing();
			}
			dx += width;
		}

		if (tstate.isFill()) {
			g2d.drawGlyphs(gv, 0, 0);
		}

		if (tstate.isStroke()) {
			g2d.graphics.setStroke(stroke);
			g2d.draw(gv.getOutline());
		}

		// Clipping intersects the current clip with the glyph outlines after any fill or stroke.
		if (tstate.isClip()) {
			g2d.clip(gv.getOutline());
		}

		return dx;
	}

	public double measureText(char text[], GraphicsState tstate) {
		char[] codes = encode(text);
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);

		GlyphVector gv = font.createGlyphVector(frc, codes);

		double dx = 0;
		for (int i = 0; i < codes.length; i++) {
			Point2D glyphPos = gv.getGlyphPosition(i);
			glyphPos.setLocation(dx, glyphPos.getY());
			gv.setGlyphPosition(i, glyphPos);

			GlyphMetrics gm = gv.getGlyphMetrics(i);
			double width = widthOf(text[i], gm.getAdvance()); 
			width += tstate.getCharSpacing();
			if (codes[i] == ' ') {
				width += tstate.getWordSpacing();
			}
			dx += width;
		}

		return dx;
	}
	
	
	/**
	 * @see com.solvalio.pdfViewer.font.PdfFont#layoutText(char[], com.solvalio.pdfViewer.content.GraphicsState)
	 */
	@Override
	public TextSearcher layoutText(char text[], GraphicsState tstate) {	
		char[] codes = encode(text);
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);

		GlyphVector gv = font.createGlyphVector(frc, codes);

		double dx = 0;
		Vector<Double> positions = new Vector<Double>();
		for (int i = 0; i < codes.length; i++) {
			Point2D glyphPos = gv.getGlyphPosition(i);
			glyphPos.setLocation(dx, glyphPos.getY());
			gv.setGlyphPosition(i, glyphPos);

			GlyphMetrics gm = gv.getGlyphMetrics(i);
			double width = widthOf(text[i], gm.getAdvance());
			// Each recorded position is the glyph's start offset, taken before its spacing is
			// added.
			positions.add(new Double(dx));
			width += tstate.getCharSpacing();
			if (codes[i] == ' ') {
				width += tstate.getWordSpacing();
			}
			dx += width;
		}

		// The search text is the encoded codes when there is no CMap; otherwise it is the CMap's
		// Unicode for the original codes.
		if (getCMap() == null) {
			return new TextSearcher(new String(codes), dx, positions, getAscent(), getDescent(), charWidth(' '));
		} 
		
		String uni = getCMap().toUnicode(text);
		return new TextSearcher(uni, dx, positions, getAscent(), getDescent(), charWidth(' '));
	}

	public double getHeight3() {
		return font.getMaxCharBounds(new FontRenderContext(new AffineTransform(), true, true)).getHeight();
	}

	public double getAscent() {
		return ascentScale * font.getSize2D();
	}

	public double getDescent() {
		return descentScale * font.getSize2D();
	}
}
