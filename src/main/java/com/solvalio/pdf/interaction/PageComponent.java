/*
 * Shows one PDF page as a ScalableComponent, adding each of the page's annotations, except file
 * attachments, as a child component. The constructor sets the unscaled page bounds, adds the
 * annotations and then applies the page's rotation. paint draws the border, then the page through
 * the component's transform, then the children. The remove and refresh methods pick children from
 * the current child list by type.
 */
package com.solvalio.pdf.interaction;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.FileAttachment;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.engine.PageActionHandler;
import com.solvalio.pdfViewer.sound.AnnotationComponent;
import com.solvalio.pdfViewer.sound.OverlayComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.border.LineBorder;

public class PageComponent extends ScalableComponent {
	protected IPDFPage page;

	/**
	 * Construct a new PageComponent
	 * 
	 * @param actionHandler
	 *            The object that is given an opportunity to handle link actions
	 * @param page
	 *            The page to display
	 */
	public PageComponent(IPDFActionHandler actionHandler, IPDFPage page, PageActionHandler repaintManager) {
		this.page = page;
		setBorder(new LineBorder(Color.black, 1));

		// Bounds start at the origin with the page's display size truncated to whole pixels.
		// ScalableComponent treats them as the untransformed size whenever scale or rotation
		// changes.
		Rectangle bounds = new Rectangle(0, 0, (int) this.page.getDisplayWidth(), (int) this.page.getDisplayHeight());
		setPageBounds(bounds);
		
		Vector annots = null;
		try {
			annots = page.getAnnotations();
			addAnnotations(annots, actionHandler, repaintManager);
		} catch (PDFException ex) {
		}

		// The page rotation is in degrees and is converted to the radians setRotation expects;
		// setRotation then rebuilds the transform, lays out scalable children and resizes this
		// component.
		setRotation(Math.toRadians(page.getPageRotation()));
	}

	public final void paint(Graphics g) {
		paintBorder(g);
		
		Graphics2D g2 = (Graphics2D) g;

		// The page draws into a graphics shrunk by one pixel on each side, so it stays inside the
		// border, with scale and rotation added. The children are painted on the original graphics
		// without that transform.
		g2 = (Graphics2D) g2.create(1, 1, getWidth() - 2, getHeight() - 2);
		g2.transform(getTransform());

		page.paintPage(g2);

		paintChildren(g);
	}
	
	public void removeAnnotationViews(){
		Component[] comps = this.getComponents();
		
		if (comps != null) {
			// Looping over the array from getComponents lets children be removed during the loop
			// without skipping any.
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				
				if (comp instanceof AnnotationComponent) {
					remove(comp);
				}
			}
		}
	}
	
	public void removeOtherComponents() {
		Component[] comps = getComponents();
		
		if (comps != null) {
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				
				if (!(comp instanceof AnnotationComponent) && !(comp instanceof OverlayComponent)) {
					remove(comp);
				}
			}
		}
	}

	public void refreshAnnotations() {
		Component[] comps = this.getComponents();
		
		if (comps != null) {
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				
				if (comp instanceof AnnotationComponent) {
					AnnotationComponent sac = (AnnotationComponent) comp;
					sac.refresh();
				}
			}
		}
	}

	public void addAnnotations(Vector annots, IPDFActionHandler action,	PageActionHandler repaintManager) {
		if (annots == null)
			return;

		Point2D.Double pageOffset = new Point2D.Double(page.getDisplayX(), page.getDisplayY());
		
		for (int i = 0; i < annots.size(); i++) {
			Annotation annotation = (Annotation) annots.get(i);
			
			if (annotation instanceof FileAttachment) {
				continue;
			}
			
			annotation.setComponent(annotation.createComponent(pageOffset, action));
			// Adding at index 0 puts each new annotation in front of those added before it in
			// Swing's paint order.
			add(annotation.getComponent(), 0);
		}
	}

	public IPDFPage getPage() {
		return page;
	}

}
