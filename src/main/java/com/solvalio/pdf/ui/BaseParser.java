package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.BooleanObject;
import com.solvalio.pdf.objects.EndMarker;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.Operator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Reads PDF objects from a stream: numbers, names, strings, arrays, dictionaries, references
 * (n g R) and keywords, which come back as Operator objects.
 */
public class BaseParser {
	/**
	 * Compared by identity in readObject, so nextToken must hand back these very objects. Another
	 * Operator("]") would not close an array.
	 */
	private static final Operator ARRAY_END = new Operator("]");
	private static final Operator DICT_END = new Operator(">>");

	/** Tokens read ahead while looking for a reference, with the stream they came from. */
	private LinkedList<PdfObject> pending = new LinkedList<PdfObject>();
	/**
	 * Read-ahead tokens belong to this stream only. Passing another stream drops them.
	 */
	private PeekInputStream pendingSource;

	public BaseParser() {
	}

	/**
	 * Reads the next whole object; an EndMarker at the end of the input. Closing brackets
	 * without an opening one come back as the Operators "]" and ">>".
	 */
	public PdfObject parseObject(PeekInputStream is) throws PDFException {
		try {
			return readObject(is);
		} catch (IOException e) {
			throw new PDFException("Error reading PDF data: " + e.getMessage());
		}
	}

	/**
	 * Reads objects onto a stack and hands it to the handler at each keyword; at the end of the
	 * input, objects still on the stack go to the handler with a null keyword.
	 */
	public void parseInto(StreamObjectHandler handler, PeekInputStream is) throws PDFException {
		// One stack serves the whole input. It is cleared after each handler call, so a handler
		// must copy what it keeps.
		Stack arguments = new Stack();
		while (true) {
			PdfObject obj = parseObject(is);
			if (obj instanceof EndMarker) {
				if (!arguments.isEmpty()) {
					handler.onStreamObject(null, arguments);
				}
				return;
			} else if (obj instanceof Operator) {
				handler.onStreamObject((Operator) obj, arguments);
				arguments.clear();
			} else {
				arguments.push(obj);
			}
		}
	}

	protected PdfObject createName(String value) throws PDFException {
		return new PdfName(value);
	}

	protected PdfString createString(CharBuilder buffer) throws IOException {
		return new PdfString(buffer.toCharArray());
	}

	private PdfObject readObject(PeekInputStream is) throws IOException, PDFException {
		PdfObject token = nextToken(is);
		if (token instanceof NumberObject) {
			// n g R: two more tokens decide whether this number starts a reference.
			PdfObject second = nextToken(is);
			if (second instanceof NumberObject) {
				PdfObject third = nextToken(is);
				if (third instanceof Operator && third.matches("R")) {
					return new PdfReference(((NumberObject) token).getValue(), ((NumberObject) second).getValue());
				}
				// Pushed back in front of second, so the next reads return second, then third. For
				// example, "1 2 3 R" reads as 1 and then the reference 2 3 R.
				pending.addFirst(third);
			}
			pending.addFirst(second);
			return token;
		}
		if (token instanceof Operator) {
			String word = ((Operator) token).getValue();
			if (word.equals("[")) {
				ArrayObject array = new ArrayObject();
				while (true) {
					PdfObject element = readObject(is);
					// An array left open at the end of the input ends there, with the elements
					// read so far.
					if (element == ARRAY_END || element instanceof EndMarker) {
						return array;
					}
					array.addElement(element);
				}
			} else if (word.equals("<<")) {
				PdfDictionary dict = new PdfDictionary();
				while (true) {
					PdfObject key = readObject(is);
					if (key == DICT_END || key instanceof EndMarker) {
						return dict;
					}
					// The value is read even for a key that is not a name, so the pair is skipped
					// as a whole. A key without a value is dropped.
					PdfObject value = readObject(is);
					if (value == DICT_END || value instanceof EndMarker) {
						return dict;
					}
					if (key instanceof PdfName) {
						dict.put(((PdfName) key).getName(), value);
					}
				}
			} else if (word.equals("true")) {
				return new BooleanObject(true);
			} else if (word.equals("false")) {
				return new BooleanObject(false);
			} else if (word.equals("null")) {
				return new PdfNull();
			}
		}
		return token;
	}

	private PdfObject nextToken(PeekInputStream is) throws IOException, PDFException {
		if (pendingSource != is) {
			pending.clear();
			pendingSource = is;
		}
		if (!pending.isEmpty()) {
			return pending.removeFirst();
		}

		int c = skipWhitespace(is);
		if (c == -1) {
			return new EndMarker();
		}
		switch (c) {
		case '/':
			return createName(readName(is));
		case '(':
			return readLiteralString(is);
		case '<':
			if (is.peek() == '<') {
				is.read();
				return new Operator("<<");
			}
			return readHexString(is);
		// A single ">" also comes back as DICT_END.
		case '>':
			if (is.peek() == '>') {
				is.read();
			}
			return DICT_END;
		case '[':
			return new Operator("[");
		case ']':
			return ARRAY_END;
		case '{':
		case '}':
			return new Operator(String.valueOf((char) c));
		}

		// Peeking leaves the whitespace or delimiter that ends the word for the next token.
		StringBuffer word = new StringBuffer();
		word.append((char) c);
		while (true) {
			int p = is.peek();
			if (p == -1 || CharTypes.isWhitespace((char) p) || CharTypes.isDelimiter((char) p)) {
				break;
			}
			word.append((char) is.read());
		}
		return toNumberOrKeyword(word.toString());
	}

	/**
	 * A word without a dot becomes a NumberObject when it fits an int, otherwise a RealObject, so
	 * "3000000000" is a RealObject. Any other word of only signs, dots and digits is read as 0:
	 * for example "1-2", "1.2.3", or a number too long for a long. A word that starts with a digit
	 * but holds a letter, such as "2a", is an Operator.
	 */
	private static PdfObject toNumberOrKeyword(String word) {
		char first = word.charAt(0);
		if ((first >= '0' && first <= '9') || first == '-' || first == '+' || first == '.') {
			try {
				if (word.indexOf('.') < 0) {
					long value = Long.parseLong(word);
					if (value == (int) value) {
						return new NumberObject((int) value);
					}
					return new RealObject(value);
				}
				return new RealObject(Double.parseDouble(word));
			} catch (NumberFormatException e) {
				// not a number: a keyword, or a malformed number such as "--1" read as 0
				if (word.matches("[-+.0-9]+")) {
					return new NumberObject(0);
				}
			}
		}
		return new Operator(word);
	}

	/**
	 * Skips whitespace and comments; returns the first other byte, or -1.
	 */
	private static int skipWhitespace(PeekInputStream is) throws IOException {
		// A comment runs to CR or LF. That end of line is whitespace, so skipping goes on after
		// it. A comment that reaches the end of input gives -1.
		while (true) {
			int c = is.read();
			if (c == '%') {
				do {
					c = is.read();
				} while (c != -1 && c != '\r' && c != '\n');
			}
			if (c == -1 || !CharTypes.isWhitespace((char) c)) {
				return c;
			}
		}
	}

	private static String readName(PeekInputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		while (true) {
			int p = is.peek();
			if (p == -1 || CharTypes.isWhitespace((char) p) || CharTypes.isDelimiter((char) p)) {
				break;
			}
			int c = is.read();
			// "#" followed by two hex digits is one byte, so "/A#20B" reads "A B". One hex digit
			// alone gives that digit's value, and "#" followed by no hex digit stays "#".
			if (c == '#') {
				int h1 = is.peek();
				if (PdfUtils.isHexDigit(h1)) {
					is.read();
					int h2 = is.peek();
					if (PdfUtils.isHexDigit(h2)) {
						is.read();
						c = PdfUtils.hexDigitValue(h1) * 16 + PdfUtils.hexDigitValue(h2);
					} else {
						c = PdfUtils.hexDigitValue(h1);
					}
				}
			}
			bytes.write(c);
		}
		byte[] b = bytes.toByteArray();
		String name = new String(b, java.nio.charset.StandardCharsets.UTF_8);
		// Names that are not UTF-8 keep their bytes as characters.
		return name.indexOf('\uFFFD') < 0 ? name : new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	private PdfString readLiteralString(PeekInputStream is) throws IOException {
		CharBuilder buffer = new CharBuilder();
		// Unescaped parentheses must balance: "(a(b)c)" keeps "a(b)c". The end of input ends the
		// string with what was read.
		int depth = 1;
		while (true) {
			int c = is.read();
			if (c == -1) {
				break;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				if (--depth == 0) {
					break;
				}
			} else if (c == '\r') {
				// an end of line in a string is read as a single line feed
				if (is.peek() == '\n') {
					is.read();
				}
				c = '\n';
			} else if (c == '\\') {
				c = is.read();
				// An unknown escape keeps the character without the backslash, so "\(" gives "(".
				switch (c) {
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case '\r':
					if (is.peek() == '\n') {
						is.read();
					}
					continue;
				case '\n':
					continue;
				// For a backslash at the end of input, the next read gives -1 and the string ends.
				case -1:
					continue;
				default:
					// Up to three octal digits make one byte, and higher bits are dropped. For
					// example, "\101" gives 'A' and "\777" gives 255.
					if (c >= '0' && c <= '7') {
						int value = c - '0';
						for (int i = 0; i < 2 && is.peek() >= '0' && is.peek() <= '7'; i++) {
							value = value * 8 + (is.read() - '0');
						}
						c = value & 0xFF;
					}
				}
			}
			// Each byte becomes one char, with no decoding.
			buffer.append((char) c);
		}
		return createString(buffer);
	}

	private PdfString readHexString(PeekInputStream is) throws IOException {
		CharBuilder buffer = new CharBuilder();
		int high = -1;
		while (true) {
			int c = is.read();
			if (c == -1 || c == '>') {
				break;
			}
			// Whitespace and any other non-hex character inside the brackets are skipped, so "<41
			// 42>" gives "AB".
			if (!PdfUtils.isHexDigit(c)) {
				continue;
			}
			if (high < 0) {
				high = PdfUtils.hexDigitValue(c);
			} else {
				buffer.append((char) (high * 16 + PdfUtils.hexDigitValue(c)));
				high = -1;
			}
		}
		// An odd final digit is read as if followed by 0.
		if (high >= 0) {
			buffer.append((char) (high * 16));
		}
		return createString(buffer);
	}
}
