package com.solvalio.pdf.form;

/**
 * Told when a field's widget gains or loses the keyboard focus.
 */
public interface FieldListener {
	/**
	 * Called with the field whose widget just took the focus.
	 */
	public void focusGained(FormField field);

	public void focusLost(FormField field);
}
