package com.solvalio.pdfViewer.content;

import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.colorspace.GrayColorSpace;
import com.solvalio.pdfViewer.font.PdfFont;

import java.awt.BasicStroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

/**
 * The graphics state of a content stream: the current transform (user space to PDF page space),
 * the stroke, the clip, the colour spaces and the text state.
 * <p>
 * The text matrix lives in flipped page space (y grows down the page, one unit per user unit),
 * as OperatorInterpreter builds it at BT and Tm; moveText and nextLine offsets are given in that
 * space.
 */
public class GraphicsState implements Cloneable {
	/**
	 * Starts as identity. clone copies it, so a transform changed after q leaves the saved state
	 * as it was.
	 */
	private AffineTransform transform = new AffineTransform();
	// PDF defaults: width 1, butt cap, miter join, miter limit 10
	private BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10);
	/**
	 * Null means no clip is pending for the next painted path.
	 */
	private String clipRule;
	private Area clipArea;
	private ColorSpace fillColorSpace = GrayColorSpace.getInstance();
	private ColorSpace strokeColorSpace = GrayColorSpace.getInstance();

	private PdfFont font;
	/**
	 * Null until first used. getTextMatrix then creates an identity matrix, so callers never get
	 * null.
	 */
	private AffineTransform textMatrix;
	/**
	 * The start of the current line. It is null until resetTextLine or moveText sets it.
	 */
	private AffineTransform lineMatrix;
	private double leading;
	private double charSpacing;
	private double wordSpacing;
	/**
	 * 1 stands for Tz 100, so Tz 50 is stored as 0.5.
	 */
	private double horizontalScaling = 1;
	private double rise;
	private int renderMode;

	public GraphicsState() {
	}

	public AffineTransform getTransform() {
		return transform;
	}

	public BasicStroke getStroke() {
		return stroke;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	/**
	 * The clip rule set by W or W* ("W", "W*"), or null when the next painted path is no clip.
	 */
	public String getClipRule() {
		return clipRule;
	}

	public void setClipRule(String clipRule) {
		this.clipRule = clipRule;
	}

	public Area getClipArea() {
		return clipArea;
	}

	public void setClipArea(Area clipArea) {
		this.clipArea = clipArea;
	}

	public ColorSpace getFillColorSpace() {
		return fillColorSpace;
	}

	public void setFillColorSpace(ColorSpace fillColorSpace) {
		this.fillColorSpace = fillColorSpace;
	}

	public ColorSpace getStrokeColorSpace() {
		return strokeColorSpace;
	}

	public void setStrokeColorSpace(ColorSpace strokeColorSpace) {
		this.strokeColorSpace = strokeColorSpace;
	}

	public PdfFont getFont() {
		return font;
	}

	public void setFont(PdfFont font) {
		this.font = font;
	}

	public AffineTransform getTextMatrix() {
		if (textMatrix == null) {
			textMatrix = new AffineTransform();
		}
		return textMatrix;
	}

	public void setTextMatrix(AffineTransform textMatrix) {
		this.textMatrix = textMatrix;
	}

	/**
	 * Starts a new line at the current text matrix.
	 */
	public void resetTextLine() {
		// A copy, not the same object: advanceText then moves only the text matrix, and the next
		// Td or T* is still measured from the line start.
		lineMatrix = new AffineTransform(getTextMatrix());
	}

	/**
	 * Moves to the start of the next line, offset (tx, ty) from the start of the current line.
	 */
	public void moveText(double tx, double ty) {
		// A Td before any line start counts from the current text matrix.
		if (lineMatrix == null) {
			resetTextLine();
		}
		// Both matrices end up at the new line start. For example, a line start at (0, 0) and
		// moveText(0, 14) leave both at (0, 14).
		lineMatrix.translate(tx, ty);
		textMatrix = new AffineTransform(lineMatrix);
	}

	public void nextLine() {
		// Positive leading moves down the page, because y grows downward in this space.
		moveText(0, leading);
	}

	/**
	 * Moves the text position along the line by tx, after a string has been shown.
	 */
	public void advanceText(double tx) {
		// The line start stays where it is, so the next line is not shifted by the text shown on
		// this one.
		getTextMatrix().translate(tx, 0);
	}

	/**
	 * Places the text position at (x, y), keeping the scale and turn of the text matrix.
	 */
	public void setTextPosition(double x, double y) {
		AffineTransform tm = getTextMatrix();
		// Keeps the 2x2 scale and turn part and replaces only the translation, so (x, y) is an
		// absolute position, not an offset in text space.
		tm.setTransform(tm.getScaleX(), tm.getShearY(), tm.getShearX(), tm.getScaleY(), x, y);
		resetTextLine();
	}

	public void translate(double tx, double ty) {
		getTextMatrix().translate(tx, ty);
		// The line start follows the moved text matrix.
		resetTextLine();
	}

	public void transform(AffineTransform at) {
		// at is applied before the current text matrix, so it is given in text space.
		getTextMatrix().concatenate(at);
		resetTextLine();
	}

	public double getLeading() {
		return leading;
	}

	public void setLeading(double leading) {
		this.leading = leading;
	}

	public double getCharSpacing() {
		return charSpacing;
	}

	public void setCharSpacing(double charSpacing) {
		this.charSpacing = charSpacing;
	}

	public double getWordSpacing() {
		return wordSpacing;
	}

	public void setWordSpacing(double wordSpacing) {
		this.wordSpacing = wordSpacing;
	}

	/**
	 * The horizontal scaling as a fraction (Tz 100 is 1.0).
	 */
	public double getHorizontalScaling() {
		return horizontalScaling;
	}

	public void setHorizontalScaling(double horizontalScaling) {
		this.horizontalScaling = horizontalScaling;
	}

	public double getRise() {
		return rise;
	}

	public void setRise(double rise) {
		this.rise = rise;
	}

	public int getRenderMode() {
		return renderMode;
	}

	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	/**
	 * The text part of the state; it is kept in this same object.
	 */
	public GraphicsState getTextState() {
		return this;
	}

	/**
	 * Render modes 0, 2, 4 and 6 fill the glyphs.
	 */
	public boolean isFill() {
		return renderMode == 0 || renderMode == 2 || renderMode == 4 || renderMode == 6;
	}

	/**
	 * Render modes 1, 2, 5 and 6 stroke the glyphs.
	 */
	public boolean isStroke() {
		return renderMode == 1 || renderMode == 2 || renderMode == 5 || renderMode == 6;
	}

	/**
	 * Render modes 4 to 7 add the glyphs to the clip.
	 */
	public boolean isClip() {
		return renderMode >= 4 && renderMode <= 7;
	}

	public boolean isClipping() {
		return isClip();
	}

	@Override
	public GraphicsState clone() {
		try {
			GraphicsState copy = (GraphicsState) super.clone();
			// AffineTransform and Area are changed in place (translate, concatenate), so the copy
			// needs its own instances. Stroke, font and colour spaces are shared with the copy and
			// only replaced through setters.
			copy.transform = new AffineTransform(transform);
			if (clipArea != null) {
				copy.clipArea = new Area(clipArea);
			}
			if (textMatrix != null) {
				copy.textMatrix = new AffineTransform(textMatrix);
			}
			if (lineMatrix != null) {
				copy.lineMatrix = new AffineTransform(lineMatrix);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since this class implements Cloneable.
			throw new InternalError(e.getMessage());
		}
	}
}
