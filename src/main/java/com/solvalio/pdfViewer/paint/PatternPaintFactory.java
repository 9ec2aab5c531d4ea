/*
 * Builds Java paints from PDF pattern dictionaries and caches one paint per dictionary object.
 * getPaint checks the cache first. On a miss, createPaint builds a TilingPattern for PatternType
 * 1, which must be a stream, or a ShadingPaint for PatternType 2, and throws PDFException for any
 * other type.
 */
package com.solvalio.pdfViewer.paint;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;

import java.awt.Paint;
import java.util.Hashtable;

public class PatternPaintFactory {
	/**
	 * Maps each pattern dictionary to the Paint built for it; it is kept for the factory's
	 * lifetime.
	 */
	private Hashtable cache = new Hashtable();
	
	protected static final String PATTERN_TYPE_KEY = "PatternType";
	protected static final String PAINT_TYPE_KEY = "PaintType";
	
	protected static final int PATTERN_TYPE_TILING = 1;
	protected static final int PATTERN_TYPE_SHADING = 2;
	
	// Tile fill type
	protected static final String TILING_TYPE_KEY = "TilingType";
	
	protected static final int CONSTANT_SPACING = 1;
	protected static final int NO_DISTORTION = 2;
	protected static final int FASTER_TILING = 2;
	
	protected static final String BBOX_KEY = "BBox";
	protected static final String X_STEP_KEY = "XStep";
	protected static final String Y_STEP_KEY = "YStep";
	
	protected static final String RESOURCES_KEY = "Resources";
	
	protected static final String MATRIX_KEY = "Matrix";
	/**
	 * Gets the paint for the pattern dictionary, caching it per dictionary.
	 */
	public Paint getPaint(PdfDictionary dict, AnnotationContext parentResources, float pageHeight) throws PDFException{
		// A cached paint is returned even when pageHeight or parentResources differ from the call
		// that first built it.
		Paint pattern = (Paint)cache.get(dict);
		
		if(pattern != null){
			return pattern;
		}
		
		pattern = createPaint(dict, parentResources, pageHeight);
		
		// Nothing is stored when createPaint throws, so a bad dictionary is parsed again on each
		// request.
		cache.put(dict, pattern);
		
		return pattern;
	}
	
	private Paint createPaint(PdfDictionary dict, AnnotationContext parentResources, float pageHeight) throws PDFException{
		int patternType = PdfUtils.toInt(dict.get(PATTERN_TYPE_KEY));
	
		if(patternType == PATTERN_TYPE_TILING){
			// A tiling pattern's drawing operators live in its stream content, which TilingPattern
			// interprets, so a plain dictionary is rejected.
			if(!(dict instanceof StreamObject)){
				throw new PDFException("Invalid pattern object.");
			}
			return new TilingPattern((StreamObject)dict, parentResources, pageHeight);
		} else if(patternType == PATTERN_TYPE_SHADING){
			return new ShadingPaint(dict, parentResources, pageHeight);
		}
		
		throw new PDFException("Unknown pattern type: " + patternType);
		
	}
}
