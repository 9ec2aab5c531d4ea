/*
 * Editable view of a text form field, backed by a JTextPane inside a transparent scroll pane.
 * createComponent builds the pane and keeps it in textPane, and setupComponent then applies the
 * widget's justification and foreground color. loadValue and saveValue copy text between the pane
 * and the TextBox field, and a permanent loss of focus commits the edit. textPane is null until
 * createComponent runs, so setupComponent, loadValue and saveValue depend on it having been called
 * first.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotations.WidgetText;
import com.solvalio.pdf.form.data.TextBox;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Support for text field annotation view
 */
public class TextFieldAnnotationView extends WidgetAnnotationView {

	/**
	 * The JTextPane used to edit the text fields contents
	 */
	private JTextPane textPane;

	/**
	 * Constructor
	 * 
	 * @param annotation
	 * @param point
	 * @param parentPanel
	 */
	public TextFieldAnnotationView(Annotation annotation, Point2D point, IPDFActionHandler parentPanel) {

		super(annotation, point, parentPanel);

		// The text cursor is shown only for editable widgets, and other widgets keep the inherited
		// cursor.
		if (getWidget().isEditable())
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	}

	@Override
	public JComponent createComponent() {
		JTextPane ed = new JTextPane();
		// Null traversal keys make the pane inherit the standard ones, so Tab and Shift+Tab move
		// focus instead of inserting a tab.
		ed.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		ed.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		ed.addFocusListener(this);
		ed.setOpaque(false);
		ed.setMargin(new Insets(0, 3, 0, 3));

		JScrollPane scrollpane = new JScrollPane();
		scrollpane.setViewportView(ed);
		scrollpane.getViewport().setOpaque(false);

		textPane = ed;
		return scrollpane;
	}

	@Override
	public void setupComponent(JComponent c) {
		super.setupComponent(c);

		int justify = ((WidgetText) getWidget()).getJustify();

		StyledDocument doc = textPane.getStyledDocument();
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		// Justify 0 centres the text, 4 right-aligns it and 2 left-aligns it; any other value
		// leaves the alignment unset.
		if (justify == 0) {
			StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
		} else if (justify == 4) {
			StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_RIGHT);
		} else if (justify == 2) {
			StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_LEFT);
		}

		StyleConstants.setForeground(attrs, getForeground());
		// With offset 0, length 0 and replace set, the alignment and color replace the attributes
		// of the paragraph that starts the document.
		doc.setParagraphAttributes(0, 0, attrs, true);
	}

	/**
	 * Saves the content of the component to the form field
	 */
	@Override
	public void saveValue() throws PDFException {
		((TextBox) getWidget().getField()).setValue(textPane.getText());
		// Repainting the parent redraws the page, so the field shows its new value.
		getParent().repaint();
	}

	/**
	 * Loads the value from the form field
	 */
	@Override
	public void loadValue() throws PDFException {
		String value = PdfUtils.toStringOrNull(((TextBox) getWidget().getField()).getValue());
		textPane.setText(value);
	}

	/**
	 * Handles mouse events
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Equality with BUTTON1_MASK accepts only a plain left click made without modifier keys.
		if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
			if (e.getClickCount() == 1) {
				setActive(true);
			}
		}
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (textPane != null)
			textPane.requestFocus();
	}

	@Override
	public void focusLost(FocusEvent e) {
		// A commit happens only on a permanent loss of focus from the pane, and only when focus is
		// not moving to the component that getFocusComponent returns.
		if (!e.isTemporary() && (textPane == null || e.getSource() == textPane)
				&& e.getOppositeComponent() != getFocusComponent()) {
			commitEdit();
		}
	}
}
