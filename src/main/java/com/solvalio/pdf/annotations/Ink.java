package com.solvalio.pdf.annotations;

import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.ShapeComponent;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Defines a free-hand annotation.
 *
 */
public class Ink extends ShapeAnnotation {
	private Vector polylines;
	
	/**
	 * Constructs an ink annotation.
	 * 
	 * @param subject subject of the annotation.
	 */
	public Ink(String subject) {
		super(subject);
		
		// The shape starts empty, and the default rectangle is kept until points are added and
		// revalidate runs.
		this.polylines = new Vector();
		this.shape = new GeneralPath();
	}
	
	/**
	 * Constructs an ink annotation filled with specified polylines.
	 * 
	 * @param subject	subject of the annotation
	 * @param polylines	polylines data to be filled with
	 */
	public Ink(String subject, Vector polylines) {
		super(subject);
		if (polylines != null && polylines.size() > 0) {
			this.polylines = new Vector(polylines.size());
			for (int i = 0; i < polylines.size(); i++) {
				// Each polyline is copied, but its points are shared with the caller, so
				// shiftRectangle moves the caller's points too.
				this.polylines.add(new Vector((Vector)polylines.get(i)));
			}
			resetBounds();
		} else
			this.polylines = new Vector();
		revalidate();
	}

	/**
	 * Recalculates the rectangle of this ink annotation.
	 */
	public void resetBounds() {
		
		// Without points the bounds are 0,0 with size 1 by 1.
		double minX = 0;
		double minY = 0;
		double maxX = 0;
		double maxY = 0;

		if( polylines.size() > 0 ) {
			Vector first = (Vector) polylines.get( 0 );
			if( first.size() > 0 ) {
				Point2D pe = (Point2D) first.get(0);
				minX = maxX = pe.getX();
				minY = maxY = pe.getY();
			}
		}
		
		for (int i = 0; i < polylines.size(); i++) {
			Vector v2 = (Vector) polylines.get(i);
			for (int j = 0; j < v2.size(); j++) {
				Point2D p = (Point2D) v2.get(j);
				
					minX = Math.min(minX, p.getX());
					minY = Math.min(minY, p.getY());
					maxX = Math.max(maxX, p.getX());
					maxY = Math.max(maxY, p.getY());
			}			
		}
		
		// One is added to each size, so a single point still gives a 1 by 1 rectangle. Calling
		// super skips any override, which could loop back here.
		super.setRectangle(new Rectangle2D.Double(minX, minY, (maxX - minX) + 1, (maxY - minY) + 1));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSubtype() {
		return "Ink"; //$NON-NLS-1$
	}
	
	/**
	 * Returns polylines of this annotation.
	 * 
	 * @return polylines of this annotation.
	 */
	public Vector getPolylines() {
		return polylines;
	}
	
	/**
	 * Appends an empty polyline to this ink annotation
	 * 
	 * @return	a newly added PolyLine.
	 */
	public Vector addPolyline() {
		Vector polyline = new Vector();
		polylines.add(polyline);
		return polyline;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createComponent(Point2D clickedPoint, IPDFActionHandler actionHandler) {
		return new ShapeComponent(this, clickedPoint, actionHandler);
	}

	/**
	 * Recalculates new shape of this ink annotation.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void revalidate() {
		// Bounds come first, since the path is drawn relative to the rectangle's corner.
		resetBounds();
		
		double rectX = rectangle.x;
		double rectY = rectangle.y;
		
		GeneralPath shape = new GeneralPath();
		for (int i = 0; i < polylines.size(); i++) {
			Vector line = (Vector) polylines.get(i);
			
			// Empty polylines are skipped, so no path segment starts from nothing.
			if( line.size() > 0 ) {
				Point2D pe = (Point2D) line.get(0);
				shape.moveTo((float)(pe.getX() - rectX), (float)(pe.getY() - rectY));
				for (int j = 1; j < line.size(); j++) {
					Point2D p = (Point2D) line.get(j);
					
					shape.lineTo((float)(p.getX() - rectX), (float)(p.getY() - rectY));
				}
			}
		}
		
		this.shape = shape;		
	}
		
	/**
	 * Shifts rectangle and polylines of this ink annotation. 
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void shiftRectangle(double dx, double dy) {
		// Points are moved as well as the rectangle so the relative shape stays the same without a
		// revalidate.
		super.shiftRectangle(dx, dy);
		for (int i = 0; i < polylines.size(); i++) {
			Vector v2 = (Vector) polylines.get(i);
			for (int j = 0; j < v2.size(); j++) {
				Point2D p = (Point2D) v2.get(j);
				p.setLocation(p.getX() + dx, p.getY() + dy);
			}		
		}
	}
}
