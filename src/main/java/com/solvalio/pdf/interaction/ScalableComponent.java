package com.solvalio.pdf.interaction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Component whose size and children's locations follow pageBounds mapped through a
 * rotate-then-scale transform.
 */
public abstract class ScalableComponent extends JComponent {
	protected double scale = 1, rotation = 0;

	private AffineTransform transform = new AffineTransform();

	/**
	 * The page bounds is a rectangle representing the location of this component before
	 * this component's own scale and rotation are applied.
	 */
	private Rectangle2D pageBounds;

	
	/**
	 * With capping on, the scale is clamped to at most 1; with capping off, any value is kept.
	 */
	public void setScale(double scale) {
		if (isScaleCapped() && scale > 1)
			scale = 1;
		
		this.scale = scale;
		updateTransform();
		layoutChildren();
		updateSize();
	}
	
	private void layoutChildren() {
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			
			if (c instanceof ScalableComponent)
				updateChild((ScalableComponent) c);
		}
	}
	
	/**
	 * Children take this component's scale and rotation, and their location is their page bounds
	 * mapped through this transform.
	 */
	private void updateChild(ScalableComponent comp) {
		comp.setScale(scale);
		comp.setRotation(rotation);
		
		//update the bounds
		Shape actualBounds = transform.createTransformedShape(comp.getPageBounds());
		Rectangle r = actualBounds.getBounds();
		
		comp.setLocation(r.x, r.y);
	}
	
	/**
	 * The child is positioned before it is added, so the repaint uses its final bounds.
	 */
	public void addChild(ScalableComponent comp, int pos) {
		updateChild(comp);
		add(comp, pos);
		
		repaint(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
	}
	
	protected Rectangle2D getPageBounds() {
		//clone to avoid modification of our Rect by users
		return (Rectangle2D) pageBounds.clone();
	}
	
	protected void setPageBounds(Rectangle2D pageBounds) {
		this.pageBounds = new Rectangle2D.Double();
		this.pageBounds.setRect(pageBounds);
	}
	
	/**
	 * Sets the bounds of the component and updates the page bounds, mapping them
	 * through the parent's inverse transform when the parent is a ScalableComponent
	 * with a non-identity transform.
	 */
	public void applyBounds(Rectangle newBounds) {
		setBounds(newBounds);
		
		AffineTransform parentInverse = null;
		if (getParent() != null && getParent() instanceof ScalableComponent) {
			ScalableComponent parent = (ScalableComponent) getParent();
			parentInverse = parent.getInverseTransform();
			
			// An identity inverse is treated as no transform, so the bounds are copied without
			// conversion.
			if (parentInverse.isIdentity()) {
				parentInverse = null;
			}
		}
		
		if (parentInverse == null) {
			//we can apply the bounds directly
			pageBounds.setRect(newBounds);
			
		} else {
			//apply the bounds in the coordinate space of our parent
			Shape transformedBounds = parentInverse.createTransformedShape(newBounds);
			Rectangle2D unRotractedBounds = transformedBounds.getBounds2D();
			pageBounds.setFrame(unRotractedBounds);
			
			//update transform
			updateTransform();
		}
	}
	
	protected void translatePageBounds(int x, int y) {
		AffineTransform parentInverse = null;
		if (getParent() != null && getParent() instanceof ScalableComponent) {
			ScalableComponent parent = (ScalableComponent) getParent();
			parentInverse = parent.getInverseTransform();
			
			if (parentInverse.isIdentity()) {
				parentInverse = null;
			}
		}
		
		if (parentInverse == null) {
			//we can apply the bounds directly
			pageBounds.setRect(pageBounds.getX() + x, pageBounds.getY() + y, pageBounds.getWidth(), pageBounds.getHeight());
			
		} else {
			//apply the bounds in the coordinate space of our parent
			Point2D.Double delta = new Point2D.Double(x, y);
			// deltaTransform ignores translation, so only the move's direction and length are
			// mapped into the parent's space.
			Point2D unrotatedDelta = parentInverse.deltaTransform(delta, null);
			
			pageBounds.setRect(pageBounds.getX() + unrotatedDelta.getX(), pageBounds.getY() + unrotatedDelta.getY(), pageBounds.getWidth(), pageBounds.getHeight());
		}
	}
	
	/**
	 * Returns the inverse of this component's transform, or the identity transform
	 * if it cannot be inverted.
	 */
	public AffineTransform getInverseTransform() {
		// A non-invertible transform, for example at scale 0, falls back to identity.
		AffineTransform at;
		
		try {
			at = transform.createInverse();
		} catch (NoninvertibleTransformException ex) {
			at = new AffineTransform();
		}
		
		return at;
	}

	/**
	 * Size is the bounding box of the transformed page bounds plus insets. Example: 100x200
	 * rotated 90 degrees gives 200x100 before insets.
	 */
	private void updateSize() {
		Rectangle2D r = pageBounds;

		Insets insets = getInsets();
		int insetWidth = insets.left + insets.right;
		int insetHeight = insets.top + insets.bottom;

		Shape actualBounds = transform.createTransformedShape(r);
		r = actualBounds.getBounds();

		Dimension d = new Dimension((int) r.getWidth() + insetWidth, (int) r.getHeight() + insetHeight);

		setPreferredSize(d);
		setSize(d);
	}
	
	public void setRotation(double rotation) {
		if (isRotationAllowed()) {
			this.rotation = rotation;
			updateTransform();
			layoutChildren();
			updateSize();
		}
	}
	
	public double getRotation() {
		return rotation;
	}
	
	public double getScale() {
		return scale;
	}

	protected boolean isScaleCapped() {
		return false;
	}
	
	protected boolean isRotationAllowed() {
		return true;
	}
	
	public AffineTransform getTransform() {
		return transform;
	}
	
	private void updateTransform() {
		// Rotation is applied after scaling, since AffineTransform concatenates scale on the
		// right.
		transform = AffineTransform.getRotateInstance(rotation);
		transform.scale(scale, scale);
		
		//if we have rotated, the component still must be drawn respecting the borders of its children, 
		//a rotate will mess this up, so translate if too far to the left or too far to the top
		Point2D.Double translateLimit = new Point2D.Double(pageBounds.getWidth(), pageBounds.getHeight());
		// Rotating the far corner shows which axes would go negative. Example: at 90 degrees the
		// corner (w,h) maps to (h,-w), so the content is shifted back by its height.
		AffineTransform rtl = AffineTransform.getRotateInstance(-rotation);
		rtl.transform(translateLimit, translateLimit);
		
		
		if (translateLimit.getX() < 0) {
			transform.translate(-pageBounds.getWidth(), 0);
		}
		
		if (translateLimit.getY() < 0) {
			transform.translate(0, -pageBounds.getHeight());
		}
	}
}
