/*
 * Base for PDF function evaluators. The constructor reads Domain and the optional Range as arrays
 * of min/max pairs. Subclasses use these pairs in evaluate to clamp their inputs and outputs.
 */
package com.solvalio.pdfViewer.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PdfUtils;

public abstract class FunctionEvaluator {
	protected float[][] domain;
	protected float[][] range;
	
	private final static String domainKey = "Domain";
	private final static String rangeKey = "Range";
	
	
	public FunctionEvaluator (PdfDictionary functionDict) throws PDFException{
		// Pairs are read two at a time, so Domain [0 1 0 2] becomes {{0,1},{0,2}}; Domain is cast
		// directly, while Range goes through PdfObject.resolve.
		ArrayObject domViewer = (ArrayObject)functionDict.getObject(domainKey);
		domain = new float[domViewer.size()/2][2];
		for (int i = 0; i < domViewer.size(); i+=2) {
			domain[i/2][0] = PdfUtils.toFloat(domViewer.getElement(i));
			domain[i/2][1] = PdfUtils.toFloat(domViewer.getElement(i+1));
		}
		
		ArrayObject rangeViewer = (ArrayObject)PdfObject.resolve(functionDict.getObject(rangeKey));
		// range is null when the dictionary has no Range entry.
		range = parsePairs (rangeViewer);
	}
	
	
	protected float[][] parsePairs (ArrayObject arr) { //used for encode/decode/range.  Converts an array of floats into min/max pairs, or null if there is no array.
		if (arr != null) {
			float[][] pairs = new float[arr.size()/2][2];
			for(int i = 0; i < arr.size(); i+=2) {
				pairs[i/2][0] = PdfUtils.toFloat(arr.getElement(i));
				pairs[i/2][1] = PdfUtils.toFloat(arr.getElement(i+1));			
			}
			return pairs;
		} else {
			return null;
		}
	}
	
	/**
	 * Takes input values and returns output values; each implementation decides how many outputs
	 * it returns and whether it clamps them.
	 */
	public abstract float[] evaluate(float[] x) throws PDFException; 
	
	protected void clip(float[] x, float[][] r) { //clamps each value of x to the matching pair in r.
		for (int i = 0; i < x.length; i++) {
			x[i] = Math.max(x[i], r[i][0]);
			x[i] = Math.min(x[i], r[i][1]);
		}
	}
}
