package com.solvalio.pdfProcess.export;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.RealObject;

/**
 * An ExtGState dictionary holding fill and stroke alphas.
 */
public class PageSize extends PdfDictionary {
	private static final String strokeAlphaKey = "CA";
	private static final String fillAlphaKey = "ca";

	/**
	 * Construct a new PageSize using the provided fill and stroke alphas
	 *
	 * @param fillAlpha The fill alpha
	 * @param strokeAlpha The stroke alpha
	 */
	public PageSize(double fillAlpha, double strokeAlpha) {
		put(fillAlphaKey, new RealObject(fillAlpha));
		put(strokeAlphaKey, new RealObject(strokeAlpha));
		put("Type", new PdfName("ExtGState"));
	}

	/**
	 * @return The fill alpha value for this PageSize
	 */
	public double getFillAlpha() {
		RealObject ret = (RealObject)get(fillAlphaKey);
		// An absent entry reads as fully opaque, 1.0.
		return ret == null ? 1.0 : ret.getValue();
	}

	/**
	 * @return The stroke alpha value for this PageSize
	 */
	public double getStrokeAlpha() {
		RealObject ret = (RealObject)get(strokeAlphaKey);
		return ret == null ? 1.0 : ret.getValue();
	}
}
