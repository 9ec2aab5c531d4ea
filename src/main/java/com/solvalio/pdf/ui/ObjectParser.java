/*
 * Overrides BaseParser's name and string factory methods so names become PdfName objects and
 * strings become PdfString objects built from an exact-length copy of the buffer.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.io.IOException;

public class ObjectParser extends BaseParser {

	@Override
	protected PdfObject createName(String value) throws PDFException {
		return new PdfName(value);
	}

	@Override
	protected PdfString createString(CharBuilder buffer) throws IOException {
		return new PdfString(buffer.toCharArray());
	}

}
