package com.solvalio.pdfProcess.fonts;

/**
 * The metrics of one standard font, in thousandths of the font size: the top and the (positive)
 * bottom of the font bounding box, the ascent, the (positive) descent, and the advance width of
 * each single-byte code 0 to 255.
 */
public class FontMetricTable {
	public int fontBBoxTop;
	public int fontBBoxBottom;
	public int ascent;
	public int descent;
	/**
	 * Indexed by the single-byte code, so it must hold all 256 entries.
	 */
	public int[] widths;
}
