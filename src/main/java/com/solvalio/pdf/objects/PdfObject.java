package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StandardSecurityHandler;
import com.solvalio.pdf.ui.PdfCrossRefWriter;
import com.solvalio.pdf.ui.PdfWriter;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Base of every PDF object. An object that is written as an indirect object gets an object number
 * for each write pass (identified by the writer's write id) through register.
 */
public abstract class PdfObject {
	/**
	 * The pass in which objectNumber was given; compared with the writer's id so each object is
	 * written once per pass.
	 */
	private int writeId;
	private int objectNumber;

	/**
	 * Follows references until it reaches a direct object. A null input or a reference whose
	 * target is not loaded gives null.
	 */
	public static PdfObject resolve(PdfObject object) {
		while (object instanceof PdfReference) {
			object = ((PdfReference) object).getTarget();
		}
		return object;
	}

	/**
	 * @return the value as a plain Java object (Integer, Double, Boolean, String, Vector...)
	 */
	public Object toJavaObject() {
		return this;
	}

	/**
	 * Writes the object's body. objNum and genNum are those of the indirect object that holds it,
	 * used for encryption; -1 means not encrypted.
	 */
	public abstract void writeTo(PdfCrossRefWriter relocator, int objNum, int genNum) throws IOException, PDFException;

	/**
	 * Registers (and so writes) every indirect object this object refers to that has not yet been
	 * written in this pass.
	 */
	public void resolveElements(PdfCrossRefWriter relocator) throws IOException, PDFException {
	}

	/**
	 * Links references to their targets in the given table of ObjectKey to PdfObject.
	 */
	public void applyValues(Hashtable values) throws PDFException {
	}

	/**
	 * Encrypts or decrypts the object's strings and stream data in place.
	 */
	public void transformData(StandardSecurityHandler securityHandler, int objNum, int genNum) {
	}

	public int getWriteId() {
		return writeId;
	}

	/**
	 * The object number given by the last register call.
	 */
	public int getObjectNumber() {
		return objectNumber;
	}

	/**
	 * Writes this object as an indirect object: it takes the next object number, writes the
	 * objects it refers to, then itself, and records its offset in the cross-reference table.
	 */
	public void register(PdfCrossRefWriter relocator) throws IOException, PDFException {
		// Set before resolveElements so a reference back to this object sees it as written in this
		// pass and does not register it again.
		writeId = relocator.getWriteId();
		// The number is taken before the referred objects register theirs.
		objectNumber = relocator.nextPosition();
		// Referred objects are written in full before this header, since indirect objects cannot
		// nest.
		resolveElements(relocator);

		PdfWriter out = relocator.getOutput();
		// Recorded before the header so the cross-reference entry points at the "n 0 obj" line.
		relocator.getXRefTable().add(objectNumber, out.getPosition());
		out.writeString(objectNumber + " 0 obj\n");
		// The output generation is always 0.
		writeTo(relocator, objectNumber, 0);
		out.writeString("\nendobj\n");
	}

	/**
	 * True when this is a name (or keyword) equal to the given text, ignoring case.
	 */
	public boolean matches(String name) {
		return false;
	}
}
