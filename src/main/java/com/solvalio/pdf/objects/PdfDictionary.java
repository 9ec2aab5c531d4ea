package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StandardSecurityHandler;
import com.solvalio.pdf.ui.PdfCrossRefWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A PDF dictionary. Keys are kept, in order, as they were written; a lookup that finds no key of
 * the same case takes one that differs only in case.
 */
public class PdfDictionary extends PdfObject {
	/** Key, as written, to value. */
	Hashtable entries;
	/** The keys as written, in order. */
	Vector keys;

	public PdfDictionary() {
		entries = new Hashtable();
		keys = new Vector();
	}

	/**
	 * The stored key that matches: the key itself, else the first key that differs only in case;
	 * null when none does.
	 */
	private String findKey(String key) {
		// An exact-case key wins, so a dictionary holding both /Type and /type returns the one
		// asked for.
		if (entries.containsKey(key)) {
			return key;
		}
		// Scans in written order, so among several keys differing only in case the first written
		// is taken.
		for (int i = 0; i < keys.size(); i++) {
			if (key.equalsIgnoreCase((String) keys.get(i))) {
				return (String) keys.get(i);
			}
		}
		return null;
	}

	/**
	 * The entry as stored, without following a reference; null when absent. A key written with
	 * exactly this case wins over one that differs only in case.
	 */
	public PdfObject get(String key) {
		String found = findKey(key);
		return found == null ? null : (PdfObject) entries.get(found);
	}

	/**
	 * The entry with references followed; null when absent.
	 */
	public PdfObject getObject(String key) {
		return resolve(get(key));
	}

	/**
	 * Sets the entry of exactly this key; a null value removes the entry get would return.
	 */
	public void put(String key, PdfObject value) {
		if (value == null) {
			remove(key);
			return;
		}
		// Hashtable.put returns the old value, so only a new key is appended and a replaced key
		// keeps its place. The key is used exactly: putting /type when only /Type exists adds a
		// second entry.
		if (entries.put(key, value) == null) {
			keys.add(key);
		}
	}

	public PdfObject remove(String key) {
		String found = findKey(key);
		if (found == null) {
			return null;
		}
		// Both structures drop the stored spelling so keys and entries stay in step.
		keys.remove(found);
		return (PdfObject) entries.remove(found);
	}

	/**
	 * The keys as written.
	 */
	public Enumeration<String> keys() {
		// Enumerates a copy, so entries may be put or removed while enumerating.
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
		// Entries are written in written key order, one per line.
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
