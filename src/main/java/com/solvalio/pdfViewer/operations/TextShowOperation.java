package com.solvalio.pdfViewer.operations;

import com.solvalio.pdf.ui.TextSearcher;
import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.font.FontFactory;
import com.solvalio.pdfViewer.font.PdfFont;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.TextObject;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Tj, ' and ": shows a string at the text position and moves the text position past it.
 */
public class TextShowOperation extends TextObject {
	private char[] codes;
	private GraphicsState state;
	private PdfFont font;

	/**
	 * A string of a content stream: the text position of state moves past it.
	 */
	public TextShowOperation(byte[] bytes, GraphicsState state) {
		this(toCodes(bytes), state, true);
	}

	/**
	 * Text placed by a form field at the text position of state, which stays where it is.
	 */
	public TextShowOperation(char[] codes, GraphicsState state) {
		this(codes, state, false);
	}

	private TextShowOperation(char[] codes, GraphicsState state, boolean advance) {
		this.codes = codes;
		// The state is cloned before advancing, so this string keeps its start position while the
		// caller's state moves past it.
		this.state = state.clone();
		font = state.getFont() != null ? state.getFont() : FontFactory.getDefaultFont();
		if (advance) {
			// The move is the measured width times the horizontal scaling. Form field text
			// (advance false) leaves the position where it was.
			state.advanceText(font.measureText(codes, state) * state.getHorizontalScaling());
		}
	}

	private static char[] toCodes(byte[] bytes) {
		char[] codes = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes one code from 0 to 255. Masking keeps byte −1 as 255 rather than
			// 0xFFFF.
			codes[i] = (char) (0xFF & bytes[i]);
		}
		return codes;
	}

	/**
	 * Text space to page space (y down), with the horizontal scaling and the rise.
	 */
	private AffineTransform textTransform() {
		AffineTransform at = new AffineTransform(state.getTextMatrix());
		at.scale(state.getHorizontalScaling(), 1);
		// In page space y grows downward, so a positive rise is applied as a negative y.
		at.translate(0, -state.getRise());
		return at;
	}

	public void draw(Graphics2DAdapter g) {
		AffineTransform old = g.graphics.getTransform();
		g.graphics.transform(textTransform());
		// Clipping text starts a text clip for each string. It is ended only by
		// TextClipEndOperation at ET.
		if (state.isClip()) {
			g.beginTextClip();
		}
		font.drawText(codes, g, state, state.getStroke());
		// The transform is set back so the text matrix does not carry over to later operations.
		g.graphics.setTransform(old);
	}

	/**
	 * The text as a run placed on the page.
	 */
	private TextSearcher layout() {
		// The layout is built again on each call; nothing is cached.
		TextSearcher text = font.layoutText(codes, state);
		text.transform(textTransform());
		return text;
	}

	public void collectText(int pageIndex, Vector pageText) {
		pageText.add(layout());
	}

	public void collectSelection(TreeSet selection, Rectangle2D rect) {
		TextSearcher selected = layout().select(rect);
		if (selected != null) {
			selection.add(selected);
		}
	}
}
