/*
 * Wraps one fixed boolean value, given to Java as a Boolean and written to PDF output as the
 * keyword true or false.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;

/**
 * Impements a PDF boolean element, which is represented as a Java Boolean
 * object
 * 
 * 
 */

public class BooleanObject extends PdfObject {
    private boolean value;

    public BooleanObject(boolean newValue) {
        value = newValue;
    }

    public boolean getValue() {
        return value;
    }

    /**
     * Gives the same true or false text that writeTo writes.
     */
    public String toString() {
        return new Boolean(value).toString();
    }

    @Override
    public Object toJavaObject() {
        return new Boolean(value);
    }

    @Override
    public void writeTo(PdfCrossRefWriter relocator, int iFileIdx, int iObjNbr) throws IOException {
        if (value) {
            relocator.getOutput().writeString("true");
        } else {
            relocator.getOutput().writeString("false");
        }
    }

}
