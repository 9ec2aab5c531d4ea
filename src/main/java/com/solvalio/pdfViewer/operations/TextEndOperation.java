package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * ET of a text object that adds nothing to the clip.
 */
public class TextEndOperation extends PageObject {
	/**
	 * Nothing is changed on g.
	 */
	public void draw(Graphics2DAdapter g) {
	}
}
