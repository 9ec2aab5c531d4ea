/*
 * A rectangle annotation whose outline ShapeAnnotation draws from a shape rebuilt at the origin
 * with the rectangle's size.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class Square extends ShapeAnnotation {
	public Square(String comments) {
		super(comments);
	}
	
	public String getSubtype() {
		return "Square";
	}

	public JComponent createComponent(Point2D pointInPage, IPDFActionHandler controller) {
		return new com.solvalio.pdfViewer.sound.AnnotationView(this, pointInPage, controller);
	}
	
	public void revalidate() {
		shape = new Rectangle2D.Double(0, 0, rectangle.width, rectangle.height);
	}
	
	/**
	 * Rebuilds the shape immediately, so painting sees the new size without a separate revalidate
	 * call.
	 */
	public void setRectangle(Rectangle2D rectangle) {
		super.setRectangle(rectangle);
		revalidate();
	}
}
