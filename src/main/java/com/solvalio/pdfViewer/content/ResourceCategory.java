package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One category of a resources dictionary (such as Pattern or ExtGState): looks names up and
 * gives out new names (prefix plus a counter) for registered objects.
 */
public class ResourceCategory {
	private PdfDictionary dict;
	private String category;
	private String prefix;
	/**
	 * Only ever increases, so this object never hands out the same number twice.
	 */
	private int counter = 1;
	/**
	 * The name already given to each registered reference (keyOf).
	 */
	private Hashtable names = new Hashtable();

	public ResourceCategory(PdfDictionary dict, String category, String prefix) {
		this.dict = dict;
		this.category = category;
		this.prefix = prefix;
	}

	public PdfDictionary lookup(String name) {
		if (dict == null) {
			return null;
		}
		// Before any dictionary is known, every lookup gives null.
		return (PdfDictionary) PdfObject.resolve(dict.get(name));
	}

	/**
	 * Adds ref to the category of resources (created there when missing) under a name not yet
	 * used, and returns the name. A reference registered before keeps its name.
	 */
	public String register(PdfDictionary owner, PdfReference ref, PdfDictionary resources) {
		// A second registration returns the first name and adds no entry.
		if (names.containsKey(keyOf(ref))) {
			return (String) names.get(keyOf(ref));
		}

		PdfDictionary entries = (PdfDictionary) PdfObject.resolve(resources.get(category));
		if (entries == null) {
			entries = new PdfDictionary();
			resources.put(category, entries);
		}
		// From here on, lookup reads the dictionary that new names are added to.
		dict = entries;

		String name = prefix + counter++;
		// Skips names already present. With prefix P and existing P1 and P2, the new name is P3
		// and counter becomes 4.
		while (entries.get(name) != null) {
			name = prefix + counter++;
		}

		entries.put(name, ref);
		names.put(keyOf(ref), name);
		return name;
	}

	/**
	 * What registered references are told apart by: the object key, or the target for a reference
	 * made from an object, which has no key.
	 */
	public static Object keyOf(PdfReference ref) {
		return ref.getKey() != null ? ref.getKey() : ref.getTarget();
	}

	/**
	 * Copies the entries of the ancestor's category into a new dictionary of resources, which
	 * this category then uses.
	 */
	public void mergeFrom(ResourceCategory ancestor, PdfDictionary resources) {
		if (ancestor == null || ancestor.dict == null) {
			return;
		}
		// A shallow copy: values are shared with the ancestor, but names added later go only into
		// the copy. Any existing entry of the category in resources is replaced.
		PdfDictionary copy = new PdfDictionary();
		Enumeration keys = ancestor.dict.keys();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			copy.put(k, ancestor.dict.get(k));
		}
		resources.put(category, copy);
		dict = copy;
	}
}
