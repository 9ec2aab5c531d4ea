package com.solvalio.pdfViewer.graphics;

import java.awt.geom.Rectangle2D;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A page object that shows text, which can be extracted and selected.
 */
public abstract class TextObject extends PageObject {
	/**
	 * Adds the text shown by this object, placed on the page, to pageText.
	 */
	public abstract void collectText(int pageIndex, Vector pageText);

	/**
	 * Adds the text of this object that lies in the rectangle (page space) to selection.
	 */
	public abstract void collectSelection(TreeSet selection, Rectangle2D rect);
}
