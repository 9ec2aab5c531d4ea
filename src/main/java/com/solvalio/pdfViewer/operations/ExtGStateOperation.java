package com.solvalio.pdfViewer.operations;

import com.solvalio.pdfViewer.graphics.Graphics2DAdapter;
import com.solvalio.pdfViewer.graphics.PageObject;

import java.util.Vector;

/**
 * gs: the operations of the entries of an extended graphics state that act at drawing time.
 */
public class ExtGStateOperation extends PageObject {
	private Vector<PageObject> operations = new Vector<PageObject>();

	public void add(PageObject operation) {
		operations.add(operation);
	}

	public int size() {
		return operations.size();
	}

	public void draw(Graphics2DAdapter g) {
		// Entries run in the order they were added, so a later entry setting the same thing wins.
		for (int i = 0; i < operations.size(); i++) {
			operations.get(i).draw(g);
		}
	}
}
