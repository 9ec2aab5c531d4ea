/*
 * Public-field holder for a glyph's width, bitmap, height, bearing and points.
 */
package com.solvalio.pdfViewer.charstring;

public class GlyphMetrics {
	public int advanceWidth;
	public byte[] bitmap;
	public int bitmapSize;
	public int height;
	public int bearing;
	public short[] points;
}
