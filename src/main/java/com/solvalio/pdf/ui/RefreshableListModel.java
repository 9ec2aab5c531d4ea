/*
 * Exposes DefaultListModel's protected change event so callers can redraw an index range.
 */
package com.solvalio.pdf.ui;

import javax.swing.DefaultListModel;

public class RefreshableListModel extends DefaultListModel {
	public RefreshableListModel() {
	}
	
	public void notifyRangeChanged(int from, int to) {
		fireContentsChanged(this, from, to);
	}
}
