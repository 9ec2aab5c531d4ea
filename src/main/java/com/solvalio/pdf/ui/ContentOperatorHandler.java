package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.Operator;

import java.util.Stack;

/**
 * Receives the operators of a content stream, each with the operands read before it (the last
 * operand on top). An inline image comes as the operator EI with the image stream as operand.
 */
public interface ContentOperatorHandler {
	/**
	 * Except for EI, operands is the parser's own stack, cleared after execute returns. Copy
	 * anything that must outlive the call.
	 */
	public void execute(Operator operator, Stack operands) throws PDFException;
}
