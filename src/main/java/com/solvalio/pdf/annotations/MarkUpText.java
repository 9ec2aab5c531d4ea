/*
 * Represents a text markup over one or more quadrilaterals, each an array of four points in page
 * coordinates. The constructor derives the annotation rectangle from all quad corners, maps the
 * subtype name to a type code, and calls revalidate. revalidate builds fillPath covering every
 * quad and, for underline, strikeout and squiggly, markPath with a line or zigzag placed inside
 * each quad; both paths are relative to the rectangle's corner. paintImpl then fills or strokes
 * those cached paths, so a change to the quads or rectangle needs another revalidate before it
 * shows.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdf.ui.DateUtil;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.ShapeComponent;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Text markup annotation: highlight, underline, squiggly or strikeout over some text.
 * 
 */
public class MarkUpText extends Annotation {
	/**
	 * One of the TYPE_ constants or NO_TYPE, assigned only by setSubtype from the subtype name.
	 */
	private int type;
	private String subtype;
	/**
	 * Entries are four-point arrays; revalidate casts each to Point2D.Double[], so that must be
	 * their runtime type.
	 */
	private Vector quadList;
	private String contents;
	/**
	 * Underline, strikeout or squiggly strokes rebuilt by revalidate; stays empty for highlight
	 * and unknown subtypes.
	 */
	private GeneralPath markPath;
	/**
	 * Union of all quad outlines in local coordinates, used for highlight fills and XOR selection
	 * fills.
	 */
	private GeneralPath fillPath;
	private final static int NO_TYPE = -1;
	public final static int TYPE_HIGHLIGHT = 0;
	public final static int TYPE_UNDERLINE = 1;
	public final static int TYPE_SQUIGGLY = 2;
	public final static int TYPE_STRIKEOUT = 3;
	/**
	 * Half-opaque SRC_OVER so the text under a highlight stays visible.
	 */
	private static final AlphaComposite highlightComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

	public MarkUpText(String contents, Vector quads, String subtype) {
		this.contents = DateUtil.normalize(contents);
		setSubtype(subtype);

		// Copy the quads and calculate the bounding rectangle
		if (quads != null && quads.size() > 0) {
			// Copies the vector (the point arrays themselves are shared), so later changes to the
			// caller's vector don't affect this annotation.
			this.quadList = new Vector(quads);
			Point2D[] points = (Point2D[]) quads.get(0);

			// Bounds start at the first corner so min and max need no sentinel values; the loop
			// then covers all four corners of every quad, the first one included again.
			double minX = points[0].getX();
			double minY = points[0].getY();
			double maxX = minX;
			double maxY = minY;

			for (int q = 0; q < quads.size(); q++) {
				Point2D[] oneQuad = (Point2D[]) quads.get(q);

				for (int x = 0; x < 4; x++) {
					minX = Math.min(minX, oneQuad[x].getX());
					minY = Math.min(minY, oneQuad[x].getY());
					maxX = Math.max(maxX, oneQuad[x].getX());
					maxY = Math.max(maxY, oneQuad[x].getY());
				}
			}

			// Width and height get one extra unit, e.g. corners spanning x 10..20 give width 11.
			setRectangle(new Rectangle2D.Double(minX, minY, maxX - minX + 1, maxY - minY + 1));
		} else {
			// With no quads the rectangle is not set here, and revalidate produces empty paths.
			this.quadList = new Vector();
		}

		revalidate();
	}

	public JComponent createComponent(Point2D point, IPDFActionHandler actionHandler) {
		ShapeComponent shapeComponent = new ShapeComponent(this, point, actionHandler);
		return shapeComponent;
	}

	public String getSubtype() {
		return subtype;
	}

	public int getType() {
		return type;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
		// Any name other than these four leaves type at NO_TYPE, which paintImpl treats like a
		// non-highlight type and for which revalidate builds no mark lines.
		if (PdfUtils.equalsIgnoreCase2(subtype, "Highlight")) {
			type = TYPE_HIGHLIGHT;

		} else if (PdfUtils.equalsIgnoreCase2(subtype, "Underline")) {
			type = TYPE_UNDERLINE;

		} else if (PdfUtils.equalsIgnoreCase2(subtype, "StrikeOut")) {
			type = TYPE_STRIKEOUT;

		} else if (PdfUtils.equalsIgnoreCase2(subtype, "Squiggly")) {
			type = TYPE_SQUIGGLY;

		} else {
			type = NO_TYPE;
		}
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		// Stored as given, without the DateUtil.normalize call the constructor applies.
		this.contents = contents;
	}

	public void paintImpl(Graphics g, boolean forFill) {
		Graphics2D g2 = (Graphics2D) g;

		if (type == TYPE_HIGHLIGHT) {

			if (forFill) {
				// forFill paints fillPath in XOR mode; setPaintMode afterwards is needed or every
				// later drawing on g2 would be XORed too.
				g2.setXORMode(Color.black);
				g2.setColor(Color.white);
				g2.fill(fillPath);
				g2.setPaintMode();

			} else {
				// The composite is restored so later painting on the shared Graphics is not
				// half-transparent.
				Composite savedComposite = g2.getComposite();
				g2.setComposite(highlightComposite);
				g2.setColor(getColor());
				g2.fill(fillPath);
				g2.setComposite(savedComposite);

			}

		} else {

			// An appearance stream, when present, replaces the drawing of the computed markPath.
			if (getAppearStream() != null) {
				paintAppearStream(g2);
			} else {
				if (forFill) {
					g2.setXORMode(Color.black);
					g2.setColor(Color.white);
					g2.fill(fillPath);
					g2.setPaintMode();
				}

				g2.setColor(getColor());
				g2.draw(markPath);
			}
		}

	}

	public void revalidate() {
		double originX = rectangle.x;
		double originY = rectangle.y;
		fillPath = new GeneralPath();
		markPath = new GeneralPath();

		if (quadList != null) {

			for (int q = 0; q < quadList.size(); q++) {

				// Ordering the corners by angle gives each quad a consistent winding, so
				// neighbours by index are neighbours on the outline whatever order the corners
				// were listed in.
				Point2D.Double[] quad = orderQuadPoints((Point2D.Double[]) quadList.get(q));

				// Construct path around the quad
				GeneralPath quadPath = new GeneralPath();
				quadPath.moveTo((float) (quad[0].getX() - originX), (float) (quad[0].getY() - originY));
				// Starting at 0 repeats quad[0] once; closePath then closes the outline.
				for (int x = 0; x < 4; x++) {
					quadPath.lineTo((float) (quad[x].getX() - originX), (float) (quad[x].getY() - originY));
				}
				quadPath.closePath();
				fillPath.append(quadPath, false);

				if (type == TYPE_HIGHLIGHT) {
					// Nothing to do with mark up lines.

				} else {

					// Find bottom left corner
					int topMost = 0;
					double topMostY = quad[0].getY();
					double topMostX = quad[0].getX();
					for (int x = 0; x < quad.length; x++) {
						// Picks the corner with greatest y, breaking ties by smaller x. For
						// corners (0,0),(10,0),(10,4),(0,4), orderQuadPoints gives
						// [(10,0),(0,0),(0,4),(10,4)], so this selects (0,4) at index 2.
						if (quad[x].getY() > topMostY || (quad[x].getY() == topMostY && quad[x].getX() < topMostX)) {
							topMost = x;
							topMostY = quad[x].getY();
							topMostX = quad[x].getX();
						}
					}

					// Wrapping neighbours in the ordered array: in the example rightOf is (10,4)
					// and leftOf is (0,0).
					int rightOf = (topMost + 1) % quad.length;
					int leftOf = (topMost - 1 + quad.length) % quad.length;

					if (type == TYPE_UNDERLINE) {

						double x1, y1, x2, y2;

						// Point 10% of the way from the chosen corner toward leftOf, and likewise
						// from rightOf toward the corner after it; in the example the line runs
						// from (0, 3.6) to (10, 3.6) before the origin is subtracted.
						x1 = topMostX * .9 + quad[leftOf].getX() * .1 - originX;
						y1 = topMostY * .9 + quad[leftOf].getY() * .1 - originY;
						int rightOfRight = (rightOf + 1) % quad.length;
						x2 = quad[rightOf].getX() * .9 + quad[rightOfRight].getX() * .1 - originX;
						y2 = quad[rightOf].getY() * .9 + quad[rightOfRight].getY() * .1 - originY;

						markPath.append(new Line2D.Double(x1, y1, x2, y2), false);

					} else if (type == TYPE_STRIKEOUT) {

						double x1, y1, x2, y2;

						// Same construction at 40%: the example gives a line at y 2.4.
						x1 = topMostX * .6 + quad[leftOf].getX() * .4 - originX;
						y1 = topMostY * .6 + quad[leftOf].getY() * .4 - originY;
						int rightOfRight = (rightOf + 1) % quad.length;
						x2 = quad[rightOf].getX() * .6 + quad[rightOfRight].getX() * .4 - originX;
						y2 = quad[rightOf].getY() * .6 + quad[rightOfRight].getY() * .4 - originY;
						
						markPath.append(new Line2D.Double(x1, y1, x2, y2), false);
						
					} else if (type == TYPE_SQUIGGLY) {
						// line1 runs along the chosen edge and line2 lies 12% of the way across,
						// at y 3.52 in the example; the zigzag alternates between them.
						Line2D.Double line1 = new Line2D.Double(topMostX - originX, topMostY - originY, quad[rightOf].getX() - originX, quad[rightOf].getY() - originY);
						int rightOfRight = (rightOf + 1) % quad.length;
						Line2D.Double line2 = new Line2D.Double(
								topMostX * .88 + quad[leftOf].getX() * .12 - originX,
								topMostY * .88 + quad[leftOf].getY() * .12 - originY,
								quad[rightOf].getX() * .88 + quad[rightOfRight].getX() * .12 - originX,
								quad[rightOf].getY() * .88 + quad[rightOfRight].getY() * .12 - originY);

						// Construct zigzag below line.
						GeneralPath squigglyPath = new GeneralPath();
						squigglyPath.moveTo((float) line1.getX1(), (float) line1.getY1());
						boolean up = false;
						// Vertices every 3 units of line1's length, first on line2 then on line1;
						// line2 is sampled with line1's length, so both are read at the same
						// fraction. With len 10 points fall at 3, 6 and 9; a len of 3 or less adds
						// no vertex.
						double len = Point2D.distance(line1.getX1(), line1.getY1(), line1.getX2(), line1.getY2());
						for (double xx = 3; xx < len; xx += 3) {
							if (up) {
								squigglyPath.lineTo(
										(float) (line1.getX1() + (line1.getX2() - line1.getX1()) * (xx) / len),
										(float) (line1.getY1() + (line1.getY2() - line1.getY1()) * (xx) / len));
							} else {
								squigglyPath.lineTo(
										(float) (line2.getX1() + (line2.getX2() - line2.getX1()) * (xx) / len),
										(float) (line2.getY1() + (line2.getY2() - line2.getY1()) * (xx) / len));
							}
							up = !up;
						}

						markPath.append(squigglyPath, false);
					}
					
				}

			}

		}
	}

	/**
	 * Returns the corners sorted by descending angle around their centroid; the centroid averages
	 * indexes 0 to 3, so quad needs at least four points.
	 */
	private Point2D.Double[] orderQuadPoints(Point2D.Double[] quad) {
		// Find center
		Point2D.Double center = new Point2D.Double(
				(quad[0].getX() + quad[1].getX() + quad[2].getX() + quad[3].getX()) / 4,
				(quad[0].getY() + quad[1].getY() + quad[2].getY() + quad[3].getY()) / 4);

		Point2D.Double[] result = new Point2D.Double[quad.length];
		Vector remaining = new Vector(Arrays.asList(quad));

		// Find each point in order, based on the angle between the point
		// and the straight right sweep from the center.
		int i = 0;
		while (remaining.size() > 0) {
			// Repeatedly taking the largest remaining angle is a selection sort; among equal
			// angles the earliest remaining point wins.
			int nextPoint = findFarthestIndex(center, remaining);
			result[i] = (Point2D.Double) remaining.get(nextPoint);
			remaining.removeElementAt(nextPoint);
			i++;
		}

		return result;
	}

	private int findFarthestIndex(Point2D.Double center, Vector remaining) {
		int farthestIndex = 0;
		double farthestAngle = angleFrom(center, (Point2D.Double) remaining.get(0));
		for (int ix = 1; ix < remaining.size(); ix++) {
			double angle = angleFrom(center, (Point2D.Double) remaining.get(ix));
			if (angle > farthestAngle) {
				farthestAngle = angle;
				farthestIndex = ix;
			}
		}
		return farthestIndex;
	}

	private double angleFrom(Point2D origin, Point2D point) {
		double result = Math.atan2(point.getY() - origin.getY(), point.getX() - origin.getX());
		
		// atan2 yields values in (-π, π]; adding 2π maps negatives into [0, 2π), e.g. -0.38
		// becomes about 5.90.
		while (result < 0) {
			result += 2 * Math.PI;
		}
		
		return result;
	}

	/**
	 * Retrieve the list of quadrilateral shapes associated with this markup annotation. This list is an array of
	 * Point2D.Double arrays, each array containing four points describing a quadrilateral. Please note that vector may
	 * be null.
	 * 
	 * @return the Vector containing the list of quadrilateral shapes describing the markup.
	 */
	public Vector getQuadList() {
		// Returns the stored vector itself, so changes made through it reach this annotation at
		// its next revalidate.
		return quadList;
	}

	/**
	 * Sets the list of quadrilateral shapes.
	 * 
	 * @param quadList
	 */
	public void setQuadList(Vector quadList) {
		// Neither rectangle nor the cached paths are updated here; call revalidate afterwards for
		// the new quads to be drawn.
		this.quadList = quadList;
	}

	/**
	 * Does nothing for this type of annotation.
	 */
	public void setRectangleFromQuads() {

	}
}
