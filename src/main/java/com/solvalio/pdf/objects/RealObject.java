/*
 * Holds a PDF real number as a double and writes it in fixed-point decimal form.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Defines a Real object, stored as a double.
 */

public class RealObject extends PdfObject {
	private double value;
    /**
     * Locale.US keeps the dot separator whatever the default locale. The pattern writes at least
     * one and at most eight fraction digits, so 5 becomes 5.0 and 1/3 becomes 0.33333333.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.0#######", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$
	
	public RealObject(double newValue) {
		value = newValue;
	}
	
	public double getValue() {
		return value;
	}
	
	@Override
	public Object toJavaObject() {
		return new Double(value);
	}
	
	@Override
	public void writeTo(PdfCrossRefWriter relocator, int iFileIdx, int iObjNbr) throws IOException {
        String text;
        // DecimalFormat is not thread-safe and this one instance is shared by every RealObject, so
        // formatting is serialized on it.
        synchronized (decimalFormat) {
            text = decimalFormat.format(value);
        }
        relocator.getOutput().writeString(text);
	}
}
