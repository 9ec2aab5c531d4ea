/*
 * Models a straight line annotation between two endpoints kept in page coordinates, and turns them
 * into a drawable shape placed relative to the annotation rectangle's minimum corner. Every setter
 * stores its value and then calls revalidate, which rebuilds shape from the endpoints and the two
 * ending styles; arrowPath and signOf serve only that rebuild. Ending styles are int indexes into
 * lineEndingNames, and the String setters translate a name into such an index.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.LineComponent;

import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class Line extends ShapeAnnotation {
	/**
	 * Endpoints in the same absolute coordinates as rectangle; revalidate subtracts the
	 * rectangle's minimum corner from each, so shape is local to the annotation.
	 */
	double x1, x2, y1, y2;
	/**
	 * Indexes into lineEndingNames; the ...StyleString getters read the array at these positions,
	 * so they must stay within its bounds.
	 */
	private int lineStartStyle;
	private int lineEndStyle;

	public Line(String contents, double x1, double y1, double x2, double y2) {
		super(contents);
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		// revalidate reads rectangle, so the superclass constructor must have set it by this
		// point.
		revalidate();
	}

	public String getSubtype() {
		return "Line";
	}

	public double getX1() {
		return x1;
	}

	public double getX2() {
		return x2;
	}

	public double getY1() {
		return y1;
	}

	public double getY2() {
		return y2;
	}

	public JComponent createComponent(Point2D point, IPDFActionHandler actionHandler) {
		return new LineComponent(this, point, actionHandler);
	}

	public void setX1(double xx1) {
		x1 = xx1;
		revalidate();
	}

	public void setX2(double xx2) {
		x2 = xx2;
		revalidate();
	}

	public void setY1(double yy1) {
		y1 = yy1;
		revalidate();
	}

	public void setY2(double yy2) {
		y2 = yy2;
		revalidate();
	}

	public int getLineEndStyle() {
		return lineEndStyle;
	}

	public void setLineEndStyle(int lineEndStyle) {
		this.lineEndStyle = lineEndStyle;
		revalidate();
	}

	public int getLineStartStyle() {
		return lineStartStyle;
	}

	public void setLineStartStyle(int lineStartStyle) {
		this.lineStartStyle = lineStartStyle;
		revalidate();
	}

	public void setLineEndStyle(String lineEndStyle) {
		// Case-insensitive lookup of the name; a name not in the table, including null
		// (equalsIgnoreCase returns false for null), falls through and stores index 0.
		for (int x = 0; x < lineEndingNames.length; x++) {
			if (lineEndingNames[x].equalsIgnoreCase(lineEndStyle)) {
				this.lineEndStyle = x;
				revalidate();
				return;
			}
		}

		this.lineEndStyle = 0;
		revalidate();
	}

	public void setLineStartStyle(String lineStartStyle) {
		for (int x = 0; x < lineEndingNames.length; x++) {
			if (lineEndingNames[x].equalsIgnoreCase(lineStartStyle)) {
				this.lineStartStyle = x;
				revalidate();
				return;
			}
		}

		this.lineStartStyle = 0;
		revalidate();
	}


	public String getLineEndStyleString() {
		return lineEndingNames[lineEndStyle];
	}

	public String getLineStartStyleString() {
		return lineEndingNames[lineStartStyle];
	}

	public void revalidate() {

		double originX = rectangle.getMinX();
		double originY = rectangle.getMinY();

		// Local float coordinates, e.g. endpoint (110, 50) with rectangle minimum (100, 40)
		// becomes (10, 10).
		float x1 = (float) (this.x1 - originX);
		float x2 = (float) (this.x2 - originX);
		float y1 = (float) (this.y1 - originY);
		float y2 = (float) (this.y2 - originY);

		// With no ending decoration a bare Line2D suffices; otherwise a path holds the segment
		// plus each end's marker.
		if (lineEndStyle == LE_NONE && lineStartStyle == LE_NONE) {
			shape = new Line2D.Double(x1, y1, x2, y2);
		} else {
			GeneralPath path = new GeneralPath();
			path.moveTo(x1, y1);
			path.lineTo(x2, y2);

			// Draw start line
			if (lineStartStyle == LE_SQUARE) {
				// Square
				path.append(new Rectangle2D.Double(x1 - 2, y1 - 2, 4, 4), false);
			} else if (lineStartStyle == LE_CIRCLE) {
				// Circle
				path.append(new Arc2D.Double(x1 - 2, y1 - 2, 4, 4, 0, 360, Arc2D.CHORD), false);
			} else if (lineStartStyle == LE_DIAMOND) {
				// Diamond
				GeneralPath diamond = new GeneralPath();
				// Diamond with 2-unit half-diagonals around the start point, the same extent as
				// the 4 x 4 square and circle markers.
				diamond.moveTo(x1 - 2, y1);
				diamond.lineTo(x1, y1 - 2);
				diamond.lineTo(x1 + 2, y1);
				diamond.lineTo(x1, y1 + 2);
				diamond.lineTo(x1 - 2, y1);
				diamond.closePath();
				path.append(diamond, false);
			} else if (lineStartStyle == LE_OPENARROW) {
				// OpenArrow
				GeneralPath arrow = arrowPath(x1, y1, x2, y2, false);
				// The start arrow has its tip on the start point and its barbs pointing back along
				// the line toward the end point.
				path.append(arrow, false);
			} else if (lineStartStyle == LE_CLOSEDARROW) {
				// ClosedArrow
				GeneralPath arrow = arrowPath(x1, y1, x2, y2, true);
				path.append(arrow, false);
			}

			// Draw end line
			if (lineEndStyle == LE_SQUARE) {
				// Square
				path.append(new Rectangle2D.Double(x2 - 2, y2 - 2, 4, 4), false);
			} else if (lineEndStyle == LE_CIRCLE) {
				// Circle
				path.append(new Arc2D.Double(x2 - 2, y2 - 2, 4, 4, 0, 360, Arc2D.CHORD), false);
			} else if (lineEndStyle == LE_DIAMOND) {
				// Diamond
				GeneralPath diamond = new GeneralPath();
				diamond.moveTo(x2 - 2, y2);
				diamond.lineTo(x2, y2 - 2);
				diamond.lineTo(x2 + 2, y2);
				diamond.lineTo(x2, y2 + 2);
				diamond.lineTo(x2 - 2, y2);
				diamond.closePath();
				path.append(diamond, false);
			} else if (lineEndStyle == LE_OPENARROW) {
				// OpenArrow
				GeneralPath arrow = arrowPath(x2, y2, x1, y1, false);
				// Arguments are swapped relative to the start arrow so the tip sits on the end
				// point.
				path.append(arrow, false);
			} else if (lineEndStyle == LE_CLOSEDARROW) {
				// ClosedArrow
				GeneralPath arrow = arrowPath(x2, y2, x1, y1, true);
				path.append(arrow, false);
			}

			shape = path;
		}
	}

	private GeneralPath arrowPath(float x1, float y1, float x2, float y2, boolean filled) {
		// Vector of length 5 from the tip towards the other end of the line
		Point2D.Float a1 = new Point2D.Float();

		// A vertical line has no finite slope, so it is handled separately; otherwise x is scaled
		// so that x² + (slope·x)² = 25. E.g. tip (0,0), other end (10,0): slope 0, a1 = (5, 0).
		if (x1 != x2) {
			float slope = (y2 - y1) / (x2 - x1);
			a1.x = (float) Math.sqrt(25 / (Math.pow(slope, 2) + 1)) * signOf(x2 - x1);
			a1.y = slope * a1.x;
		} else {
			// When both endpoints coincide signOf returns 0, a1 is the zero vector and the arrow
			// collapses onto the tip.
			a1.x = 0;
			a1.y = 5 * signOf(y2 - y1);
		}

		// Rotating a1 by ±30 degrees gives the two barbs; for a1 = (5,0) they are about (4.33,
		// 2.5) and (4.33, -2.5), each added to the tip.
		Point2D a2 = AffineTransform.getRotateInstance(Math.PI / 6).transform(a1, null);
		Point2D a3 = AffineTransform.getRotateInstance(-Math.PI / 6).transform(a1, null);

		GeneralPath path = new GeneralPath();
		// A filled arrow is a closed triangle tip-barb-barb; an open arrow joins the two barbs
		// through the tip without closing.
		if (filled) {
			path.moveTo(x1, y1);
			path.lineTo((float) a2.getX() + x1, (float) a2.getY() + y1);
			path.lineTo((float) a3.getX() + x1, (float) a3.getY() + y1);
			path.lineTo(x1, y1);
			path.closePath();
		} else {
			path.moveTo((float) a2.getX() + x1, (float) a2.getY() + y1);
			path.lineTo(x1, y1);
			path.lineTo((float) a3.getX() + x1, (float) a3.getY() + y1);
		}

		return path;
	}

	/**
	 * Returns -1, 0 or 1 by the sign of value; used to point a1 from the tip toward the other end.
	 */
	private int signOf(double value) {
		if (value < 0) {
			return -1;
		} else if (value > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Moves the absolute endpoints by the same dx, dy handed to the superclass; revalidate is not
	 * called here, so shape keeps its earlier local coordinates.
	 */
	public void shiftRectangle(double dx, double dy) {
		super.shiftRectangle(dx, dy);

		x1 += dx;
		x2 += dx;
		y1 += dy;
		y2 += dy;
	}

}
