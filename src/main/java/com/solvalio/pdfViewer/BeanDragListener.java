/*
 * Forwards every mouse-drag event it receives to the viewer bean's handleMouseDrag and adds no
 * logic of its own.
 */
package com.solvalio.pdfViewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class BeanDragListener extends MouseMotionAdapter {
	
	final PDFViewerBean bean;

	BeanDragListener(PDFViewerBean bean) {
		this.bean = bean;
	}
	public void mouseDragged(MouseEvent evt) {
		bean.handleMouseDrag(evt);
	}
}
