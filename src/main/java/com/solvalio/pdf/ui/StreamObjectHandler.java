package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.Operator;

import java.util.Stack;

/**
 * Receives what BaseParser.parseInto reads: each keyword with the objects read before it, and at
 * the end of the input the objects left (with a null keyword).
 */
public interface StreamObjectHandler {
	/**
	 * Implementations must accept a null keyword, which marks the end of the input.
	 */
	public void onStreamObject(Operator keyword, Stack arguments) throws PDFException;
}
