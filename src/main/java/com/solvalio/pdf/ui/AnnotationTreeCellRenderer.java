/*
 * Renders the nodes of an annotation tree. An Integer user object is shown as the localized Page
 * word plus the number, and an Annotation as its subtype, then its creator in parentheses, then
 * its contents. Any other node keeps the text the default renderer gave it.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.annotations.Annotation;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows the page nodes of an AnnotationTree as "Page n" and each annotation as its subtype, its
 * author and its text.
 */
public class AnnotationTreeCellRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// This must run first, because it sets the colours, the icon and a default text, and the
		// setText calls below only replace that text.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		if (o instanceof Integer) {
			setText(Messages.bundle.getString("Page") + " " + o);
		} else if (o instanceof Annotation) {
			Annotation annotation = (Annotation) o;
			StringBuffer text = new StringBuffer(PdfUtils.toStringOrEmpty(annotation.getSubtype()));
			if (!PdfUtils.isBlank(annotation.getCreator())) {
				text.append(" (").append(annotation.getCreator()).append(")");
			}
			if (!PdfUtils.isBlank(annotation.getContents())) {
				// Line breaks become spaces so that multi-line contents stay on a single row, for
				// example "Text (author): first line second line".
				text.append(": ").append(annotation.getContents().replace('\r', ' ').replace('\n', ' '));
			}
			setText(text.toString());
		}
		return this;
	}
}
