/*
 * Pairs a glyph outline path with an integer width, both set once by the constructor.
 */
package com.solvalio.pdfViewer.charstring;

import java.awt.geom.GeneralPath;

public class GlyphOutline {
	private int width;
	private GeneralPath path;
	
	public GlyphOutline(GeneralPath path, int width) {
		this.path = path;
		this.width = width;
	}
	
	public GeneralPath getPath() {
		return path;
	}
	
	public int getWidth() {
		return width;
	}
}
