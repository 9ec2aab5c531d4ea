package com.solvalio.pdf.annotations;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Base class for annotations drawn as a java.awt.Shape. Subclasses must fill in the shape in
 * revalidate before painting.
 */
public abstract class ShapeAnnotation extends Annotation {
	private BasicStroke stroke;
	private String contents;
	private Color internalColor;
	
	/**
	 * no line ending
	 */
	public static final int LE_NONE = 0;
	/**
	 * square line ending
	 */
	public static final int LE_SQUARE = 1;
	/**
	 * circle line ending
	 */
	public static final int LE_CIRCLE = 2;
	/**
	 * diamond line ending
	 */
	public static final int LE_DIAMOND = 3;
	/**
	 * open arrow line ending
	 */
	public static final int LE_OPENARROW = 4;
	/**
	 * closed arrow line ending
	 */
	public static final int LE_CLOSEDARROW = 5;
	
	public static final String LE_NONE_STR = "None";
	public static final String LE_SQUARE_STR = "Square";
	public static final String LE_CIRCLE_STR = "Circle";
	public static final String LE_DIAMOND_STR = "Diamond";
	public static final String LE_OPENARROW_STR = "OpenArrow";
	public static final String LE_CLOSEDARROW_STR = "ClosedArrow";
	
	protected static final String[] lineEndingNames = { LE_NONE_STR, LE_SQUARE_STR, LE_CIRCLE_STR, LE_DIAMOND_STR, LE_OPENARROW_STR, LE_CLOSEDARROW_STR };

	protected java.awt.Shape shape;
	
	/**
	 * The stroke starts at width 1, so setBorderWidth always has an existing stroke to copy cap,
	 * join and dash settings from.
	 */
	protected ShapeAnnotation(String contents) {
		this.contents = com.solvalio.pdf.ui.DateUtil.normalize(contents);
		
		stroke = new BasicStroke(1);
	}
		
	/**
	 * 
	 * @return the text contents of the annotation
	 */
	public String getContents() {
		return contents;
	}

	/**
	 * set the text contents of the annotation
	 * @param contents the text contents of the annotation
	 */
	public void setContents(String contents) {
		this.contents = com.solvalio.pdf.ui.DateUtil.normalize(contents);
	}

	/**
	 * get the stroke used to display the shape.
	 * 
	 * @return the stroke used to display the annotation.
	 */
	public BasicStroke getStroke() {
		return stroke;
	}

	/**
	 * set the stroke used to display the shape
	 * @param stroke the stroke used to display the shape
	 */
	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}
	
	/**
	 * Replaces the stroke and keeps every setting except the width. getBorderWidth reads the width
	 * back from the stroke, not from borderWidth.
	 */
	public void setBorderWidth(double width) {
		stroke = new BasicStroke((float) width, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase());
		borderWidth = width;
	}
	
	public double getBorderWidth() {
		return stroke.getLineWidth();
	}

	/**
	 * 
	 * @return the internal Color of the annotation
	 */
	public Color getInternalColor() {
		return internalColor;
	}

	/**
	 * 
	 * @param internalColor the internal Color of the annotation
	 */
	public void setInternalColor(Color internalColor) {
		this.internalColor = internalColor;
	}
	
	/**
	 * The fill is drawn before the outline so the outline stays visible. With a null internal
	 * colour the shape is only outlined. A null shape is not guarded here.
	 */
	public void paintImpl(java.awt.Graphics g, boolean printAnnots) {
		java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
		if (getAppearStream() != null) {
			paintAppearStream(g2);
		} else {		
			g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, getOpacity()));
			if (internalColor != null) {
				g2.setColor(getInternalColor());
				g2.fill(shape);
			}
			g2.setColor(getColor());
			g2.setStroke(getStroke());
			g2.draw(shape);
		}
	}

	public abstract void revalidate();
}
