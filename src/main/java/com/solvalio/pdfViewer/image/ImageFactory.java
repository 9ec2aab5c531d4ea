/*
 * Turns an image stream into a matching ImageDecoder. The result is a stencil mask, a decoder
 * chosen by compression filter, or one chosen by the resolved color space. getOrCreate remembers
 * results in a WeakHashMap keyed by the stream object. create first copies short dictionary keys
 * to their full names and builds without caching. A Throwable while building is recorded and
 * replaced by a placeholder of the stream's stated size, so callers get a decoder instead of an
 * exception, unless reading that size also fails.
 */
package com.solvalio.pdfViewer.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.colorspace.CMYKColorSpace;
import com.solvalio.pdfViewer.colorspace.GrayColorSpace;
import com.solvalio.pdfViewer.colorspace.IndexedColorSpace;
import com.solvalio.pdfViewer.colorspace.RGBColorSpace;
import com.solvalio.pdfViewer.colorspace.ColorSpace;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.content.LayerVisibility;
import com.solvalio.pdfViewer.content.PageResources;

import java.util.WeakHashMap;

public class ImageFactory {
	/**
	 * Keys we will be using to extract image information and..in some cases...
	 * reuse existing code.
	 */
	private static final String IMAGE_MASK = "imagemask";
	private static final String DECODE = "decode";
	private static final String DECODE_PARMS_SHORT = "DP";
	private static final String DECODE_PARMS = "DecodeParms";

	/**
	 * Entries can vanish once a stream object is no longer strongly reachable elsewhere; lookups
	 * use the stream's equals and hashCode.
	 */
	private WeakHashMap cache = new WeakHashMap();

	private static final String COLOR_SPACE_KEY = "CS";
	private static final String BITS_PER_COMPONENT_KEY = "BPC";
	private static final String DECODE_KEY = "D";
	private static final String FILTER_KEY = "F";
	private static final String HEIGHT_KEY = "H";
	private static final String IMAGE_MASK_KEY = "IM";
	private static final String WIDTH_KEY = "W";

	public ImageDecoder getOrCreate(StreamObject pdfImage, PageResources res, AnnotationContext ctx) throws PDFException {
		ImageDecoder ret = (ImageDecoder) cache.get(pdfImage);
		if (ret != null) {
			return ret;
		}

		// A placeholder returned for a failed build is cached as well, so the same stream is not
		// retried.
		ret = buildImage(pdfImage, res, ctx);
		cache.put(pdfImage, ret);
		return ret;
	}

	public ImageDecoder create(StreamObject image, PageResources res, AnnotationContext ctx) throws PDFException {
		// Changes the caller's stream: each short key's value is copied under the full name,
		// overwriting any existing entry, and the short key is kept.
		renameKey(image, COLOR_SPACE_KEY, "ColorSpace");
		renameKey(image, BITS_PER_COMPONENT_KEY, "BitsPerComponent");
		renameKey(image, DECODE_KEY, DECODE);
		renameKey(image, FILTER_KEY, "Filter");
		renameKey(image, HEIGHT_KEY, "Height");
		renameKey(image, IMAGE_MASK_KEY, IMAGE_MASK);
		renameKey(image, WIDTH_KEY, "Width");
		renameKey(image, DECODE_PARMS_SHORT, DECODE_PARMS);

		return buildImage(image, res, ctx);
	}

	private void renameKey(StreamObject pdfImage, String key, String newKey) {
		if (pdfImage.get(key) != null) {
			pdfImage.put(newKey, pdfImage.get(key));
		}
	}

	private ImageDecoder buildImage(StreamObject pdfImage, PageResources res, AnnotationContext ctx) throws PDFException {
		try {
			// OK, image mask...
			if (pdfImage.get(IMAGE_MASK) != null && PdfUtils.toBoolean(pdfImage.get(IMAGE_MASK))) {
				return new StencilMaskImage(pdfImage);
			}

			PdfObject cs = PdfObject.resolve(pdfImage.get("ColorSpace"));
			ColorSpace space = ctx.getColorSpaceFactory().getColorSpace(cs, res, ctx);

			SoftMask softMask = null;
			// When both entries exist, mask wins over smask; the boolean tells SoftMask which one
			// it was built from.
			if (pdfImage.get("mask") != null) {
				softMask = new SoftMask(pdfImage, false);
			} else if (pdfImage.get("smask") != null) {
				softMask = new SoftMask(pdfImage, true);
			}

			LayerVisibility group = null;
			// A non-dictionary OC value throws ClassCastException here, which the Throwable
			// handler turns into a placeholder.
			PdfDictionary ocg = (PdfDictionary) PdfObject.resolve(pdfImage.get("OC"));
			if (ocg != null) {
				group = new LayerVisibility(ocg, ctx);
			}

			// Filters are tested before color spaces, so a JPEG stream in gray or CMYK still goes
			// to DctImage. Only the DCT branch and the color-space branches receive the soft mask;
			// the JPX and JBIG2 branches do not.
			if (pdfImage.hasFilter("DCTDecode") || pdfImage.hasFilter("DCT")) {
				DctImage image = new DctImage(pdfImage, space, softMask);
				image.setGroup(group);
				return image;
			} else if (pdfImage.hasFilter("JPXDecode")) {
				JpxImage image = new JpxImage(pdfImage, space);
				image.setGroup(group);
				return image;
			} else if (pdfImage.hasFilter("JBIG2Decode")) {
				Jbig2Image image = new Jbig2Image(pdfImage, space);
				image.setGroup(group);
				return image;
			} else if (space instanceof RGBColorSpace) {
				RgbImage image = new RgbImage(pdfImage, softMask);
				image.setGroup(group);
				return image;
			} else if (space instanceof GrayColorSpace) {
				GrayImage image = new GrayImage(pdfImage, softMask);
				image.setGroup(group);
				return image;
			} else if (space instanceof CMYKColorSpace) {
				// CMYK and every unlisted color space both end in ColorSpaceImage.
				ColorSpaceImage image = new ColorSpaceImage(pdfImage, space, softMask);
				image.setGroup(group);
				return image;
			} else if (space instanceof IndexedColorSpace) {
				IndexedImage image = new IndexedImage(pdfImage, space, softMask);
				image.setGroup(group);
				return image;
			} else {
				ColorSpaceImage image = new ColorSpaceImage(pdfImage, space, softMask);
				image.setGroup(group);
				return image;
			}
		} catch (Throwable t) {
			// Throwable also covers Errors such as OutOfMemoryError, so these produce a
			// placeholder too.
			PDFErrorHandling.addError(t, "Error creating image: ");

			PlaceholderImage placeholder = new PlaceholderImage(PdfUtils.toInt(pdfImage.get("Width")),
					PdfUtils.toInt(pdfImage.get("Height")));

			return new StaticImage(placeholder.toImage());
		}
	}
}
