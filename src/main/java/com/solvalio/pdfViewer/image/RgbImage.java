/*
 * Decodes a DeviceRGB image through the shared colour-space image code, with the colour space
 * fixed to the RGB singleton.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdfViewer.colorspace.RGBColorSpace;

/**
 * An image in DeviceRGB.
 */
public class RgbImage extends ColorSpaceImage {

	public RgbImage(StreamObject stream, SoftMask softMask) throws PDFException {
		super(stream, RGBColorSpace.getInstance(), softMask);
	}
}
