/*
 * Decides whether content tagged with optional content should be shown. The constructor gathers
 * Layer objects from the context's layer registry, either from a membership dictionary (type OCMD)
 * holding one group or an array of groups plus a policy name, or from a single group dictionary.
 * isVisible then combines the current visibility of those layers under the chosen policy, reading
 * each layer's state at call time.
 */
package com.solvalio.pdfViewer.content;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Vector;

/**
 * Decides the visibility of content bound to optional content groups.
 */
public class LayerVisibility {
	/**
	 * Groups that the registry does not know are skipped, so this list can be empty.
	 */
	private Vector layers;

	private static final int MODE_ALL_ON = 1;
	private static final int MODE_ANY_ON = 2;
	private static final int MODE_ANY_OFF = 3;
	private static final int MODE_ALL_OFF = 4;

	private int mode = MODE_ALL_ON;

	public LayerVisibility(PdfDictionary dict, AnnotationContext context) throws PDFException {
		layers = new Vector();
		mode = MODE_ALL_ON;

		PdfName type = (PdfName) dict.get("Type"); //$NON-NLS-1$
		if (type != null && type.matches("OCMD")) { //$NON-NLS-1$

			// the groups may be given as an array or as a single dictionary
			PdfObject ocgs = PdfObject.resolve(dict.get("OCGs")); //$NON-NLS-1$
			if (ocgs != null) {
				if (ocgs instanceof ArrayObject) {
					ArrayObject ocgArray = (ArrayObject) ocgs;
					for (int i = 0; i < ocgArray.size(); i++) {
						PdfDictionary ocg = (PdfDictionary) PdfObject.resolve(ocgArray.getElement(i));
						Layer layer = context.getLayerRegistry().getLayer(ocg);
						if (layer != null) {
							layers.add(layer);
						}
					}
				} else if (ocgs instanceof PdfDictionary) {
					Layer layer = context.getLayerRegistry().getLayer((PdfDictionary) ocgs);
					if (layer != null) {
						layers.add(layer);
					}
				}
			}

			// A missing or unrecognised policy leaves the mode at MODE_ALL_ON.
			PdfName policy = (PdfName) dict.get("P"); //$NON-NLS-1$
			if (policy != null) {
				if (policy.matches("AnyOn")) { //$NON-NLS-1$
					mode = MODE_ANY_ON;
				} else if (policy.matches("AnyOff")) { //$NON-NLS-1$
					mode = MODE_ANY_OFF;
				} else if (policy.matches("AllOff")) { //$NON-NLS-1$
					mode = MODE_ALL_OFF;
				}
			}
		} else {
			// Without the OCMD type, the dictionary itself is looked up as one group.
			Layer layer = context.getLayerRegistry().getLayer(dict);
			if (layer != null) {
				layers.add(layer);
			}
		}
	}

	public boolean isVisible() {
		// If no layer was found, the content is shown whatever the mode is.
		if (layers.size() == 0) {
			return true;
		}

		// Each mode returns as soon as one layer settles the result. With MODE_ALL_ON and layers
		// [on, off], the second layer returns false. With MODE_ANY_ON and [off, off], the loop
		// ends and the final line returns false.
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = (Layer) layers.get(i);

			if (mode == MODE_ALL_ON) {
				if (!layer.isVisible()) {
					return false;
				}
			} else if (mode == MODE_ALL_OFF) {
				if (layer.isVisible()) {
					return false;
				}
			} else if (mode == MODE_ANY_ON) {
				if (layer.isVisible()) {
					return true;
				}
			} else if (mode == MODE_ANY_OFF) {
				if (!layer.isVisible()) {
					return true;
				}
			}
		}

		// the "any" policies are only satisfied by a matching layer
		return mode != MODE_ANY_ON && mode != MODE_ANY_OFF;
	}
}
