package com.solvalio.pdf.annotations;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.ShapeComponent;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * PolyLine is a multi-points annotation, where each point is connected to the next by a line.
 * 
 */
public class Polyline extends ShapeAnnotation {
	private Vector vertices;
	private int lineStartStyle;
	private int lineEndStyle;
	private String borderEffect;
	private int borderEffectIntensity;
	private boolean closeShape;


	/**
	 * Create a polyline with the specified contents and no vertices.
	 * 
	 * @param contents
	 */
	public Polyline(String contents) {
		super(contents);
		vertices = new Vector();
		shape = new GeneralPath();
	}

	/**
	 * Create a polyline with the specified contents and the specified vertices. This method copies the vertices vector for
	 * use. Therefore, the caller can modify the vertices vector without affecting this annotation.
	 * 
	 * @param contents
	 * @param vertices
	 */
	public Polyline(String contents, Vector vertices) {
		super(contents);
		if (vertices != null && vertices.size() > 0) {
			this.vertices = new Vector(vertices);
			// Bounds are set only when vertices exist; revalidate calls resetBounds again in
			// either case.
			resetBounds();
		} else {
			this.vertices = new Vector();
		}

		revalidate();
	}

	/**
	 * Resets the rectangle bounds of the polyline annotation based on the bounds of all its vertices.
	 */
	public void resetBounds() {
		double minX = 0;
		double minY = 0;
		double maxX = 0;
		double maxY = 0;

		if (vertices.size() > 0) {
			Point2D point = (Point2D) vertices.get(0);
			minX = maxX = point.getX();
			minY = maxY = point.getY();

			// Index 0 is visited again, which is harmless because min and max already start from
			// that point.
			for (int x = 0; x < vertices.size(); x++) {
				point = (Point2D) vertices.get(x);
				minX = Math.min(minX, point.getX());
				minY = Math.min(minY, point.getY());
				maxX = Math.max(maxX, point.getX());
				maxY = Math.max(maxY, point.getY());
			}
		}

		// One unit is added to each side so a single vertex or a straight horizontal run still
		// gives a non-empty rectangle; with no vertices the rectangle is 1×1 at the origin.
		super.setRectangle(new Rectangle2D.Double(minX, minY, maxX - minX + 1, maxY - minY + 1));
	}

	/**
	 * Recalculates the polyline annotation shape based on current state.
	 */
	public void revalidate() {
		// set the rectangle from the vertices
		resetBounds();
		double originX = rectangle.x;
		double originY = rectangle.y;

		GeneralPath path = new GeneralPath();

		// add the vertices, relative to the rectangle origin
		if (vertices.size() > 0) {
			Point2D point = (Point2D) vertices.get(0);
			// Vertices are made relative to the rectangle just recomputed, so the shape always
			// starts near (0, 0).
			path.moveTo((float) (point.getX() - originX), (float) (point.getY() - originY));

			for (int x = 1; x < vertices.size(); x++) {
				point = (Point2D) vertices.get(x);

				// Both branches draw straight segments; borderEffect only changes whether the
				// intensity gets printed in debug mode.
				if (borderEffect == null) {
					path.lineTo((float) (point.getX() - originX), (float) (point.getY() - originY));
				} else {
					if (DebugFlags.isDebugEnabled()) {
						System.out.println(borderEffectIntensity);
					}
					
					// The border effect is not applied; segments are drawn straight.
					path.lineTo((float) (point.getX() - originX), (float) (point.getY() - originY));
				}
			}

			if (closeShape) {
				path.closePath();
			}
		}

		shape = path;
	}

	/**
	 * Retrieves the annotation sub-type string.
	 * 
	 * @return the annotation sub-type.
	 */
	public String getSubtype() {
		// A closed shape is a polygon, an open one a polyline.
		return closeShape ? "Polygon" : "PolyLine";
	}

	public int getLineEndStyle() {
		return lineEndStyle;
	}

	public void setLineEndStyle(int lineEndStyle) {
		// The int setters do not revalidate, unlike the string setters; the styles are stored here
		// but never used in building the path.
		this.lineEndStyle = lineEndStyle;
	}

	public int getLineStartStyle() {
		return lineStartStyle;
	}

	public void setLineStartStyle(int lineStartStyle) {
		this.lineStartStyle = lineStartStyle;
	}

	public void setLineEndStyle(String lineEndStyle) {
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

	public JComponent createComponent(Point2D point, IPDFActionHandler actionHandler) {
		return new ShapeComponent(this, point, actionHandler);
	}

	public boolean isCloseShape() {
		return closeShape;
	}

	public void setCloseShape(boolean closeShape) {
		// Takes effect only at the next revalidate.
		this.closeShape = closeShape;
	}

	public Vector getVertices() {
		return vertices;
	}

	public void setBorderEffect(String borderEffect, int borderEffectIntensity) {
		this.borderEffect = borderEffect;
		this.borderEffectIntensity = borderEffectIntensity;
	}

	public void shiftRectangle(double dx, double dy) {
		super.shiftRectangle(dx, dy);

		for (int ix = 0; ix < vertices.size(); ix++) {
			Point2D p = (Point2D) vertices.get(ix);
			// The vertices are moved in place, so any Point2D objects the caller still holds move
			// as well, since the constructor copies only the vector.
			p.setLocation(p.getX() + dx, p.getY() + dy);
		}
	}
}
