package com.solvalio.pdf.ui;

/**
 * The PDF character classes that end a token: whitespace and delimiters. Every other character is
 * regular and continues a token.
 */
public class CharTypes {
	private CharTypes() {
	}

	/**
	 * PDF whitespace: NUL, TAB, LF, FF, CR and SPACE.
	 */
	public static boolean isWhitespace(char c) {
		// NUL counts as whitespace, so a zero byte separates tokens.
		return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
	}

	/**
	 * PDF delimiters: ( ) &lt; &gt; [ ] { } / and %.
	 */
	public static boolean isDelimiter(char c) {
		switch (c) {
		case '(':
		case ')':
		case '<':
		case '>':
		case '[':
		case ']':
		case '{':
		case '}':
		case '/':
		// Because '%' ends a token, a comment can follow a word directly: "12%x" reads 12.
		case '%':
			return true;
		default:
			return false;
		}
	}
}
