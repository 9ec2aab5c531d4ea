/*
 * Lets the user drag a dashed rectangle over a page on an InteractionPanel overlay, then hands the
 * finished area to the subclass through applyToPage in unrotated, unscaled page coordinates.
 * install makes the tool the overlay's handler. mousePressed records the anchor and the page,
 * mouseDragged moves the end point and repaints, paint draws the outline, and mouseReleased
 * converts the area and clears the drag. startPoint, endPoint and pageIndex are the state shared
 * across these calls, and Escape detaches the tool.
 */
package com.solvalio.pdf.interaction;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;

public abstract class AreaSelectionTool implements DrawingTool {
	protected PDFViewerBean viewer;

	protected InteractionPanel overlay;

	protected Point startPoint, endPoint;

	/**
	 * -1 means no page is known for the current drag, and mouseReleased then drops the selection.
	 */
	protected int pageIndex = -1;
	
	protected static BasicStroke dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] {5.0f}, 0.0f);
	
	public void install(PDFViewerBean viewer, InteractionPanel overlay) {
		this.overlay = overlay;
		this.viewer = viewer;
		overlay.setCursor(InteractionPanel.crosshairCursor);
		overlay.setHandler(this);
		overlay.setVisible(true);
		// Focus is taken so that keyPressed receives Escape.
		overlay.grabFocus();
	}

	public void deactivate() {
		overlay.setVisible(false);
		overlay.setHandler(null);
	}

	public void mouseDragged(MouseEvent me) {
		if (startPoint == null)
			return;
		
		if (pageIndex == -1)
			pageIndex = viewer.getPageByLocation(me.getX(), me.getY());
		
		int tempX = endPoint.x;
		int tempY = endPoint.y;

		endPoint.x = me.getX();
		endPoint.y = me.getY();

		// The repaint covers the start point and both the old and new end points, so the outline
		// drawn at the old size is erased while the new one is drawn. For example, start (10,10),
		// old end (50,40) and new end (30,60) repaint 41 by 51 pixels from (10,10), where the +1
		// covers the right and bottom edges that drawRect paints.
		int minX = Math.min(Math.min(startPoint.x, endPoint.x), tempX);
		int minY = Math.min(Math.min(startPoint.y, endPoint.y), tempY);
		int maxX = Math.max(Math.max(startPoint.x, endPoint.x), tempX);
		int maxY = Math.max(Math.max(startPoint.y, endPoint.y), tempY);
		
		overlay.paintImmediately(minX, minY, maxX - minX + 1, maxY - minY + 1);
	}

	public void mousePressed(MouseEvent me) {
		if (me.isPopupTrigger())
			return;

		if (me.getButton() != MouseEvent.BUTTON1)
			return;
	
		// Each drag takes the page under the press, or else the page of its first drag event.
		pageIndex = viewer.getPageByLocation(me.getX(), me.getY());
		endPoint = new Point(me.getPoint());
		startPoint = new Point(endPoint.x, Math.max(endPoint.y - 8, 0));
	}

	public void paint(Graphics2D g2) {
		if (startPoint != null && endPoint != null) {
			// XOR against white keeps the outline visible over any page content, and setPaintMode
			// then restores normal drawing.
			g2.setXORMode(Color.white);
			g2.setStroke(dashedStroke);
			g2.drawRect(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y), Math.abs(endPoint.x - startPoint.x), Math.abs(endPoint.y - startPoint.y));
	        g2.setPaintMode();
		}
	}

	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
			deactivate();
	}
	
	public void mouseMoved(MouseEvent me) {
	}

	public void mouseClicked(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
		if (me.isPopupTrigger())
			return;

		if (me.getButton() != MouseEvent.BUTTON1)
			return;

		// Without a page, the outline is erased by repainting its bounds grown by a pixel, and the
		// drag is cleared.
		if (pageIndex == -1 || endPoint == null || startPoint == null) {
			if (endPoint != null && startPoint != null) {
				Rectangle r = new Rectangle(endPoint);
				r.add(startPoint);
				r.grow(1, 1);
				overlay.repaint(r);
				startPoint = null;
				endPoint = null;
			}
			return;
		}

		try {
			IPDFPage page = viewer.getDocument().getIPage(pageIndex);

			ScalableComponent comp = (ScalableComponent) viewer.getPageView(pageIndex + 1);

			Rectangle2D.Double selectionRect = new Rectangle2D.Double(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y), Math.abs(endPoint.x - startPoint.x), Math.abs(endPoint.y - startPoint.y));
			// Subtracting the page view's location gives coordinates relative to that view. Its
			// inverse transform then removes scale and rotation, and the bounding box of the
			// transformed shape is the axis-aligned area passed to applyToPage.
			selectionRect.x -= comp.getX();
			selectionRect.y -= comp.getY();

			
			//translate to unrotated page coords.
			Rectangle2D.Double unrotatedRect = new Rectangle2D.Double();
			AffineTransform scaleTransform = comp.getInverseTransform();
			Shape tempRect = scaleTransform.createTransformedShape(selectionRect);
			unrotatedRect.setFrame(tempRect.getBounds2D());
			
			Rectangle buttonBounds = applyToPage(page, comp, unrotatedRect);
			
			// The points are cleared before the repaint so that paint draws no outline, which
			// erases the rectangle.
			startPoint = null;
			endPoint = null;

			Rectangle r = selectionRect.getBounds();
			r.grow(1, 1);
			r.x += comp.getX();
			r.y += comp.getY();
			
			
			// The repaint also covers any area applyToPage reports.
			if (buttonBounds != null) {
				r = r.union(buttonBounds);
			}
			
			overlay.paintImmediately(r);

		} catch (PDFException pex) {
			JOptionPane.showMessageDialog(viewer, pex.getMessage());
		}

	}

	protected abstract Rectangle applyToPage(IPDFPage page, ScalableComponent comp, Rectangle2D r) throws PDFException;


}
