package com.solvalio.pdf.ui;

import javax.swing.JScrollPane;
import javax.swing.JTree;

/**
 * The bookmarks tab: a BookmarkTree in a scroll pane.
 */
public class BookmarkView extends JScrollPane {
	private BookmarkTree tree;

	public BookmarkView(ActionHandler actionHandler) {
		tree = new BookmarkTree(actionHandler);
		setViewportView(tree);
	}

	/**
	 * This returns the tree itself, not a copy, so callers can listen to it or select in it.
	 */
	public JTree getTree() {
		return tree;
	}

	public boolean isEmpty() {
		return tree.isEmpty();
	}

	public void clear() {
		tree.clear();
	}
}
