package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.ObjectKey;
import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;
import java.util.Hashtable;

/**
 * An indirect reference. A parsed reference knows its key until applyValues links it to its
 * target; a reference made from an object points at it directly.
 */
public class PdfReference extends PdfObject {
	private ObjectKey key;
	private PdfObject target;

	public PdfReference(int objectNumber, int generation) {
		key = new ObjectKey(objectNumber, generation);
	}

	public PdfReference(PdfObject target) {
		this.target = target;
	}

	/**
	 * The key of the object table, or null for a reference made from an object.
	 */
	public ObjectKey getKey() {
		return key;
	}

	public PdfObject getTarget() {
		return target;
	}

	public void applyValues(Hashtable values) throws PDFException {
		// Only an unlinked parsed reference is linked; a key absent from values leaves target
		// null, which is written as null.
		if (target == null && key != null) {
			target = (PdfObject) values.get(key);
		}
	}

	public void resolveElements(PdfCrossRefWriter relocator) throws IOException, PDFException {
		PdfObject obj = relocator.resolve(this);
		// Registers the target only when not yet written in this pass, which also stops objects
		// that refer to each other from registering endlessly.
		if (obj != null && obj.getWriteId() != relocator.getWriteId()) {
			obj.register(relocator);
		}
	}

	public void writeTo(PdfCrossRefWriter relocator, int objNum, int genNum) throws IOException {
		PdfObject obj = relocator.resolve(this);
		// A target not registered in this pass has no number for this output, so null is written
		// instead.
		if (obj == null || obj.getWriteId() != relocator.getWriteId()) {
			relocator.getOutput().writeString("null");
		} else {
			// Generation 0, matching what register writes.
			relocator.getOutput().writeString(obj.getObjectNumber() + " 0 R");
		}
	}

	public String toString() {
		return key != null ? key.getObjectNumber() + " " + key.getGeneration() + " R" : "R";
	}
}
