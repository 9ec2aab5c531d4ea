package com.solvalio.pdf.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows a document's outline. A click on a bookmark hands its actions to the action handler.
 */
public class BookmarkTree extends JTree {
	private ActionHandler actionHandler;

	public BookmarkTree(ActionHandler actionHandler) {
		// The tree starts empty. The root stays hidden, so the top-level bookmarks show as roots
		// with their own handles.
		super(new DefaultTreeModel(null));
		this.actionHandler = actionHandler;
		setRootVisible(false);
		setShowsRootHandles(true);

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TreePath path = getPathForLocation(e.getX(), e.getY());
				// Only OutlineTree nodes carry actions. Clicks on empty space or on other nodes do
				// nothing.
				if (path != null && path.getLastPathComponent() instanceof OutlineTree) {
					BookmarkTree.this.actionHandler.handleActions(((OutlineTree) path.getLastPathComponent()).getActions());
				}
			}
		});
	}

	/**
	 * Shows the outline under root, or nothing when root is null. The document's file and form
	 * fields are not needed here: the action handler resolves remote files and field names itself.
	 */
	public void load(OutlineTree root, File file, Vector formFields) {
		setModel(new DefaultTreeModel(root));
	}

	public boolean isEmpty() {
		Object root = getModel().getRoot();
		// With the root hidden, a root without children shows nothing, so it counts as empty.
		return root == null || getModel().getChildCount(root) == 0;
	}

	public void clear() {
		setModel(new DefaultTreeModel(null));
	}
}
