package com.solvalio.pdf.form;

/**
 * A combo box field.
 */
public interface ComboField extends FormField {
}
