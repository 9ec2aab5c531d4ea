package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.form.data.ComboBox;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The view of a combo box field: a drop-down of the option texts, whose choice is stored as the
 * option's export value. A text typed in that is no option is stored as it is.
 */
public class ComboComponent extends WidgetAnnotationView implements ActionListener {
	private JComboBox comboBox;

	public ComboComponent(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
		setCursor(getHandCursor());
	}

	private ComboBox getComboField() {
		return (ComboBox) getWidget().getField();
	}

	public JComponent createComponent() {
		comboBox = new JComboBox();
		// Editable so that a text matching no option can be typed and stored as it is.
		comboBox.setEditable(true);
		Vector options = getComboField().getExportOptions();
		// Items follow export-option order, so a combo index is also an index into
		// getExportOptions; saveValue relies on this.
		for (int i = 0; options != null && i < options.size(); i++) {
			comboBox.addItem(getComboField().getOptionText(i));
		}
		// Only the editor is listened to: the combo passes its focus on to the editor, which does
		// not leave the field.
		comboBox.getEditor().getEditorComponent().addFocusListener(this);
		comboBox.addActionListener(this);
		return comboBox;
	}

	public void loadValue() throws PDFException {
		Vector options = getComboField().getExportOptions();
		// The stored value is an export value, so it is looked up among the export options, not
		// the texts. A value matching none is shown as typed text.
		int index = options == null ? -1 : options.indexOf(getComboField().getValue());
		if (index >= 0) {
			comboBox.setSelectedIndex(index);
		} else {
			comboBox.setSelectedItem(getComboField().getValue());
		}
	}

	public void saveValue() throws PDFException {
		Vector values = new Vector();
		// -1 for typed text matching no item: then the text itself is stored, and with nothing
		// selected, an empty list.
		int index = comboBox.getSelectedIndex();
		if (index >= 0) {
			values.add(getComboField().getExportOptions().get(index));
		} else if (comboBox.getSelectedItem() != null) {
			values.add(comboBox.getSelectedItem().toString());
		}
		getComboField().setValues(values);
	}

	public void setActive(boolean active) {
		super.setActive(active);
		if (active && comboBox != null)
			comboBox.requestFocus();
	}

	public void actionPerformed(ActionEvent e) {
		// Only an edit finished in the editor commits here; other action events are ignored.
		if ("comboBoxEdited".equals(e.getActionCommand())) { //$NON-NLS-1$
			commitEdit();
		}
	}
}
