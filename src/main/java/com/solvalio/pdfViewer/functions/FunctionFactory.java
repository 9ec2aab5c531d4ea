/*
 * Builds function evaluators from PDF objects, choosing the subclass by the FunctionType number
 * (0, 2, 3 or 4) and throwing PDFException for any other type. getFunction resolves the object and
 * looks up the resulting dictionary in a per-factory cache, creating an evaluator on a miss.
 * Stitching functions receive this factory, so their sub-functions share the same cache.
 */
package com.solvalio.pdfViewer.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;

import java.util.Hashtable;

public class FunctionFactory {
	
	private Hashtable cache;
	
	private final static String functionTypeKey = "FunctionType";	
	private final static int SAMPLED_TYPE = 0;
	private final static int EXPONENTIAL_TYPE = 2;
	private final static int STITCHING_TYPE = 3;
	private final static int POSTSCRIPT_TYPE = 4;


	
	public FunctionFactory() {
		cache = new Hashtable();	
	}
	
	public FunctionEvaluator getFunction(PdfObject functionObj) throws PDFException {
		PdfDictionary functionData = (PdfDictionary)PdfObject.resolve(functionObj);
		
		// The cache key is the resolved dictionary, so lookups depend on that object's
		// equals/hashCode; only functions reached through a PdfReference are stored.
		FunctionEvaluator function = (FunctionEvaluator)cache.get(functionData); 
		
		if (function == null) {
			function = createFunction(functionData);
			if (functionObj instanceof PdfReference) { //reference objects could be reused, so caching those.
				cache.put(functionData, function);
			}
		} 
		
		return function;
	}
	
	private FunctionEvaluator createFunction(PdfDictionary functionData) throws PDFException {
		int functType = PdfUtils.toInt(functionData.getObject(functionTypeKey)) ;
		
		if (functType == SAMPLED_TYPE) {
			// Types 0 and 4 read stream data, so the dictionary is cast to StreamObject.
			return new SampledFunction((StreamObject)functionData);
		} else if (functType == EXPONENTIAL_TYPE) {
			return new ExponentialFunction(functionData);
		} else if (functType == STITCHING_TYPE){ 
			return new StitchingFunction(functionData, this);
		} else if (functType == POSTSCRIPT_TYPE){ 
			return new PostScriptFunction((StreamObject)functionData);
		} 
		
		throw new PDFException ("Unable to handle functions of type " + functType);
	}
	
}
