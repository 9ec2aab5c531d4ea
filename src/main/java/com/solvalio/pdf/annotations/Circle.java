/*
 * Defines the circle annotation. Its shape is an ellipse inscribed in the annotation rectangle, in
 * coordinates local to that rectangle (origin at 0,0). Setting the rectangle rebuilds the shape,
 * so shape and bounds stay in step. The Swing component comes from ShapeComponent.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.sound.ShapeComponent;

import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Defines a circular annotation.
 *
 */
public class Circle extends ShapeAnnotation {

	/**
	 * Constructs a circle annotation.
	 * 
	 * @param subject subject of the annotation.
	 */
	public Circle(String subject) {
		super(subject);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSubtype() {
		return "Circle"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createComponent(Point2D clickedPoint, IPDFActionHandler actionHandler) {
		return new ShapeComponent(this, clickedPoint, actionHandler);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void revalidate() {
		// A 0 to 360 degree sweep closes a full ellipse, so a 40x20 rectangle gives an ellipse
		// spanning x 0..40 and y 0..20.
		shape = new Arc2D.Double(0, 0, rectangle.width, rectangle.height, 0, 360, Arc2D.CHORD);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRectangle(Rectangle2D rectangle) {
		super.setRectangle(rectangle);
		// Runs after the superclass copies the rectangle, so the new width and height are used.
		revalidate();
	}
}
