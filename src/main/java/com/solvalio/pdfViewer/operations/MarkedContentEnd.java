package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * EMC: the end of a marked-content sequence.
 */
public class MarkedContentEnd extends PageObject {
	public void draw(Graphics2DAdapter g) {
	}
}
