package com.solvalio.pdfViewer.engine;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdfViewer.PDFViewerBean;

/**
 * What a page view is given to reach the viewer and the document its page belongs to.
 */
public class PageActionHandler {
	private PDFViewerBean viewer;
	private IPDFDocument document;

	/**
	 * Both values are kept as given; nothing here checks them for null.
	 */
	public PageActionHandler(PDFViewerBean viewer, IPDFDocument document) {
		this.viewer = viewer;
		this.document = document;
	}

	public PDFViewerBean getViewer() {
		return viewer;
	}

	public IPDFDocument getDocument() {
		return document;
	}
}
