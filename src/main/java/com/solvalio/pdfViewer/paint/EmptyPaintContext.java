/*
 * Supplies fully transparent rasters of any requested size: each is a fresh ARGB image whose
 * pixels start at zero, read under the default RGB model, which carries alpha.
 */
package com.solvalio.pdfViewer.paint;

import java.awt.PaintContext;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;

/**
 * A {@link PaintContext} that supplies blank rasters.
 */
public class EmptyPaintContext implements PaintContext {

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {}

	/**
	 * {@inheritDoc}
	 */
	public ColorModel getColorModel() {
		return ColorModel.getRGBdefault();
	}

	/**
	 * {@inheritDoc}
	 */
	public Raster getRaster(int x, int y, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		return img.getRaster();
	}
}
