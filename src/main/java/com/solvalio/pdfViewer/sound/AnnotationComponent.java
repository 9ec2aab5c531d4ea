package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.interaction.ScalableComponent;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The Swing view of an annotation on a page. It covers the annotation rectangle, scales and
 * rotates with the page component it is added to, and paints the annotation on screen (the page
 * view paints only the page content). A click is handed to onClick.
 */
public class AnnotationComponent extends ScalableComponent implements MouseListener, FocusListener {
	protected Annotation annotation;
	protected IPDFActionHandler actionHandler;

	/**
	 * The display origin of the page; the annotation rectangle is in page space, so the view sits
	 * at the rectangle less this offset.
	 */
	private Point2D pageOffset;

	public AnnotationComponent(Annotation annotation, Point2D pageOffset, IPDFActionHandler actionHandler) {
		this.annotation = annotation;
		this.pageOffset = pageOffset;
		this.actionHandler = actionHandler;

		// Bounds are set before the scale, the same order refresh keeps.
		updatePageBounds();
		setScale(1);
	}

	private void updatePageBounds() {
		Rectangle2D r = annotation.getRectangle();
		// A rectangle at 100, 200 with an offset of 0, 50 gives page bounds at 100, 150, with
		// width and height unchanged.
		setPageBounds(new Rectangle2D.Double(r.getX() - pageOffset.getX(), r.getY() - pageOffset.getY(), r.getWidth(),
				r.getHeight()));
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * Takes up a changed annotation: its rectangle gives the new bounds, and it is painted again.
	 */
	public void refresh() {
		updatePageBounds();
		// The location can only be worked out through a ScalableComponent parent's transform;
		// otherwise the old location stays.
		if (getParent() instanceof ScalableComponent) {
			Rectangle r = ((ScalableComponent) getParent()).getTransform().createTransformedShape(getPageBounds()).getBounds();
			setLocation(r.x, r.y);
		}
		// Applies the current scale again, now to the new bounds.
		setScale(getScale());
		repaint();
	}

	/**
	 * Paints the annotation in its own space, at the scale and rotation of the page, stretched to
	 * the whole pixels of the view, and with strokes not moved onto the pixel grid: a border along
	 * the right and bottom edges then stays inside the view (and an appearance's box) at any scale.
	 */
	protected void paintComponent(Graphics g) {
		// A copy, so the scale, transform and hint do not reach the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		Rectangle2D r = getTransform().createTransformedShape(getPageBounds()).getBounds2D();
		// The transformed bounds are fractional, but the view's size is whole pixels; this
		// stretches one onto the other.
		g2.scale(getWidth() / r.getWidth(), getHeight() / r.getHeight());
		// The scale comes first so that it acts on device pixels, after the page transform.
		g2.transform(getTransform());
		g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		annotation.paint(g2, false);
		g2.dispose();
	}

	/**
	 * Called on a mouse click, with the point in this component's coordinates.
	 */
	public void onClick(int x, int y) {
	}

	/**
	 * Reached only when the component is registered as its own mouse listener, as SignatureView
	 * does.
	 */
	public void mouseClicked(MouseEvent e) {
		onClick(e.getX(), e.getY());
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}
}
