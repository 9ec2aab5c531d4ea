/*
 * Edits a list-box field through a scrolled JList of option texts. createComponent builds the
 * list; loadValue selects the rows that match the field's values, and saveValue stores the export
 * value of each selected row. Both use the list that createComponent sets, so it must run first.
 */
package com.solvalio.pdfViewer.sound;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.form.data.ListBox;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The view of a list box field: a list of the option texts, whose selected options are stored as
 * their export values.
 */
public class ListBoxView extends WidgetAnnotationView {
	private JList list;

	public ListBoxView(Annotation annotation, Point2D point, IPDFActionHandler actionHandler) {
		super(annotation, point, actionHandler);
		setCursor(getHandCursor());
	}

	private ListBox getListField() {
		return (ListBox) getWidget().getField();
	}

	public JComponent createComponent() {
		Vector texts = new Vector();
		Vector options = getListField().getExportOptions();
		// Row i holds option text i, so a list index is also an index into the export options,
		// which saveValue relies on.
		for (int i = 0; options != null && i < options.size(); i++) {
			texts.add(getListField().getOptionText(i));
		}
		list = new JList(texts);
		list.setSelectionBackground(SELECTION_COLOR);
		list.setSelectionForeground(Color.white);
		list.addFocusListener(this);
		return new JScrollPane(list);
	}

	public void loadValue() throws PDFException {
		int[] indices = getListField().getSelectedIndices(getListField().getValues());
		// When getSelectedIndices gives null, an empty array is passed instead, so no row is
		// selected.
		list.setSelectedIndices(indices != null ? indices : new int[0]);
	}

	public void saveValue() throws PDFException {
		Vector values = new Vector();
		int[] indices = list.getSelectedIndices();
		for (int i = 0; i < indices.length; i++) {
			values.add(getListField().getExportOptions().get(indices[i]));
		}
		getListField().setValues(values);
	}

	/**
	 * Focus is asked for only once createComponent has built the list.
	 */
	public void setActive(boolean active) {
		super.setActive(active);
		if (active && list != null)
			list.requestFocus();
	}
}
