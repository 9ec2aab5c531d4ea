/*
 * Builds one outline shape and one joined text from a group of text-search quads. The first
 * constructor groups an unordered set through TextSearcher.group and shifts the finished outline
 * by (-dx, -dy). The second constructor uses the given quads as they are and applies no shift.
 * getText and getQuadrilaterals read the stored quads, not the shape.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.TextSelection;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Set;
import java.util.Vector;

/**
 * 
 *         An implementation of
 *         {@link com.solvalio.pdf.TextSelection}.
 * 
 */
public class HighlightSet implements TextSelection {
	private GeneralPath path;
	private Vector quads;

	public HighlightSet(Set list, double dx, double dy) {
		// The set's iteration order decides the order in which its members are handed to group.
		quads = TextSearcher.group(new Vector(list), true);

		// Create the matching regions shape
		path = new GeneralPath();

		for (int i = 0; i < quads.size(); i++) {
			TextSearcher quad = (TextSearcher) quads.get(i);
			path.append(quad.getShape(), false);
		}

		// The shift is applied once, after all outlines are appended, so every quad moves by the
		// same amount; with dx=10 and dy=5, a point at (12, 8) ends at (2, 3).
		path.transform(AffineTransform.getTranslateInstance(-dx, -dy));
	}

	/**
	 * Keeps the caller's Vector itself, so later changes to it show up in getText and
	 * getQuadrilaterals but not in the shape, which is built only here.
	 */
	public HighlightSet(Vector quads) {
		this.quads = quads;

		// Create the matching regions shape
		path = new GeneralPath();

		for (int i = 0; i < this.quads.size(); i++) {
			TextSearcher quad = (TextSearcher) this.quads.get(i);
			path.append(quad.getShape(), false);
		}
	}

	public Shape getSelectionShape() {
		return path;
	}

	public String getText() {
		StringBuffer text = new StringBuffer();

		for (int i = 0; i < quads.size(); i++) {
			// A newline goes only between quads: "ab" and "cd" give "ab\ncd", and no quads give
			// "".
			if (i > 0)
				text.append('\n');
			TextSearcher quad = (TextSearcher) quads.get(i);
			text.append(quad.getText());
		}

		return text.toString();
	}

	public Vector getQuadrilaterals() {
		Vector GroupedQuads = new Vector();
		for (int i = 0; i < quads.size(); i++) {
			GroupedQuads.add(((TextSearcher) quads.elementAt(i)).getQuadrilateral());
		}
		return GroupedQuads;
	}
}
