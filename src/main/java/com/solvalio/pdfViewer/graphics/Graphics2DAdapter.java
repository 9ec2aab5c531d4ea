package com.solvalio.pdfViewer.graphics;

import com.solvalio.pdfViewer.paint.ShadingPaint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.Stack;

/**
 * Draws page objects onto a Graphics2D. It keeps the parts of the PDF graphics state that Java2D
 * holds only once: the fill and the stroke paint and their alpha, and it saves and restores them
 * with the clip for q and Q.
 */
public class Graphics2DAdapter {
	public Graphics2D graphics;

	private Paint fillPaint = Color.black;
	private Paint strokePaint = Color.black;
	private Composite fillComposite = AlphaComposite.SrcOver;
	private Composite strokeComposite = AlphaComposite.SrcOver;
	/**
	 * When set, it stands for every colour the content sets (the cell of an uncoloured pattern).
	 */
	private Color defaultColor;
	/**
	 * The glyph outlines of clipping text, in device space, collected until the end of the text.
	 */
	private Area textClip;
	private Stack<Object[]> saved = new Stack<Object[]>();

	public Graphics2DAdapter(Graphics2D graphics) {
		this.graphics = graphics;
	}

	public void fill(Shape s) {
		graphics.setPaint(fillPaint);
		graphics.setComposite(fillComposite);
		// a shading paints through fillShape, clipped to the shape
		if (fillPaint instanceof ShadingPaint) {
			// The clip is saved and put back so the shading's clip does not narrow later drawing.
			Shape clip = graphics.getClip();
			graphics.clip(s);
			((ShadingPaint) fillPaint).fillShape(graphics, s);
			graphics.setClip(clip);
			return;
		}
		graphics.fill(s);
	}

	public void draw(Shape s) {
		graphics.setPaint(strokePaint);
		graphics.setComposite(strokeComposite);
		graphics.draw(s);
	}

	/**
	 * Inside clipping text the shape is added to the text clip, which endTextClip applies.
	 */
	public void clip(Shape s) {
		if (textClip != null) {
			// Stored in device space, because the transform can change between glyphs before
			// endTextClip applies the area.
			textClip.add(new Area(graphics.getTransform().createTransformedShape(s)));
		} else {
			graphics.clip(s);
		}
	}

	public void drawGlyphs(GlyphVector gv, int x, int y) {
		graphics.setPaint(fillPaint);
		graphics.setComposite(fillComposite);
		graphics.drawGlyphVector(gv, x, y);
	}

	/**
	 * Sets the fill and the stroke colour.
	 */
	public void setColor(Color color) {
		// Null leaves both paints as they were. Unlike the paint setters, this also applies while
		// defaultColor is set.
		if (color != null) {
			fillPaint = color;
			strokePaint = color;
		}
	}

	public void setDefaultColor(Color color) {
		defaultColor = color;
	}

	public void setFillPaint(Paint paint) {
		// While defaultColor is set, paints from the content are ignored, so the cell keeps the
		// colour set for it.
		if (paint != null && defaultColor == null) {
			fillPaint = paint;
		}
	}

	public void setStrokePaint(Paint paint) {
		if (paint != null && defaultColor == null) {
			strokePaint = paint;
		}
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	public void setFillComposite(Composite composite) {
		fillComposite = composite;
	}

	public void setStrokeComposite(Composite composite) {
		strokeComposite = composite;
	}

	public void beginTextClip() {
		// A second begin keeps collecting into the same area.
		if (textClip == null) {
			textClip = new Area();
		}
	}

	/**
	 * Intersects the clip with the glyphs collected since beginTextClip.
	 */
	public void endTextClip() {
		// If no glyph was added, the area is empty and the clip shrinks to nothing, so later
		// drawing shows nothing until restoreState.
		if (textClip != null) {
			Area area = textClip;
			textClip = null;
			AffineTransform at = graphics.getTransform();
			// The area is already in device space, so the clip is applied with an identity
			// transform and the transform is put back after.
			graphics.setTransform(new AffineTransform());
			graphics.clip(area);
			graphics.setTransform(at);
		}
	}

	public void saveState() {
		// Clip and stroke are read from the Graphics2D. defaultColor and the text clip are not
		// saved.
		saved.push(new Object[] { fillPaint, strokePaint, fillComposite, strokeComposite, graphics.getClip(), graphics.getStroke() });
	}

	public void restoreState() {
		// A Q without a matching q is ignored.
		if (saved.isEmpty()) {
			return;
		}
		Object[] s = saved.pop();
		fillPaint = (Paint) s[0];
		strokePaint = (Paint) s[1];
		fillComposite = (Composite) s[2];
		strokeComposite = (Composite) s[3];
		graphics.setClip((Shape) s[4]);
		graphics.setStroke((java.awt.Stroke) s[5]);
	}
}
