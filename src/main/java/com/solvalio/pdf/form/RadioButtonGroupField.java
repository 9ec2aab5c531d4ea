package com.solvalio.pdf.form;

/**
 * A group of radio buttons, one of which may be selected.
 */
public interface RadioButtonGroupField extends FormField {
}
