package com.solvalio.pdf.ui;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.dom.IPDFDocument;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The document's comments as an AnnotationTree in a scroll pane. A click on an annotation tells
 * the listener its page.
 */
public class CommentsView extends JScrollPane {
	private AnnotationTree tree;

	public CommentsView(final AnnotationScrollListener listener) {
		tree = new AnnotationTree();
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				// Only a path of three or more nodes reaches an annotation, so clicks on the root
				// or on a page node are ignored. The casts rely on the parent's user object being
				// the page Integer and the node's being the Annotation.
				if (path != null && path.getPathCount() > 2) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
					Integer page = (Integer) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
					listener.scrollToAnnotation((Annotation) node.getUserObject(), page.intValue());
				}
			}
		});
		setViewportView(tree);
	}

	public void setDocument(IPDFDocument document) {
		tree.loadDocument(document);
	}

	public boolean isEmpty() {
		return tree.isEmpty();
	}

	public void clear() {
		tree.clear();
	}

	public void addAnnotation(Annotation annotation, int pageIndex) {
		tree.addAnnotation(annotation, pageIndex);
	}

	public void removePage(int pageIndex) {
		tree.removePage(pageIndex);
	}

	/**
	 * Takes the annotation out and puts it back, so that its place and its text follow the change,
	 * and it leaves the tree if it is no longer shown.
	 */
	public void updateAnnotation(Annotation annotation, int pageIndex) {
		tree.removeAnnotation(annotation, pageIndex);
		tree.addAnnotation(annotation, pageIndex);
	}
}
