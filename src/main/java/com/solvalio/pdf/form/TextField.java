package com.solvalio.pdf.form;

/**
 * A text field.
 */
public interface TextField extends FormField {
}
