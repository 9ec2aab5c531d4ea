/*
 * Combines several one-input functions over adjacent sub-intervals of the domain. The constructor
 * gets each sub-function through the shared FunctionFactory and reads Bounds and Encode. evaluate
 * finds the interval that holds the first input and rescales the input from that interval onto the
 * matching Encode pair. It then returns whatever the chosen sub-function returns.
 */
package com.solvalio.pdfViewer.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.ui.PdfUtils;

import java.util.Vector;

public class StitchingFunction extends FunctionEvaluator {
	private Vector subFunctions;
	private double[] bounds;
	private double[] encode;
	
	private final static String functionsKey = "Functions";
	private final static String boundsKey = "Bounds";
	private final static String encodeKey = "Encode";
	
	public StitchingFunction(PdfDictionary functionData, FunctionFactory factory) throws PDFException {
		super(functionData);
		
		subFunctions = new Vector();
		ArrayObject subFuncts = (ArrayObject)PdfObject.resolve(functionData.getObject(functionsKey));
		for (int i = 0; i < subFuncts.size(); i++) {
			FunctionEvaluator function = factory.getFunction(subFuncts.getElement(i));
			subFunctions.add(function);
		}
		
		ArrayObject boundsArr = (ArrayObject)PdfObject.resolve(functionData.getObject(boundsKey));
		bounds = new double[boundsArr.size()];
		for (int i = 0; i < boundsArr.size(); i++) {
			bounds[i] = PdfUtils.toDouble(boundsArr.getElement(i));
		}
		
		ArrayObject encodeArr = (ArrayObject)PdfObject.resolve(functionData.getObject(encodeKey));
		encode = new double[encodeArr.size()];
		for (int i = 0; i < encodeArr.size(); i++) {
			encode[i] = PdfUtils.toDouble(encodeArr.getElement(i));
		}
	}
	
	public float[] evaluate(float[] x) throws PDFException {
		double min = domain[0][0];
		double max = domain[0][1];
		int selection = 0;
		// Stops at the first bound above x, so a value equal to a bound goes to the next interval,
		// and x above every bound selects the last function. For example, Domain [0 1] with Bounds
		// [0.5] and x=0.7 selects interval [0.5,1], which is selection 1.
		for (selection = 0; selection < bounds.length; selection++) {
			if (x[0] < bounds[selection]) {
				max = bounds[selection];
				break;
			} else {
				min = bounds[selection];
			}
		}
		
		// Normalizes x to 0..1 within the chosen interval, then interpolates between Encode
		// entries 2·selection and 2·selection+1; for example, 0.7 in [0.5,1] gives 0.4.
		double xS = (x[0] - min)/(max - min);
		xS = encode[2*selection] + xS*(encode[2*selection +1] - encode[2*selection]);
		float[] xS2 = new float[1];
		xS2[0] = (float)xS;
		
		float[] result = ((FunctionEvaluator)subFunctions.get(selection)).evaluate(xS2);
		
		return result;
	}
	
}
