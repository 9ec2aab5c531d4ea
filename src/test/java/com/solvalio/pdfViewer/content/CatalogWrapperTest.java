/*
 * Builds page trees and catalogs in memory from nested dictionaries, wraps them in a
 * CatalogWrapper and asks which 1-based page a destination leads to. The destinations take several
 * forms: an indirect array, an array whose first element is a number, a name found in the
 * catalog's Dests, a string found in the Names tree, and a dictionary holding D. The merge test
 * folds a second catalog's named destinations into the first before wrapping it.
 */
package com.solvalio.pdfViewer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;

import org.junit.Test;

public class CatalogWrapperTest {

	/**
	 * Each kid is wrapped in a PdfReference, so Kids holds references as a page tree does; with no
	 * kids the Kids array is empty, which is how the tests make Page leaves.
	 */
	private static PdfDictionary node(String type, PdfObject... kids) {
		PdfDictionary d = new PdfDictionary();
		d.put("Type", new PdfName(type));
		ArrayObject a = new ArrayObject();
		for (PdfObject kid : kids) {
			a.addElement(new PdfReference(kid));
		}
		d.put("Kids", a);
		return d;
	}

	/**
	 * A destination array of the form [page /Fit]; page may be a reference, a direct dictionary or
	 * a number.
	 */
	private static ArrayObject dest(PdfObject page) {
		ArrayObject a = new ArrayObject();
		a.addElement(page);
		a.addElement(new PdfName("Fit"));
		return a;
	}

	/** A catalog whose Dests and Dests name tree (one leaf under a root) map the names to target. */
	private static PdfDictionary catalog(PdfDictionary pages, PdfDictionary target, String name, String... strings) {
		PdfDictionary catalog = new PdfDictionary();
		catalog.put("Pages", new PdfReference(pages));
		PdfDictionary dests = new PdfDictionary();
		// The name goes into the Dests dictionary, while each string below becomes a key and value
		// pair in the flat Names array of a single leaf, reachable only through the root's Kids.
		dests.put(name, dest(new PdfReference(target)));
		catalog.put("Dests", dests);
		ArrayObject names = new ArrayObject();
		for (String string : strings) {
			names.addElement(new PdfString(string));
			names.addElement(dest(new PdfReference(target)));
		}
		PdfDictionary leaf = new PdfDictionary();
		leaf.put("Names", names);
		ArrayObject kids = new ArrayObject();
		kids.addElement(leaf);
		PdfDictionary tree = new PdfDictionary();
		tree.put("Kids", kids);
		PdfDictionary nameDict = new PdfDictionary();
		nameDict.put("Dests", tree);
		catalog.put("Names", nameDict);
		return catalog;
	}

	/** Page numbers start at 1 and count the leaves of nested Pages nodes in order. */
	@Test
	public void findsThePageOfEachDestinationForm() throws Exception {
		PdfDictionary p1 = node("Page"), p2 = node("Page"), p3 = node("Page");
		// The root holds p1 and a nested Pages node with p2 and p3, so counting leaves in order
		// gives p1 = 1, p2 = 2, p3 = 3; both Intro and end point at p3.
		CatalogWrapper cw = new CatalogWrapper(catalog(node("Pages", p1, node("Pages", p2, p3)), p3, "Intro", "end"));

		assertEquals(Integer.valueOf(2), cw.findPageNumber(new PdfReference(dest(new PdfReference(p2)))));
		// A numeric first element of 1 is expected to give page 2.
		assertEquals(Integer.valueOf(2), cw.findPageNumber(dest(new NumberObject(1))));
		assertEquals(Integer.valueOf(3), cw.findPageNumber(new PdfName("Intro")));
		assertEquals(Integer.valueOf(3), cw.findPageNumber(new PdfString("end")));
		PdfDictionary withD = new PdfDictionary();
		withD.put("D", dest(p1));
		assertEquals(Integer.valueOf(1), cw.findPageNumber(withD));
		// A page that is not in the tree gives null rather than a number, and so does an unknown
		// name.
		assertNull(cw.findPageNumber(dest(node("Page"))));
		assertNull(cw.findPageNumber(new PdfName("Missing")));
	}

	/** Named destinations of the appended document are added; a name both have keeps its own. */
	@Test
	public void mergeAddsTheOtherDocumentsNames() throws Exception {
		PdfDictionary a1 = node("Page"), b1 = node("Page");
		PdfDictionary pages = node("Pages", a1);
		PdfDictionary catalog = catalog(pages, a1, "A", "same");
		// The test adds b1 to the first tree by hand after the merge, so b1 is page 2 when the
		// wrapper counts.
		CatalogWrapper.merge(catalog, catalog(node("Pages", b1), b1, "B", "b", "same"));
		((ArrayObject) pages.get("Kids")).addElement(new PdfReference(b1));

		CatalogWrapper cw = new CatalogWrapper(catalog);
		assertEquals(Integer.valueOf(2), cw.findPageNumber(new PdfName("B")));
		// The name same is in both catalogs and still leads to a1, the first catalog's target.
		assertEquals(Integer.valueOf(1), cw.findPageNumber(new PdfString("same")));
		assertEquals(Integer.valueOf(2), cw.findPageNumber(new PdfString("b")));
	}
}
