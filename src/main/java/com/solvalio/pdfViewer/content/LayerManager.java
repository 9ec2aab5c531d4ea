package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdfProcess.export.LayerImpl;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The layers (optional content groups) of a document, in the order of the catalog's OCGs array,
 * and the layer of each group dictionary.
 */
public class LayerManager {
	private Vector<Layer> layers = new Vector<Layer>();
	private Hashtable<PdfDictionary, Layer> byGroup = new Hashtable<PdfDictionary, Layer>();

	/**
	 * Reads the groups of the catalog's OCProperties. A group starts hidden when the default
	 * configuration lists it in OFF, or has BaseState OFF and does not list it in ON.
	 */
	public void initFromCatalog(PdfDictionary catalog) {
		PdfDictionary ocprops = (PdfDictionary) PdfObject.resolve(catalog.get("OCProperties")); //$NON-NLS-1$
		if (ocprops == null) {
			return;
		}
		ArrayObject ocgs = (ArrayObject) PdfObject.resolve(ocprops.get("OCGs")); //$NON-NLS-1$
		if (ocgs == null) {
			return;
		}
		PdfDictionary config = (PdfDictionary) PdfObject.resolve(ocprops.get("D")); //$NON-NLS-1$
		ArrayObject on = null;
		ArrayObject off = null;
		boolean baseOn = true;
		if (config != null) {
			on = (ArrayObject) PdfObject.resolve(config.get("ON")); //$NON-NLS-1$
			off = (ArrayObject) PdfObject.resolve(config.get("OFF")); //$NON-NLS-1$
			PdfObject base = PdfObject.resolve(config.get("BaseState")); //$NON-NLS-1$
			// A missing BaseState, or any value other than OFF, counts as ON.
			baseOn = base == null || !base.matches("OFF"); //$NON-NLS-1$
		}

		for (int i = 0; i < ocgs.size(); i++) {
			PdfDictionary ocg = (PdfDictionary) PdfObject.resolve(ocgs.getElement(i));
			// A group listed twice in OCGs is registered once and keeps its first position.
			if (ocg == null || byGroup.containsKey(ocg)) {
				continue;
			}
			// With BaseState ON only OFF matters, and with BaseState OFF only ON matters. For
			// example, BaseState OFF with the group listed in ON makes the layer visible.
			boolean visible = baseOn ? !contains(off, ocg) : contains(on, ocg);
			PdfObject name = PdfObject.resolve(ocg.get("Name")); //$NON-NLS-1$
			// A group without a string Name gets an empty title.
			String title = name instanceof PdfString ? ((PdfString) name).getString() : ""; //$NON-NLS-1$
			register(ocg, new LayerImpl(ocg, title, visible ? 1 : 0));
		}
	}

	private static boolean contains(ArrayObject array, PdfDictionary ocg) {
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				// Compared by identity, so an entry matches only when resolving it gives the very
				// same dictionary object.
				if (PdfObject.resolve(array.getElement(i)) == ocg) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * There is no duplicate check: registering the same group again adds a second layer, and
	 * getLayer then returns the new one.
	 */
	public void register(PdfDictionary ocg, Layer layer) {
		layers.add(layer);
		byGroup.put(ocg, layer);
	}

	public int count() {
		return layers.size();
	}

	public Layer get(int i) {
		return layers.get(i);
	}

	/**
	 * The layer of a group dictionary, or null for a group the document does not list.
	 */
	public Layer getLayer(PdfDictionary ocg) {
		return ocg == null ? null : byGroup.get(ocg);
	}
}
