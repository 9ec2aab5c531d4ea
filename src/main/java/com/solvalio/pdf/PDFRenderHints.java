package com.solvalio.pdf;

import java.awt.RenderingHints;

/**
 * Rendering settings shared by every page drawing.
 */
public class PDFRenderHints {
	/**
	 * A single static setting shared by every document in the process.
	 */
	private static boolean imageSmoothReduction = false;

	private PDFRenderHints() {
	}

	/**
	 * The hints set on the graphics before page content is drawn: antialiased shapes and text.
	 */
	public static RenderingHints getRenderingHints() {
		// A new object on each call, so a caller may change it without affecting other drawings.
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		return hints;
	}

	/**
	 * @return true when images drawn smaller than their own size are smoothed
	 */
	public static boolean isImageSmoothReduction() {
		return imageSmoothReduction;
	}

	public static void setImageSmoothReduction(boolean smooth) {
		imageSmoothReduction = smooth;
	}
}
