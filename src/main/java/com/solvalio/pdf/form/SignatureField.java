package com.solvalio.pdf.form;

/**
 * A signature field.
 */
public interface SignatureField extends FormField {
}
