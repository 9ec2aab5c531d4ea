package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.ui.PdfUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The document catalog, for what links, bookmarks and actions need of it: the page a destination
 * points at.
 */
public class CatalogWrapper {
	private PdfDictionary catalog;

	public CatalogWrapper(PdfDictionary catalog) {
		this.catalog = catalog;
	}

	/**
	 * The page a destination points at, 1 for the first page, or null when it names no page of
	 * this document. A destination is an array whose first element is the page (or its zero-based
	 * index, as ActionUtil writes it without a page tree), a name of the catalog's Dests, a string
	 * of its Dests name tree, or a dictionary whose D entry is one of these.
	 */
	public Integer findPageNumber(PdfObject dest) throws PDFException {
		dest = PdfObject.resolve(dest);
		if (dest instanceof PdfName) {
			// Names are looked up in the catalog's Dests dictionary, not in the name tree.
			PdfDictionary dests = (PdfDictionary) PdfObject.resolve(catalog.get("Dests"));
			return dests == null ? null : findPageNumber(dests.get(((PdfName) dest).getName()));
		} else if (dest instanceof PdfString) {
			// The whole Dests name tree is flattened again on every string lookup.
			Map<String, PdfObject> names = new TreeMap<String, PdfObject>();
			collectNames(destTree(catalog), names);
			return findPageNumber(names.get(new String(((PdfString) dest).getChars())));
		} else if (dest instanceof PdfDictionary) {
			return findPageNumber(((PdfDictionary) dest).get("D"));
		} else if (!(dest instanceof ArrayObject)) {
			return null;
		}

		PdfObject page = PdfObject.resolve(((ArrayObject) dest).getElement(0));
		if (page instanceof NumberObject) {
			// A number here is a zero-based page index, so 0 gives page 1.
			return Integer.valueOf(((NumberObject) page).getValue() + 1);
		}
		// Pages are matched by identity with the leaves the walker visits, not by equality.
		PageCounter counter = new PageCounter(page);
		PageTreeWalker.forEachPage((PdfDictionary) PdfObject.resolve(catalog.get("Pages")), counter);
		// This stays null when no leaf of the page tree is the page.
		return counter.pageNumber;
	}

	/**
	 * Adds the named destinations of another document's catalog to a catalog, so that links of
	 * pages appended from that document still find their pages. A name the catalog already has
	 * keeps its destination.
	 */
	public static void merge(PdfDictionary catalog, PdfDictionary other) {
		// This covers the Dests dictionary. The name tree is handled below.
		catalog.put("Dests", PdfUtils.mergeObjects(catalog.get("Dests"), other.get("Dests")));

		PdfDictionary otherTree = destTree(other);
		if (otherTree != null) {
			// Both trees are flattened into one leaf; the TreeMap keeps the keys sorted as a name
			// tree requires, and the catalog's own entries, collected last, win.
			TreeMap<String, PdfObject> entries = new TreeMap<String, PdfObject>();
			collectNames(otherTree, entries);
			collectNames(destTree(catalog), entries);
			ArrayObject flat = new ArrayObject();
			for (Map.Entry<String, PdfObject> entry : entries.entrySet()) {
				flat.addElement(new PdfString(entry.getKey().toCharArray()));
				flat.addElement(entry.getValue());
			}
			PdfDictionary tree = new PdfDictionary();
			// A name tree's root carries no Limits, so this single leaf needs only Names.
			tree.put("Names", flat);

			PdfDictionary names = (PdfDictionary) PdfObject.resolve(catalog.get("Names"));
			if (names == null) {
				names = new PdfDictionary();
				catalog.put("Names", names);
			}
			// The merged leaf replaces the catalog's tree, including any Kids it had.
			names.put("Dests", tree);
		}
	}

	private static PdfDictionary destTree(PdfDictionary catalog) {
		PdfDictionary names = (PdfDictionary) PdfObject.resolve(catalog.get("Names"));
		return names == null ? null : (PdfDictionary) PdfObject.resolve(names.get("Dests"));
	}

	/**
	 * Puts every key and value of a name tree into the map, keyed by the string's characters.
	 */
	private static void collectNames(PdfDictionary node, Map<String, PdfObject> entries) {
		// An absent tree or kid adds nothing.
		if (node == null) {
			return;
		}
		ArrayObject names = (ArrayObject) PdfObject.resolve(node.get("Names"));
		if (names != null) {
			// i + 1 < size skips a trailing key that has no value.
			for (int i = 0; i + 1 < names.size(); i += 2) {
				PdfString key = (PdfString) PdfObject.resolve(names.getElement(i));
				// Values are kept unresolved, so an indirect destination stays a reference.
				entries.put(new String(key.getChars()), names.getElement(i + 1));
			}
		}
		ArrayObject kids = (ArrayObject) PdfObject.resolve(node.get("Kids"));
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				collectNames((PdfDictionary) PdfObject.resolve(kids.getElement(i)), entries);
			}
		}
	}

	/**
	 * Counts the pages up to the one sought.
	 */
	private static class PageCounter implements PageTreeWalker.LeafVisitor {
		private PdfObject page;
		private int count;
		private Integer pageNumber;

		PageCounter(PdfObject page) {
			this.page = page;
		}

		public void onLeaf(PdfDictionary leaf) {
			// count is one-based: the first leaf makes it 1.
			count++;
			// If the same page object occurs twice, the first occurrence wins.
			if (leaf == page && pageNumber == null) {
				pageNumber = Integer.valueOf(count);
			}
		}
	}
}
