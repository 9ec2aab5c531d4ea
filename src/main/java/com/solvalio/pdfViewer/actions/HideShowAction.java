package com.solvalio.pdfViewer.actions;

import com.solvalio.pdf.form.data.FormField2;

/**
 * Hides or shows a form field. The field is named in the PDF; the field object is attached once
 * the form is loaded.
 */
public class HideShowAction extends Action {
	private String fieldName;
	private boolean hide;
	private FormField2 field;

	public HideShowAction(String fieldName, boolean hide) {
		this.fieldName = fieldName;
		this.hide = hide;
	}

	public String getActionType() {
		// Hiding and showing share the PDF type Hide; isHide tells which one this is.
		return "Hide";
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * True to hide the field, false to show it.
	 */
	public boolean isHide() {
		return hide;
	}

	/**
	 * The field the name stands for, or null while none is attached.
	 */
	public FormField2 getField() {
		return field;
	}

	/**
	 * Passing null detaches the field again.
	 */
	public void setField(FormField2 field) {
		this.field = field;
	}
}
