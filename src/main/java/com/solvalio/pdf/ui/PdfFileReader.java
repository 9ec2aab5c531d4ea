/*
 * Turns a table of parsed objects, keyed by ObjectKey plus one Trailer entry, into a loaded
 * document. loadTrailer takes out the trailer and sets up decryption. It then decrypts every
 * object, unpacks ObjStm object streams into the table, and calls applyValues with the table on
 * each object and on the trailer. Objects unpacked from streams are added after decryption, so
 * decryption never touches them. The instance fields only carry state from extractObjectStreams to
 * the parser's onStreamObject callback.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.Operator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.security.StandardSecurityHandler;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class PdfFileReader implements StreamObjectHandler {
	private int currentObjectNumber;
	private Hashtable objects;
	
	private static final String OBJSTM_TYPE = "ObjStm";
	private static final String N_KEY = "N";
	private static final String FIRST_KEY = "First";
	
	private PdfFileReader() {
	}
	
	public static PdfDictionary loadTrailer(Hashtable objects, IPassword pass) throws PDFException {
		PdfDictionary trailer = (PdfDictionary) objects.get("Trailer");
		if (trailer == null) {
			throw new PDFException("Missing trailer in PDF file.");
		}
		
		// Removed before the loops below, which treat every key as an ObjectKey.
		objects.remove("Trailer");

		char[] fileId = null;
		if (trailer.get("ID") != null) {
			// The first ID string becomes the file identifier passed to the security handler.
			PdfString idArray = (PdfString) ((ArrayObject) resolveReference(trailer.get("ID"), objects)).getElement(0);
			fileId = idArray.getChars();
		}

		StandardSecurityHandler sh = null;
		if (trailer.get("Encrypt") != null) {
			PdfObject value = trailer.get("Encrypt");

			PdfDictionary encDict = (PdfDictionary) resolveReference(value, objects);
			// An indirect encryption dictionary is dropped from the table so it is not decrypted
			// along with the other objects.
			if (value instanceof PdfReference) {
				objects.remove(((PdfReference) value).getKey());
			}

			sh = new StandardSecurityHandler(encDict, pass, fileId);

			// Replace the encryption dictionary with a reference to the security handler.
			trailer.put("Encrypt", new PdfReference(sh));
		}

		// Decryption runs first so stream data can be decoded, then extraction, then applyValues
		// over the completed table.
		PdfFileReader reader = new PdfFileReader();
		reader.decryptObjects(objects, sh);
		reader.extractObjectStreams(objects);
		reader.resolveReferences(objects);
		trailer.applyValues(objects);

		return trailer;
	}

	private void decryptObjects(Hashtable objects, StandardSecurityHandler sh) {
		if (sh == null)
			return;

		for (Map.Entry<ObjectKey, PdfObject> entry : (Set<Map.Entry<ObjectKey, PdfObject>>) objects.entrySet()) {
			ObjectKey key = entry.getKey();
			PdfObject value = entry.getValue();

			// Each object is transformed with the number and generation of its own key.
			value.transformData(sh, key.getObjectNumber(), key.getGeneration());
		}
	}

	private void extractObjectStreams(Hashtable objects) throws PDFException {
		Enumeration e = objects.elements();
		int counter = 0;

		// New objects go into a separate table and are merged once the walk ends, so the table
		// being enumerated does not change during it; putAll lets them replace entries with the
		// same key.
		this.objects = new Hashtable();

		while (e.hasMoreElements()) {
			PdfObject object = (PdfObject) e.nextElement();
			counter++;

			if (object instanceof StreamObject) {
				StreamObject stream = (StreamObject) object;
				PdfObject value = stream.get("Type");

				if (value != null && value.matches(OBJSTM_TYPE)) {
					int objNum = PdfUtils.toInt(stream.get(N_KEY));
					int offsetBase = PdfUtils.toInt(stream.get(FIRST_KEY));

					byte[] decodedData = stream.getDecodedBytes();

					// N is the object count and First the offset where object data begins; both
					// must fit inside the decoded data.
					if (objNum < 0 || objNum > decodedData.length || offsetBase < 0 || offsetBase > decodedData.length) {
						throw new PDFException("Invalid object stream.");
					}

					RangeInputStream is = new RangeInputStream(decodedData);
					PeekInputStream pis = new PeekInputStream(is);

					BaseParser parser = new BaseParser();

					int[] offsetList = new int[objNum];
					int[] idList = new int[objNum];

					// The header holds N pairs, each an object number followed by an offset
					// relative to First.
					for (int i = 0; i < objNum; i++) {
						idList[i] = PdfUtils.toInt(parser.parseObject(pis));
						offsetList[i] = PdfUtils.toInt(parser.parseObject(pis));
						if (offsetList[i] < 0 || offsetList[i] > decodedData.length - offsetBase) {
							throw new PDFException("Invalid object stream.");
						}
					}

					// Each object runs from its offset to the next one's, and the last runs to the
					// end of the data: with First 20, offsets 0 and 15 and 60 bytes, the ranges
					// are 20 to 35 and 35 to 60.
					for (int i = 0; i < objNum; i++) {
						int end = decodedData.length;
						if (i < objNum - 1) {
							end = offsetBase + offsetList[i+1];
						}

						int start = offsetBase + offsetList[i];
						if (end < start) {
							throw new PDFException("Invalid object stream.");
						}

						is.setRange(start, end);

						// Set before parsing so onStreamObject files the result under this number.
						currentObjectNumber = idList[i];
						parser.parseInto(this, new PeekInputStream(is));
					}
				}
			}
		}

		objects.putAll(this.objects);
	}

	/**
	 * The popped top argument is stored under currentObjectNumber with generation 0.
	 */
	public void onStreamObject(Operator listener, Stack arguments) throws PDFException {
		objects.put(new ObjectKey(currentObjectNumber, 0), arguments.pop());
	}

	private void resolveReferences(Hashtable objects) throws PDFException {
		Enumeration e = objects.elements();
		
		while (e.hasMoreElements()) {
			PdfObject object = (PdfObject) e.nextElement();
			object.applyValues(objects);
		}
	}
	
	/**
	 * Follows a chain of references through the table; a key seen twice, as in 1 0 R to 2 0 R and
	 * back to 1 0 R, or a missing target, throws. A null input returns null.
	 */
	private static PdfObject resolveReference(PdfObject object, Hashtable objects) throws PDFException {
		if (object == null) return null;

		Set visited = new HashSet();
		while (object instanceof PdfReference) {
			if (!visited.add(((PdfReference) object).getKey())) {
				throw new PDFException("Invalid object reference.");
			}
			object = (PdfObject) objects.get(((PdfReference) object).getKey());
			if (object == null) {
				throw new PDFException("Invalid object reference.");
			}
		}

		return object;
	}
}
