package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.content.AppearanceRenderer;
import com.solvalio.pdfViewer.content.LayerVisibility;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.awt.geom.AffineTransform;

/**
 * Do of a form XObject: draws the form under the transform current at the Do.
 */
public class FormOperation extends PageObject {
	private AppearanceRenderer form;
	private AffineTransform transform;
	private LayerVisibility group;

	public FormOperation(AppearanceRenderer form, AffineTransform transform, float pageHeight) {
		this.form = form;
		// page space (y down) of the user space at the Do
		this.transform = new AffineTransform(1, 0, 0, -1, 0, pageHeight);
		// The flip is applied after the form's transform. A point at user y ends up at pageHeight
		// − y in page space.
		this.transform.concatenate(transform);
	}

	/**
	 * The optional content the form belongs to: it is drawn only while that content is visible.
	 */
	public void setGroup(LayerVisibility group) {
		this.group = group;
	}

	public void draw(Graphics2DAdapter g) {
		// A hidden group skips the whole form, including the saves and restores inside it.
		if (group != null && !group.isVisible()) {
			return;
		}
		// The saved state holds colours, alpha, stroke and clip but not the transform, so the
		// transform is kept and set back here. It is set back before restoreState.
		AffineTransform old = g.graphics.getTransform();
		g.saveState();
		g.graphics.transform(transform);
		form.paintForm(g);
		g.graphics.setTransform(old);
		g.restoreState();
	}
}
