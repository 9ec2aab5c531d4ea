/*
 * Passes each component resize event straight to the bean's onResize; other component events fall
 * through to the adapter's empty defaults.
 */
package com.solvalio.pdfViewer;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class BeanResizeListener extends ComponentAdapter {
	
	final PDFViewerBean bean;

	BeanResizeListener(PDFViewerBean bean) {
		this.bean = bean;
	}
	public void componentResized(ComponentEvent evt) {
		bean.onResize(evt);
	}
}
