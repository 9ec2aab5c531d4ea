package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StandardSecurityHandler;
import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * A PDF dictionary. Keys are looked up ignoring case, and are kept, in order, as they were
 * written.
 */
public class PdfDictionary extends PdfObject {
	/** Lower-case key to value. */
	Hashtable entries;
	/** The keys as written, in order. */
	Vector keys;

	public PdfDictionary() {
		entries = new Hashtable();
		keys = new Vector();
	}

	private static String fold(String key) {
		return key.toLowerCase(Locale.ROOT);
	}

	/**
	 * The entry as stored, without following a reference; null when absent.
	 */
	public PdfObject get(String key) {
		return (PdfObject) entries.get(fold(key));
	}

	/**
	 * The entry with references followed; null when absent.
	 */
	public PdfObject getObject(String key) {
		return resolve(get(key));
	}

	/**
	 * Sets an entry; a null value removes it. A key that differs only in case replaces the old
	 * one.
	 */
	public void put(String key, PdfObject value) {
		if (value == null) {
			remove(key);
			return;
		}
		String folded = fold(key);
		if (entries.put(folded, value) != null) {
			for (int i = 0; i < keys.size(); i++) {
				if (fold((String) keys.get(i)).equals(folded)) {
					keys.set(i, key);
					return;
				}
			}
		}
		keys.add(key);
	}

	public PdfObject remove(String key) {
		String folded = fold(key);
		PdfObject old = (PdfObject) entries.remove(folded);
		if (old != null) {
			for (int i = 0; i < keys.size(); i++) {
				if (fold((String) keys.get(i)).equals(folded)) {
					keys.remove(i);
					break;
				}
			}
		}
		return old;
	}

	/**
	 * The keys as written.
	 */
	public Enumeration<String> keys() {
		return new Vector<String>(keys).elements();
	}

	public int size() {
		return keys.size();
	}

	public Object toJavaObject() {
		return entries;
	}

	public void writeTo(PdfCrossRefWriter relocator, int objNum, int genNum) throws IOException, PDFException {
		relocator.getOutput().writeString("<<");
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			relocator.getOutput().writeString(PdfName.escape(key));
			relocator.getOutput().write(' ');
			get(key).writeTo(relocator, objNum, genNum);
			relocator.getOutput().write('\n');
		}
		relocator.getOutput().writeString(">>");
	}

	public void resolveElements(PdfCrossRefWriter relocator) throws IOException, PDFException {
		for (int i = 0; i < keys.size(); i++) {
			get((String) keys.get(i)).resolveElements(relocator);
		}
	}

	public void applyValues(Hashtable values) throws PDFException {
		for (int i = 0; i < keys.size(); i++) {
			get((String) keys.get(i)).applyValues(values);
		}
	}

	public void transformData(StandardSecurityHandler securityHandler, int objNum, int genNum) {
		for (int i = 0; i < keys.size(); i++) {
			get((String) keys.get(i)).transformData(securityHandler, objNum, genNum);
		}
	}
}
