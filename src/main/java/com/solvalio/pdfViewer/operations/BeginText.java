package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * BT that a form field writes into its appearance; drawing does nothing.
 */
public class BeginText extends PageObject {
	/**
	 * Nothing is changed on g.
	 */
	public void draw(Graphics2DAdapter g) {
	}
}
