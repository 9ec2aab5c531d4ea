package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

/**
 * ET of a text object shown in a clipping render mode: the glyphs become the clip.
 */
public class TextClipEndOperation extends PageObject {
	public void draw(Graphics2DAdapter g) {
		// This ends the clip that each clipping string began in TextShowOperation.
		g.endTextClip();
	}
}
