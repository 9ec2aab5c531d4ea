/*
 * Decodes a DeviceGray image through the shared colour-space image code, with the colour space
 * fixed to the gray singleton.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdfViewer.colorspace.GrayColorSpace;

/**
 * An image in DeviceGray.
 */
public class GrayImage extends ColorSpaceImage {

	public GrayImage(StreamObject stream, SoftMask softMask) throws PDFException {
		super(stream, GrayColorSpace.getInstance(), softMask);
	}
}
