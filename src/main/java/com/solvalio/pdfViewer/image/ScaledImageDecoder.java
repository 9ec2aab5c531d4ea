package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.errors.PDFErrorHandling;

import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;

/**
 * An image whose decoding can give a reduced size directly. The last image made is kept (softly)
 * and given again for the same size.
 */
public abstract class ScaledImageDecoder extends ImageDecoder {
	private SoftReference<BufferedImage> last;
	private int lastWidth;
	private int lastHeight;

	/**
	 * Decodes the image at the given size (smaller sizes may be reduced while decoding).
	 */
	protected abstract BufferedImage renderAt(int w, int h) throws PDFException;

	/**
	 * @return the image at the given size; one that cannot be decoded gives a placeholder, and
	 *         the error is recorded.
	 */
	public BufferedImage getScaledImage(int w, int h) {
		// The soft reference may be cleared when memory runs low. The image is then decoded again.
		BufferedImage image = last == null ? null : last.get();
		// Only the last size is kept, so alternating between two sizes decodes again each time.
		if (image != null && lastWidth == w && lastHeight == h) {
			return image;
		}

		try {
			image = renderAt(w, h);
		} catch (PDFException e) {
			PDFErrorHandling.addError(e, "Error decoding image: ");
			// The placeholder is cached like a real image. A failed decode is therefore not
			// retried, and its error not recorded again, for the same size while the reference
			// lasts.
			image = new PlaceholderImage(w, h).toImage();
		}

		last = new SoftReference<BufferedImage>(image);
		lastWidth = w;
		lastHeight = h;
		return image;
	}
}
