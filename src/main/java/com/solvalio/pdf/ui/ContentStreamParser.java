package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.Operator;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.StreamObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Stack;

/**
 * Reads a content stream and hands each operator with its operands to a handler. An inline
 * image (BI keys and values ID data EI) is handed on as EI with a stream holding the keys and
 * the data.
 */
public class ContentStreamParser {
	public void parse(final ContentOperatorHandler handler, final ContentStreamReader in) throws PDFException {
		new BaseParser().parseInto(new StreamObjectHandler() {
			public void onStreamObject(Operator keyword, Stack arguments) throws PDFException {
				// A null keyword comes only at the end of the input. Because the stack is cleared
				// after BI, at ID it holds just the image's keys and values.
				if (keyword == null || keyword.matches("BI")) { //$NON-NLS-1$
					// operands left at the end, and the start of an inline image, are dropped
					return;
				}
				if (keyword.matches("ID")) { //$NON-NLS-1$
					Stack operands = new Stack();
					// The data is read straight from in before the parser reads on, so parsing
					// resumes after EI.
					operands.push(readInlineImage(arguments, in));
					handler.execute(new Operator("EI"), operands); //$NON-NLS-1$
					return;
				}
				handler.execute(keyword, arguments);
			}
		}, in);
	}

	/**
	 * Builds the stream of an inline image from its key/value operands and the data that
	 * follows ID up to EI (white space, EI, then white space or the end).
	 */
	private static StreamObject readInlineImage(Stack keysAndValues, ContentStreamReader in) throws PDFException {
		StreamObject image = new StreamObject();
		// Keys and values alternate. An odd last entry is dropped, and a key that is not a name
		// drops its value.
		for (int i = 0; i + 1 < keysAndValues.size(); i += 2) {
			PdfObject key = (PdfObject) keysAndValues.get(i);
			if (key instanceof PdfName) {
				image.put(((PdfName) key).getName(), (PdfObject) keysAndValues.get(i + 1));
			}
		}

		try {
			// the single white space after ID
			in.read();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int c = in.read();
			while (c != -1) {
				// The image ends at whitespace, then EI, then whitespace or the end of input. That
				// whitespace before EI is not part of the data. A near match writes back the bytes
				// it consumed: "\nEX" keeps "\nE" and goes on at "X".
				if (CharTypes.isWhitespace((char) c) && in.peek() == 'E') {
					in.read();
					if (in.peek() == 'I') {
						in.read();
						int after = in.peek();
						if (after == -1 || CharTypes.isWhitespace((char) after)) {
							// The byte after EI is only peeked, so it is left for the parser.
							break;
						}
						data.write(c);
						data.write('E');
						data.write('I');
					} else {
						data.write(c);
						data.write('E');
					}
					c = in.read();
					continue;
				}
				data.write(c);
				c = in.read();
			}
			image.setData(data.toByteArray());
		} catch (IOException e) {
			throw new PDFException("Error reading inline image: " + e.getMessage()); //$NON-NLS-1$
		}
		return image;
	}
}
