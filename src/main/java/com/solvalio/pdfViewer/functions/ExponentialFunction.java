/*
 * Evaluates an exponential function y = C0 + x^N·(C1 − C0). The constructor reads N, C0 and C1
 * from the function dictionary. evaluate clamps the inputs to the Domain inherited from
 * FunctionEvaluator, computes one output per entry, and clips to Range when one is present. Only
 * the first clamped input feeds the formula.
 */
package com.solvalio.pdfViewer.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PdfUtils;

public class ExponentialFunction extends FunctionEvaluator {
	private double[] c0Values;
	private double[] c1Values;
	private double exponent;
	
	private final static String c0Key = "C0";
	private final static String c1Key = "C1";
	private final static String exponentKey = "N";
	
	public ExponentialFunction(PdfDictionary functionData) throws PDFException {
		super(functionData);
		exponent = PdfUtils.toDouble(functionData.getObject(exponentKey));
		
		// C0 and C1 are optional; when absent the arrays stay null and evaluate falls back to
		// defaults.
		ArrayObject c0Arr = (ArrayObject)PdfObject.resolve(functionData.getObject(c0Key));
		if (c0Arr != null) {
			c0Values = new double[c0Arr.size()];
			for (int i = 0; i < c0Arr.size(); i++) {
				c0Values[i] = PdfUtils.toDouble(c0Arr.getElement(i));
			}
		}
		
		ArrayObject c1Arr = (ArrayObject)PdfObject.resolve(functionData.getObject(c1Key));
		if (c1Arr != null) {
			c1Values = new double[c1Arr.size()];
			for (int i = 0; i < c1Arr.size(); i++) {
				c1Values[i] = PdfUtils.toDouble(c1Arr.getElement(i));
			}
		}
	}
	
	public float[] evaluate (float[] x) throws PDFException {
		float[] clampedX = new float[x.length];
		for (int i = 0; i < x.length; i++) { //clip domain
			clampedX[i] = Math.min (Math.max(x[i], domain[i][0]), domain[i][1]);		
		}
		
		// The output count comes from the Range pairs first, then the C0 length, then the C1
		// length, else 1; missing C0/C1 entries default to 0 and 1.
		int resultCount = 1;
		if (range != null) {
			resultCount = range.length;
		} else if (c0Values != null) {
			resultCount = c0Values.length;
		} else if (c1Values != null) {
			resultCount = c1Values.length;
		}
		
		float[] result = new float[resultCount];
		for (int i = 0; i < result.length; i++) {
			double c0 = 0;
			if ((c0Values != null) && (c0Values.length > i)) {
				c0 = c0Values[i];
			}
			double c1 = 1;
			if ((c1Values != null) && c1Values.length > i) {
				c1 = c1Values[i];
			}
			
			// Example: C0=[0], C1=[1], N=2, x=0.5 gives 0 + 0.25·(1 − 0) = 0.25.
			result [i] = (float)(c0 + Math.pow(clampedX[0], exponent) * (c1 - c0));
		}
		if (range != null){
			for (int i = 0; i < range.length; i++) {
				result[i] = Math.min (Math.max(result[i], range[i][0]), range[i][1]); //clip at range	
			}
			return result;
		} else {
			return result;
		}
	}
	
}
