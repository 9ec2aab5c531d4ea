package com.solvalio.pdfViewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends press and release to the same handler as dragging, so the bean sees a complete drag
 * sequence.
 */
final class PDFViewerBeanClosure3 extends MouseAdapter {
	
	final PDFViewerBean bean;

	PDFViewerBeanClosure3(PDFViewerBean bean) {
		this.bean = bean;
	}
	/**
	 * Presumably starts the drag at the press point.
	 */
	public void mousePressed(MouseEvent me) {
		bean.handleMouseDrag(me);
	}

	public void mouseReleased(MouseEvent me) {
		bean.handleMouseDrag(me);
	}

}
