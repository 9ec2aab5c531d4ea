package com.solvalio.pdfViewer.postscript;

import com.solvalio.pdf.PDFException;

import java.util.Stack;
import java.util.Vector;

/**
 * A procedure of a type 4 (PostScript calculator) function: operands and operators in the order
 * they were written.
 */
public class PostScriptProcedure {
	/**
	 * Kept only for getParent; execute does not use it.
	 */
	private PostScriptProcedure parent;
	/**
	 * Operands and operators mixed, in written order; execute treats any item that is not an
	 * operand as an operator.
	 */
	private Vector items = new Vector();

	/**
	 * @param parent the procedure this one is written in, or null for the outermost.
	 */
	public PostScriptProcedure(PostScriptProcedure parent) {
		this.parent = parent;
	}

	public PostScriptProcedure getParent() {
		return parent;
	}

	public void addOperand(PostScriptOperand operand) {
		items.addElement(operand);
	}

	public void addOperator(PostScriptOperator operator) {
		items.addElement(operator);
	}

	/**
	 * Runs the procedure on the stack: operands are pushed (a procedure is pushed as itself, not
	 * run), operators act on the stack.
	 */
	public void execute(Stack stack) throws PDFException {
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof PostScriptOperand) {
				stack.push(((PostScriptOperand) item).getValue());
			} else {
				((PostScriptOperator) item).execute(stack);
			}
		}
	}
}
