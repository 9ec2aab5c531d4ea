/*
 * Sends both mouse presses and releases into the bean's handleMouseDrag, the same method that drag
 * events reach, so one handler sees a gesture's start and end.
 */
package com.solvalio.pdfViewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class BeanPressReleaseListener extends MouseAdapter {
	
	final PDFViewerBean bean;

	BeanPressReleaseListener(PDFViewerBean bean) {
		this.bean = bean;
	}
	public void mousePressed(MouseEvent me) {
		bean.handleMouseDrag(me);
	}

	public void mouseReleased(MouseEvent me) {
		bean.handleMouseDrag(me);
	}

}
