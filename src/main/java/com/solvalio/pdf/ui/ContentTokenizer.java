package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;

/**
 * Reads the objects and operators of content (such as a default appearance string) one by one.
 */
public class ContentTokenizer extends BaseParser {
	/**
	 * The next object or operator; an EndMarker at the end of the input.
	 */
	public PdfObject nextObject(PeekInputStream is) throws PDFException {
		// Keywords come back one at a time, with no operand stack as in parseInto.
		return parseObject(is);
	}
}
