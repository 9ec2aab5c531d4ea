/*
 * Holds a PDF array as an ordered list of PdfObject elements and writes it as bracketed,
 * space-separated values. Resolution for writing, applying values and the security transformation
 * are each passed to every element in index order, so nested arrays and dictionaries are handled
 * recursively.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StandardSecurityHandler;
import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ArrayObject extends PdfObject {

    private Vector elements;

    public ArrayObject() {
        elements = new Vector();
    }

    public void addElement(PdfObject element) {
        elements.addElement(element);
    }

    public void insertElementAt(PdfObject element, int index) {
        elements.insertElementAt(element, index);
    }

    /**
     * Replaces an existing slot; an index at or past size throws, unlike setElementAt, which grows
     * the list.
     */
    public void setElement(PdfObject obj, int nIndex) {
        elements.set(nIndex, obj);
    }

    public int size() {
        return elements.size();
    }

    public PdfObject getElement(int index) {
        return (PdfObject) elements.elementAt(index);
    }

    /**
     * Grows the list with null slots when needed, so size 2 and index 4 gives size 5 with slots 2
     * and 3 null. Those nulls must be filled before writeTo, resolveElements, applyValues or
     * transformData, which call a method on every element.
     */
    public void setElementAt(int index, PdfObject element) {
        if (elements.size() <= index) {
            elements.setSize(index + 1);
        }
        elements.set(index, element);
    }

    public PdfObject removeElementAt(int index) {
        return (PdfObject) elements.remove(index);
    }

    /**
     * Returns the backing vector itself, so changes made through it change this array.
     */
    public Object toJavaObject() {
        return elements;
    }

    public void writeTo(PdfCrossRefWriter relocator, int iFileIdx, int iObjNbr) throws IOException, PDFException {

        relocator.getOutput().write('[');
        for (int oElem = 0; oElem < elements.size(); oElem++) {
            PdfObject element = (PdfObject) elements.get(oElem);

            if (oElem > 0) {
                // A newline replaces the space before elements 15, 31, 47 and so on, which keeps
                // long arrays on shorter lines.
                if ((oElem + 1) % 16 == 0) {
                    relocator.getOutput().write('\n');
                } else {
                    relocator.getOutput().write(' ');
                }
            }

            element.writeTo(relocator, iFileIdx, iObjNbr);
        }
        relocator.getOutput().write(']');
    }

    /**
     * A referenced object is registered with the writer only when its write id differs from the
     * writer's, so an object reached twice in one pass is registered once; direct elements
     * recurse.
     */
    public void resolveElements(PdfCrossRefWriter relocator) throws IOException, PDFException {
        for (int oElem = 0; oElem < elements.size(); oElem++) {
            PdfObject element = (PdfObject) elements.get(oElem);
            if (element instanceof PdfReference) {
                PdfReference ref = (PdfReference) element;
                PdfObject refObj = relocator.resolve(ref);

                if (refObj.getWriteId() != relocator.getWriteId()) {
                    refObj.register(relocator);
                }
            } else {
                element.resolveElements(relocator);
            }
        }
    }

    public void applyValues(Hashtable valuesHash) throws PDFException {
        for (int oElem = 0; oElem < elements.size(); oElem++) {
            PdfObject element = (PdfObject) elements.get(oElem);
            element.applyValues(valuesHash);
        }
    }

    /** applies the security handler to each array element */
    public void transformData(StandardSecurityHandler s, int pageNbr, int genNbr) {
        for (int oElem = 0; oElem < elements.size(); oElem++) {
            PdfObject element = (PdfObject) elements.get(oElem);
            element.transformData(s, pageNbr, genNbr);
        }
    }
}
