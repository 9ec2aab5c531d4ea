/*
 * Parses a PostScript calculator function from a stream into a tree of procedures and runs it on
 * an operand stack. The constructor feeds each token to parseToken, which returns the procedure
 * that later tokens belong to. An opening brace starts a child; a closing brace adds the finished
 * child to its parent as an operand and returns the parent. The first procedure returned becomes
 * program. evaluate pushes the domain-clamped inputs, runs program, and pops what remains into the
 * result, clamped to Range.
 */
package com.solvalio.pdfViewer.functions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PeekInputStream;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdf.ui.Tokenizer;
import com.solvalio.pdfViewer.postscript.PostScriptOperand;
import com.solvalio.pdfViewer.postscript.PostScriptOperator;
import com.solvalio.pdfViewer.postscript.PostScriptProcedure;

import java.io.ByteArrayInputStream;
import java.util.Stack;

public class PostScriptFunction extends FunctionEvaluator {
	private PostScriptProcedure program;

	public PostScriptFunction (StreamObject funct) throws PDFException {
		super (funct);
		
		PostScriptProcedure current = new PostScriptProcedure (null);
		PeekInputStream str = new PeekInputStream(new ByteArrayInputStream(funct.getDecodedBytes()));
		Tokenizer tok = new Tokenizer();
		Object next = tok.readObject (str);
		while (!(next instanceof Tokenizer.EndOfStream)) {
			current = parseToken (next, current);
			if (program == null) {
				program = current;
			}
			next = tok.readObject (str);
		}
	}
	
	public float[] evaluate (float[] x) throws PDFException{
		float[] clampedX = new float[x.length];
		for (int i = 0; i < x.length; i++) { //clip domain
			clampedX[i] = Math.min (Math.max(x[i], domain[i][0]), domain[i][1]);		
		}
		
		Stack stack = new Stack();
		for (int i = 0; i < x.length; i++) {
			stack.push(new Double(clampedX[i]));
		}
		program.execute(stack);
		
		float[] result = new float[stack.size()];
		// Pops from the top down into descending indices, so stack order is kept: a stack holding
		// 0.2 then 0.7 gives [0.2, 0.7].
		for (int i = result.length - 1; stack.size() > 0; i--) {
			result[i] = PdfUtils.toFloat(stack.pop()); 
			result[i] = Math.min (Math.max(result[i], range[i][0]), range[i][1]); //clip at range
		}
		
		return result;
	}
	
	public PostScriptProcedure parseToken (Object token, PostScriptProcedure currentBlock) throws PDFException {
		if (token instanceof String) {
			if (PdfUtils.equalsIgnoreCase2 (token, "{")) { 
				return new PostScriptProcedure (currentBlock);
			} else if (PdfUtils.equalsIgnoreCase2(token, "}")) {
				if (currentBlock.getParent() != null) {
					currentBlock.getParent().addOperand(new PostScriptOperand(currentBlock));
				}
				return currentBlock.getParent();
			}
			PostScriptOperator nextComm = PostScriptOperator.forName((String)token);
			if (nextComm != null) {
				currentBlock.addOperator(nextComm);
				return currentBlock;
			}
			throw new PDFException ("Unrecognized postscript command: " + token);
		} else if (token instanceof Integer || token instanceof Double || token instanceof Boolean) {
			currentBlock.addOperand(new PostScriptOperand(token));
			return currentBlock;
		}
		throw new PDFException ("Unrecognized postscript token: " + token);
	}
	
}
