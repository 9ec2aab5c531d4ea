package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * q: saves the colours, alpha, stroke and clip of the renderer.
 */
public class SaveStateOperation extends PageObject {
	public void draw(Graphics2DAdapter g) {
		// The transform is not saved; operations that change it set it back themselves.
		g.saveState();
	}
}
