package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * Q: restores what the matching q saved.
 */
public class RestoreStateOperation extends PageObject {
	public void draw(Graphics2DAdapter g) {
		// This must pair with a SaveStateOperation drawn earlier.
		g.restoreState();
	}
}
