package com.solvalio.pdfViewer.image;

import java.awt.image.WritableRaster;

/**
 * Helpers for one-bit bitmaps.
 */
public class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * Reduces a one-bit raster to w by h gray pixels: each gives the average, over the source
	 * pixels it covers, of the palette byte for each bit (palette[0] for 0, palette[1] for 1).
	 * 
	 * @return w * h gray values, row by row.
	 */
	public static byte[] extractRegion(WritableRaster source, byte[] palette, int w, int h) {
		int sw = source.getWidth();
		int sh = source.getHeight();
		// A w or h of 0 gives an empty array.
		byte[] result = new byte[w * h];
		for (int ty = 0; ty < h; ty++) {
			int y0 = ty * sh / h;
			// Bounds come from integer division, and each target pixel covers at least one source
			// row and column, so enlarging repeats pixels. With sw 10 and w 3, the columns are
			// 0-3, 3-6 and 6-10.
			int y1 = Math.max(y0 + 1, (ty + 1) * sh / h);
			for (int tx = 0; tx < w; tx++) {
				int x0 = tx * sw / w;
				int x1 = Math.max(x0 + 1, (tx + 1) * sw / w);
				int sum = 0;
				for (int y = y0; y < y1; y++) {
					for (int x = x0; x < x1; x++) {
						// The sample (0 or 1) picks the palette byte, and & 0xFF reads it as 0 to
						// 255.
						sum += palette[source.getSample(x, y, 0)] & 0xFF;
					}
				}
				result[ty * w + tx] = (byte) (sum / ((y1 - y0) * (x1 - x0)));
			}
		}
		return result;
	}
}
