/*
 * Lets the user select text on a page by dragging and copy it to the system clipboard, with Ctrl+C
 * or from a popup menu. applyToPage stores the page's TextSelection in the selection field, and
 * both the popup check and copyToClipboard read that field. A left press clears the page's old
 * text selection and repaints its area. install binds Ctrl+C; deactivate clears the selection
 * again.
 */
package com.solvalio.pdf.interaction;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.ResourceLoader;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class CopyTool extends AreaSelectionTool implements DrawingTool, ActionListener, ClipboardOwner {
	/**
	 * Last selection from applyToPage; while it is null the popup stays hidden and copying does
	 * nothing.
	 */
	protected TextSelection selection;
	protected JPopupMenu popupMenu;
	private static final String COPY_ACTION_KEY = "Copy"; //$NON-NLS-1$

	protected static Cursor selectCursor = ResourceLoader.loadCursor("/images/selectcursor.gif", new Point(3, 12)); //$NON-NLS-1$

	/**
	 * The popup item and the Ctrl+C binding share this one action, so setCopyEnabled turns both on
	 * or off together.
	 */
	private AbstractAction copyAction = new AbstractAction(Messages.bundle.getString("CopytoClipboard")) {
		public void actionPerformed(ActionEvent e) {
			copyToClipboard();
		}
	};

	/**
	 * Creates the tool with its copy popup menu.
	 */
	public CopyTool() {
		popupMenu = new JPopupMenu();
		popupMenu.add(copyAction);
	}

	public void setCopyEnabled(boolean enabled) {
		copyAction.setEnabled(enabled);
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * Install the tool on the interaction panel and bind Ctrl+C to the copy action.
	 * 
	 */
	@Override
	public void install(PDFViewerBean viewer, InteractionPanel panel) {
		super.install(viewer, panel);
		// use the select cursor
		panel.setCursor(selectCursor);

		// WHEN_IN_FOCUSED_WINDOW makes Ctrl+C work while the window has focus, not only the panel;
		// the key resolves through the action map to copyAction.
		panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), COPY_ACTION_KEY);
		panel.getActionMap().put(COPY_ACTION_KEY, copyAction);
	}

	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		} else {
			if (e.getButton() == MouseEvent.BUTTON1) {
				try {
					// The page index is 0-based and -1 when the press misses every page; it stays
					// in the inherited field for repaintSelection and deactivate.
					pageIndex = viewer.getPageByLocation(e.getX(), e.getY());
					if (pageIndex != -1) {
						IPDFPage page = viewer.getDocument().getIPage(pageIndex);
						TextSelection selection = page.clearTextSelection();
						repaintSelection(selection);
					}
				} catch (PDFException e1) {
					// On failure the tool reports the error and deactivates, but the press still
					// reaches the base class below.
					JOptionPane.showMessageDialog(viewer, e1.getMessage());
					deactivate();
				}
				super.mousePressed(e);
			}
		}
	}

	private void showPopup(MouseEvent e) {
		if (selection != null) {
			popupMenu.show(overlay, e.getX(), e.getY());
			popupMenu.grabFocus();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		} else {
			super.mouseReleased(e);
		}
	}

	/**
	 * Called to copy the text to the system clipboard
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == COPY_ACTION_KEY) {
			copyToClipboard();
		}
	}

	protected void repaintSelection(TextSelection selection) {
		if (selection != null) {
			// Page views are numbered from 1, hence pageIndex + 1. The page-space bounds are
			// mapped to view pixels and grown by one pixel per side, so (10, 20, 50, 8) becomes
			// (9, 19, 52, 10) and the edges are repainted too.
			ScalableComponent view = (ScalableComponent) viewer.getPageView(pageIndex + 1);
			Rectangle r = selection.getSelectionShape().getBounds();

			r = view.getTransform().createTransformedShape(r).getBounds();
			r.grow(1, 1);

			view.paintImmediately(r);
		}
	}

	public void deactivate() {
		super.deactivate();
		// -1 means no page was pressed on; any failure while clearing is swallowed so the key
		// binding below is still removed.
		if (pageIndex != -1) {
			try {
				IPDFPage page = viewer.getDocument().getIPage(pageIndex);
				page.clearTextSelection();
			} catch (Throwable t) {
			}
		}

		overlay.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));

	}

	public void lostOwnership(Clipboard arg0, Transferable arg1) {
	}

	/**
	 * Copy the text selected by the user.
	 * 
	 */
	protected void copyToClipboard() {
		if (selection != null) {
			// Passing this as owner means lostOwnership is called when another program takes the
			// clipboard.
			StringSelection contents = new StringSelection(selection.getText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, this);
		}
	}

	protected Rectangle applyToPage(IPDFPage page, ScalableComponent pageView, Rectangle2D r) throws PDFException {
		// Returns the selection's bounds after the view's transform, shifted by the view's
		// position: a view at (100, 40) turns bounds (5, 6, 30, 10) into (105, 46, 30, 10).
		// Returns null when no text falls in r.
		selection = page.selectText(r);
		if (selection != null) {
			Rectangle rect = pageView.getTransform().createTransformedShape(selection.getSelectionShape()).getBounds();
			rect.x += pageView.getX();
			rect.y += pageView.getY();
			return rect;
		}

		return null;
	}
}
