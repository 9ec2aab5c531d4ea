/*
 * Splits a byte stream into tokens, skipping whitespace and % comments. Numbers come back as
 * Integer or Double, true and false as Boolean, and braces as one-character strings. Any other run
 * comes back as a String, and end of input as an EndOfStream instance.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;

import java.io.IOException;

public class Tokenizer {
	/**
	 * Indexed by byte value: 0 is regular, 1 whitespace and 2 delimiter; a keyword stops at the
	 * first byte that is not regular.
	 */
	private static int[] CHAR_TYPES;
	
	public static final int EOF = -1;
	
	static {
		CHAR_TYPES = new int[256];
		
		// Whitespace
		CHAR_TYPES[0] = 1;
		CHAR_TYPES[9] = 1;
		CHAR_TYPES[10] = 1;
		CHAR_TYPES[12] = 1;
		CHAR_TYPES[13] = 1;
		CHAR_TYPES[32] = 1;
		
		// Special
		CHAR_TYPES['%'] = 2;
		CHAR_TYPES['('] = 2;
		CHAR_TYPES[')'] = 2;
		CHAR_TYPES['/'] = 2;
		CHAR_TYPES['<'] = 2;
		CHAR_TYPES['>'] = 2;
		CHAR_TYPES['['] = 2;
		CHAR_TYPES[']'] = 2;
		CHAR_TYPES['{'] = 2;
		CHAR_TYPES['}'] = 2;
	}
	
	public Object readObject(PeekInputStream is) throws PDFException {
		try {
			int ch = readNextSignificant(is);
			
			if (ch == EOF) {
				return new EndOfStream();
			}
			
			if ((ch >= '0' && ch <= '9') || ch == '-' || ch == '.') {
				return readNumber(ch, is);
			} else if (ch == '{' || ch == '}') {
				return String.valueOf((char) ch);
			} else {
				return readKeyword(ch, is);
			}
		} catch (IOException x) {
			throw new PDFException("Error reading file.");
		}
	}
	
	/**
	 * The first byte is kept whatever its type, so /Type yields the string "/Type"; the byte that
	 * stops the run stays unread because it was only peeked.
	 */
	private Object readKeyword(int ch, PeekInputStream is) throws IOException {
		StringBuffer buf = new StringBuffer();
		buf.append((char) ch);
		
		while ((ch = is.peek()) != EOF && CHAR_TYPES[ch] == 0) {
			is.discardPeeked();
			buf.append((char) ch);
		}
		
		String s = buf.toString();
		// Only the whole keywords give booleans; "trueish" stays a keyword.
		if (s.equals("true")) {
			return Boolean.TRUE;
		} else if (s.equals("false")) {
			return Boolean.FALSE;
		}
		
		return s;
	}
	
	/**
	 * Digits build intPart, so -12 gives Integer -12; a dot hands over to readDecimal, which is
	 * also where a leading dot or a minus followed by a dot ends up.
	 */
	private Number readNumber(int ch, PeekInputStream is) throws IOException {
		boolean minus = false;
		int intPart = 0;
		
		if (ch == '-') {
			minus = true;
		} else if (ch == '.') {
			return readDecimal(is, intPart, minus);
		} else {
			intPart = ch - '0';
		}
		
		while (true) {
			ch = is.peek();
			
			if (PdfUtils.isDigit(ch)) {
				is.discardPeeked();
				intPart = intPart * 10 + (ch - '0');
			} else if (ch == '.') {
				is.discardPeeked();
				return readDecimal(is, intPart, minus);
			} else {
				if (minus) {
					intPart = -intPart;
				}
				
				return new Integer(intPart);
			}
		}
	}
	
	/**
	 * Each digit adds its value times a place factor that starts at 0.1 and shrinks tenfold, so
	 * 3.25 becomes 3 + 0.2 + 0.05.
	 */
	private Double readDecimal(PeekInputStream is, int intPart, boolean minus) throws IOException {
		double value = intPart;
		
		double dec = 0.1;
		
		int ch;
		while (true) {
			ch = is.peek();
			
			if (PdfUtils.isDigit((char) ch)) {
				is.discardPeeked();
				
				value += dec * (ch - '0');
				dec *= 0.1;
			} else {
				if (minus) {
					value = -value;
				}
				
				return new Double(value);
			}
		}
	}
	
	/**
	 * A comment runs up to and including the next CR or LF; the method returns the first byte that
	 * is neither whitespace nor part of a comment.
	 */
	private int readNextSignificant(PeekInputStream is) throws IOException {
		int ch;
		boolean isComment = false;
		
		while ((ch = is.read()) != EOF) {
			if (isComment) {
				if (ch == '\r' || ch == '\n') {
					isComment = false;
				}
				continue;
			}
			
			if (ch == '%') {
				isComment = true;
				continue;
			}
			
			if (CHAR_TYPES[ch] != 1) {
				return ch;
			}
		}
		
		return EOF;
	}
	
	/**
	 * Marker returned at end of input, distinct from every token type.
	 */
	public class EndOfStream {
		
	}
}
