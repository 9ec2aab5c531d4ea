package com.solvalio.pdf.form;

/**
 * A field of an interactive form.
 */
public interface FormField {
}
