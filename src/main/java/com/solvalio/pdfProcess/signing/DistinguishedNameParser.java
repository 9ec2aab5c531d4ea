/*
 * Splits a distinguished-name string such as "CN=a+O=b, C=x" into relative distinguished names
 * (RDNs), each holding its type=value pairs, and decodes or re-encodes single values. A parser
 * instance moves one shared cursor over its character array. The RDN loop calls the pair loop,
 * which calls the type and value readers, and each reader leaves the cursor on the first character
 * it did not consume. Pairs go into an Rdn in sorted order with duplicates dropped, and values are
 * compared through a cached form that is decoded and, optionally, upper-cased.
 */
package com.solvalio.pdfProcess.signing;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Parses the string representation of distinguished names.
 */
class DistinguishedNameParser {
	private final String dn;
	private final char [] chars;
	private final int length;
	/**
	 * Cursor shared by every reader. Each call advances it past what it consumed, and parseRdns
	 * resets it to zero.
	 */
	private int position = 0;
	/**
	 * Passed to every pair built. It decides whether decoded values are upper-cased before they
	 * are compared.
	 */
	private boolean caseSensitive;

	DistinguishedNameParser(String dn, boolean caseSensitive) throws InvalidNameException {
		this.dn = dn;
		this.length = dn.length();
		this.chars = dn.toCharArray();
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Returns RDNs in the reverse of their written order, because each one after the first is
	 * inserted at index zero: "CN=a,O=b" yields [O=b, CN=a]. Commas and semicolons both separate
	 * RDNs, and any other character left after an RDN throws. An empty string gives an empty
	 * vector.
	 */
	Vector parseRdns() throws InvalidNameException {
		position = 0;
		Vector rdns = new Vector(length / 3 + 10);
		if (length == 0)
			return rdns;
		rdns.addElement(parseRdnAvas());
		while (position < length) {
			if (chars[position] == ',' || chars[position] == ';') {
				position++;
				rdns.insertElementAt(parseRdnAvas(), 0);
			} else {
				throw new InvalidNameException("Invalid name: " + dn); //$NON-NLS-1$
			}
		}
		return rdns;
	}
	
	/**
	 * Unlike parseRdns, this does not reset the cursor, and it rejects any text left after the
	 * pairs, including a separator.
	 */
	Rdn parseRdn() throws InvalidNameException {
		Rdn rdn = parseRdnAvas();
		if (position < length)
			throw new InvalidNameException("Invalid RDN: " + dn); //$NON-NLS-1$
		return rdn;
	}

	/**
	 * Reads type=value pairs joined by '+' into one Rdn and stops at the first pair not followed
	 * by '+'. A missing '=' or an empty type throws.
	 */
	private Rdn parseRdnAvas() throws InvalidNameException {
		Rdn rdn = new Rdn();
		while (position < length) {
			skipSpaces();
			String type = readAttributeType();
			skipSpaces();
			if (position >= length || chars[position] != '=')
				throw new InvalidNameException("Invalid name: " + dn); //$NON-NLS-1$
			position++; // skip '='
			skipSpaces();
			String value = readAttributeValue();
			skipSpaces();
			rdn.addAva(new AttributeTypeAndValue(type, value, caseSensitive));
			// A ',' or ';' is left under the cursor for parseRdns to consume.
			if ((position < length) && (chars[position] == '+'))
				position++; // skip '+'
			else
				break;
		}
		return rdn;
	}

	/**
	 * Accepts letters, digits, '.', '-' and inner spaces, then backs off over trailing spaces. So
	 * "CN =x" yields "CN", with the cursor left on the space before '='.
	 */
	private String readAttributeType() throws InvalidNameException {
		int typeStart = position;
		while (position < length) {
			char c = this.chars[position];
			if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == ' ')
				position++;
			else
				break;
		}
		while (position > typeStart && this.chars[position - 1] == ' ')
			position--;
		if (typeStart == position)
			throw new InvalidNameException("Invalid name: " + dn); //$NON-NLS-1$
		return new String(this.chars, typeStart, position - typeStart);
	}

	private String readAttributeValue() throws InvalidNameException {
		if (position < length && this.chars[position] == '#')
			return readHexValue();
		if (position < length && this.chars[position] == '"')
			return readQuotedValue();
		return readPlainValue();
	}

	/**
	 * Keeps the leading '#' in the result and consumes any letters or digits, not only hex digits.
	 * decodeHex checks them later.
	 */
	private String readHexValue() throws InvalidNameException {
		int valueStart = position++;
		while (position < length && Character.isLetterOrDigit(this.chars[position]))
			position++;
		return new String(this.chars, valueStart, position - valueStart);
	}

	/**
	 * Returns the value with both of its quotes. A backslash makes the following character, even a
	 * quote, part of the value. Running off the end without a closing quote throws.
	 */
	private String readQuotedValue() throws InvalidNameException {
		int valueStart = position++;
		while (position < length && this.chars[position] != '"') {
			if (this.chars[position] == '\\')
				position++;
			position++;
		}
		if (position >= length)
			throw new InvalidNameException("Invalid name: " + dn); //$NON-NLS-1$
		position++; // skip '"'
		return new String(this.chars, valueStart, position - valueStart);
	}

	/**
	 * Reads up to the next ',', ';' or '+' ('=' is not a separator) and leaves escapes undecoded.
	 */
	private String readPlainValue() throws InvalidNameException {
		int valueStart = position;
		int lastEscape = -1;
		while (position < length && !atSeparator()) {
			if (this.chars[position] == '\\')
				lastEscape = ++position;
			position++;
		}
		if (position > length)
			throw new InvalidNameException("Invalid name: " + dn); //$NON-NLS-1$
		int valueEnd = position;
		// Trims trailing spaces but stops at the last escaped character. The value a\ followed by
		// one more space (two trailing spaces in all) yields a\ with a single space.
		while (valueEnd > valueStart && (isSpace(this.chars[valueEnd - 1]))
				// an escaped trailing space is kept
				&& (lastEscape != valueEnd - 1))
			valueEnd--;
		return new String(this.chars, valueStart, valueEnd - valueStart);
	}

	private void skipSpaces() {
		while (position < length && isSpace(this.chars[position]))
			position++;
	}

	private boolean atSeparator() {
		if (position < length && (this.chars[position] == ',' || this.chars[position] == ';' || this.chars[position] == '+'))
			return true;
		return false;
	}

	/**
	 * Only space and carriage return count as spaces; tabs do not.
	 */
	private static boolean isSpace(char ch) {
		if (ch == ' ' || ch == '\r')
			return true;
		return false;
	}

	/**
	 * One type=value pair that keeps its raw text. Equality and ordering ignore the case of the
	 * type and compare values by their canonical form.
	 */
	static class AttributeTypeAndValue {
		private final String type;
		private final String value;
		private final boolean valueIsHex;
		private final boolean caseSensitive;
		private String canonicalValue = null;

		AttributeTypeAndValue(String type, String value, boolean caseSensitive) {
			this.type = type;
			this.value = value;
			// Tested on the raw text, so a hex value is compared by its upper-cased text rather
			// than by its decoded bytes.
			valueIsHex = value.startsWith("#"); //$NON-NLS-1$
			this.caseSensitive = caseSensitive;
		}

		public String toString() {
			return type + "=" + value; //$NON-NLS-1$
		}

		/**
		 * Types are ordered by their upper-cased form. Identical raw values skip decoding;
		 * otherwise the canonical forms are compared.
		 */
		public int compareTo(Object _other) {
			AttributeTypeAndValue other = (AttributeTypeAndValue) _other;
			int result = type.toUpperCase().compareTo(other.type.toUpperCase());
			if (result != 0)
				return result;
			if (value.equals(other.value)) // common shortcut
				return 0;
			return getCanonicalValue().compareTo(other.getCanonicalValue());
		}

		public boolean equals(Object other) {
			if (!(other instanceof AttributeTypeAndValue))
				return false;
			AttributeTypeAndValue atav = (AttributeTypeAndValue) other;
			if (!type.equalsIgnoreCase(atav.type))
				return false;
			if (value.equals(atav.value))
				return true;
			return getCanonicalValue().equals(atav.getCanonicalValue());
		}

		/**
		 * Uses the same upper-cased type and canonical value as equals, so pairs that are equal
		 * hash alike.
		 */
		public int hashCode() {
			return type.toUpperCase().hashCode() + getCanonicalValue().hashCode();
		}

		String getType() {
			return type;
		}

		Object getParsedValue() {
			return decodeValue(value);
		}

		/**
		 * Computed once, then cached. Hex text is only upper-cased. Other values are unescaped and
		 * unquoted by decodeValue, then upper-cased unless the pair is case-sensitive, so "Acme"
		 * in quotes and ACME match when case is ignored.
		 */
		private String getCanonicalValue() {
			if (canonicalValue != null)
				return canonicalValue;
			if (valueIsHex)
				canonicalValue = value.toUpperCase();
			else {
				canonicalValue = (String) decodeValue(value);
				if (!caseSensitive)
					canonicalValue = canonicalValue.toUpperCase();
			}
			return canonicalValue;
		}

		/**
		 * A byte array becomes '#' followed by hex digits. Anything else is cast to String and
		 * escaped.
		 */
		static String encodeValue(Object o) {
			if (o instanceof byte[])
				return hexEncode((byte[]) o);
			return escapeString((String) o);
		}

		/**
		 * Puts a backslash before every special character and before each leading or trailing
		 * space, so " a,b" becomes "\ a\,b".
		 */
		private static String escapeString(String value) {
			String specials = ",=+<>#;\"\\"; //$NON-NLS-1$
			char[] chars = value.toCharArray();
			StringBuffer sb = new StringBuffer(2 * value.length());
			int s = 0, e = chars.length - 1;
			while (s < chars.length && isSpace(chars[s]))
				s++;
			while (e >= 0 && isSpace(chars[e]))
				e--;
			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				if (i < s || i > e || specials.indexOf(c) >= 0)
					sb.append('\\');
				sb.append(c);
			}
			return new String(sb);
		}

		private static String hexEncode(byte[] o) {
			StringBuffer sb = new StringBuffer(1 + 2 * o.length);
			sb.append("#"); //$NON-NLS-1$
			for (int i = 0; i < o.length; i++) {
				byte b = o[i];
				// Masking with 0xF discards the byte's sign extension, so a single byte -1 gives
				// 'f' twice and, after upper-casing, "#FF".
				sb.append(Character.forDigit(0xF & (b >>> 04), 16));
				sb.append(Character.forDigit(0xF & (b >>> 00), 16));
			}
			return new String(sb).toUpperCase();
		}

		/**
		 * Trims spaces, then returns a byte array for text starting with '#' and a String
		 * otherwise. Surrounding quotes are removed only when both ends have one.
		 */
		static Object decodeValue(String value) {
			char[] chars = value.toCharArray();
			int pos = 0;
			int end = chars.length;
			while (pos < end && isSpace(chars[pos]))
				pos++;
			while (pos < end && isSpace(chars[end - 1]))
				end--;
			if (pos >= end) {
				return ""; //$NON-NLS-1$
			}
			if (chars[pos] == '#') {
				pos++;
				return decodeHex(chars, pos, end);
			}
			if (chars[pos] == '\"' && chars[end - 1] == '\"') {
				pos++;
				end--;
			}
			StringBuffer sb = new StringBuffer(end - pos);
			while (pos < end) {
				char ch = chars[pos];
				// A backslash before a non-alphanumeric character yields that character. Before a
				// letter or digit it starts a run of \hh escapes read as UTF-8, so "\C3\A9" gives
				// "é". A backslash that is the final character is kept as is.
				if (ch == '\\' && pos + 1 < end) {
					if (!Character.isLetterOrDigit(chars[pos + 1])) {
						ch = chars[++pos];
						sb.append(ch);
					} else {
						// hex escapes start at the backslash
						byte[] utf8Bytes = decodeUtf8Escapes(chars, pos, end);
						try {
							sb.append(new String(utf8Bytes, "UTF8")); //$NON-NLS-1$
						} catch (UnsupportedEncodingException consumed) {
						}
						if (utf8Bytes.length == 0) {
							// no valid hex escape follows, so the next character is taken literally
							sb.append(chars[++pos]);
						} else {
							// Each decoded byte used three characters, and the loop's pos++ below
							// supplies the last of them.
							pos += utf8Bytes.length * 3 - 1;
						}
					}
				} else {
					sb.append(ch);
				}
				pos++;
			}
			return new String(sb);
		}

		/**
		 * Pairs hex digits into bytes and stops at the first pair that is not hex. An odd digit
		 * count or any bad digit leaves pos short of end and throws; "#0A1" is one such case.
		 */
		private static byte[] decodeHex(char[] chars, int pos, int end) {
			byte[] decoded = new byte[(end - pos) / 2];
			int decPos = 0;
			while (pos + 1 < end) {
				int ch0 = Character.digit(chars[pos], 16);
				int ch1 = Character.digit(chars[pos + 1], 16);
				if ((ch0 < 0) || (ch1 < 0))
					break;
				decoded[decPos++] = (byte) ((ch0 << 4) + ch1);
				pos += 2;
			}
			// check if the value starts with '#' but has invalid digits after
			// that
			if (pos != end)
				throw new IllegalArgumentException("Illegal attribute value: #" + new String(chars)); //$NON-NLS-1$
			return decoded;
		}

		/**
		 * Decodes consecutive three-character \hh groups starting at pos. It stops at anything
		 * else or when fewer than three characters remain, and returns only the bytes read. An
		 * empty array means the first group was not an escape.
		 */
		private static byte[] decodeUtf8Escapes(char[] chars, int pos, int end) {
			byte[] decoded = new byte[(end - pos) / 3];
			int decPos = 0;
			for (;;) {
				if (pos + 2 >= end)
					break;
				char ch0 = chars[pos++];
				if (ch0 != '\\')
					break;
				int ch1 = Character.digit(chars[pos++], 16);
				int ch2 = Character.digit(chars[pos++], 16);
				if ((ch1 < 0) || (ch2 < 0))
					break;
				decoded[decPos++] = (byte) ((ch1 << 4) + ch2);
			}
			if (decPos == decoded.length)
				return decoded;
			byte[] decoded2 = new byte[decPos];
			System.arraycopy(decoded, 0, decoded2, 0, decPos);
			return decoded2;
		}
	}

	/**
	 * Set of pairs kept sorted by compareTo, so the written order of '+'-joined pairs does not
	 * affect comparison.
	 */
	static class Rdn {
		private final Vector avas;

		Rdn() {
			avas = new Vector();
		}

		/**
		 * Inserts the pair before the first larger one. A pair that compares equal to an existing
		 * one is dropped, so "CN=a+cn=A" holds one pair when case is ignored.
		 */
		void addAva(AttributeTypeAndValue ava) {
			int place = 0;
			for (int i1 = 0; i1 < avas.size(); i1++) {
				int comp = ava.compareTo(avas.elementAt(i1));
				if (comp == 0) { // ignore duplicate entry
					return;
				} else if (comp < 0) {
					break;
				}
				place++;
			}
			avas.insertElementAt(ava, place);
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < avas.size(); i++) {
				if (i > 0)
					sb.append('+');
				sb.append(avas.elementAt(i));
			}
			return new String(sb);
		}

		public boolean equals(Object other) {
			if ((other instanceof Rdn) && (compareTo(other) == 0)) {
				return true;
			}
			return false;
		}

		/**
		 * Compares pairs position by position. If all shared positions are equal, the Rdn with
		 * fewer pairs sorts first.
		 */
		public int compareTo(Object _other) {
			Rdn other = (Rdn) _other;
			int size = Math.min(avas.size(), other.avas.size());
			for (int i = 0; i < size; i++) {
				int comp = ((AttributeTypeAndValue) avas.elementAt(i)).compareTo(other.avas.elementAt(i));
				if (comp != 0) {
					return comp;
				}
			}
			return avas.size() - other.avas.size();
		}

		public int hashCode() {
			int res = 0;
			for (int i = 0; i < avas.size(); i++) {
				res += avas.elementAt(i).hashCode();
			}
			return res;
		}

		/**
		 * The attribute set ignores the case of types, so pairs of the same type become values of
		 * one attribute.
		 */
		Attributes toAttributes() {
			Attributes attrSet = new BasicAttributes(true); // case ignore
			for (int i = 0; i < avas.size(); i++) {
				AttributeTypeAndValue atav = (AttributeTypeAndValue) avas.elementAt(i);
				Attribute attr;
				if ((attr = attrSet.get(atav.getType())) == null) {
					attrSet.put(atav.getType(), atav.getParsedValue());
				} else {
					attr.add(atav.getParsedValue());
				}
			}
			return attrSet;
		}

		/**
		 * Returns the decoded value of the first pair whose type matches when case is ignored, or
		 * null if none does.
		 */
		public String getValue(String rdnType) {
			for (int i = 0; i < avas.size(); i++) {
				AttributeTypeAndValue atav = (AttributeTypeAndValue) avas.elementAt(i);
				if (rdnType.equalsIgnoreCase(atav.getType()))
					return atav.getParsedValue().toString();
			}
			return null;
		}
	}
}
