/*
 * Edits a text field through a borderless, transparent JTextField. loadValue shows the field's
 * value, saveValue writes the typed text back, and Enter fires the action event, which calls
 * commitEdit. Focus events go to this view. createComponent must run before loadValue and
 * saveValue, which use the text field it creates.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.form.data.TextBox;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The view of a one-line text field; Enter or leaving the field stores the text.
 */
public class SingleLineTextField extends WidgetAnnotationView implements ActionListener {
	private JTextField textField;

	public SingleLineTextField(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);

		// Only an editable widget gets the text cursor; others keep the default.
		if (getWidget().isEditable())
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	}

	public JComponent createComponent() {
		textField = new JTextField();
		textField.setOpaque(false);
		textField.setBorder(BorderFactory.createEmptyBorder());
		textField.setMargin(new Insets(0, 2, 0, 2));
		textField.addFocusListener(this);
		textField.addActionListener(this);
		return textField;
	}

	public void loadValue() throws PDFException {
		textField.setText(PdfUtils.toStringOrNull(((TextBox) getWidget().getField()).getValue()));
	}

	public void saveValue() throws PDFException {
		((TextBox) getWidget().getField()).setValue(textField.getText());
	}

	/**
	 * Focus is asked for only once createComponent has built the text field.
	 */
	public void setActive(boolean active) {
		super.setActive(active);
		if (active && textField != null)
			textField.requestFocus();
	}

	public void actionPerformed(ActionEvent e) {
		commitEdit();
	}
}
