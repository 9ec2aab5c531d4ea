package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.content.GraphicsState;
import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;
import com.solvalio.pdfViewer.image.ImageDecoder;

import java.awt.geom.AffineTransform;

/**
 * Do of an image XObject, or an inline image: the image fills the unit square of user space, its
 * first row at the top.
 */
public class ImageOperation extends PageObject {
	private ImageDecoder image;
	private AffineTransform transform;

	public ImageOperation(ImageDecoder image, float pageHeight, GraphicsState state) {
		this.image = image;
		transform = new AffineTransform(1, 0, 0, -1, 0, pageHeight);
		// The transform is fixed when the operation is built. A later cm does not move the image.
		transform.concatenate(state.getTransform());
	}

	public void draw(Graphics2DAdapter g) {
		// Images that are not visible are skipped before any size is read.
		if (!image.isVisible()) {
			return;
		}
		// pixel (0,0) at user (0,1), pixel (w,h) at user (1,0)
		AffineTransform at = new AffineTransform(transform);
		at.translate(0, 1);
		at.scale(1.0 / image.getWidth(), -1.0 / image.getHeight());
		image.draw(g, at);
	}
}
