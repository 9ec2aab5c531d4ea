/*
 * Parses the bfchar and bfrange sections of a CMap into a table from integer source codes to
 * Unicode strings. Parsing reads objects until "endcmap" or end of input and ignores all other
 * tokens. Source codes are one or two bytes, big-endian; destination strings are combined from
 * byte pairs into chars. A later mapping for the same code replaces an earlier one. toUnicode
 * concatenates each code's string and drops codes with no mapping.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.EndMarker;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.ObjectParser;
import com.solvalio.pdf.ui.PeekInputStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class ToUnicodeCMap {
	private Hashtable unicodeMap = new Hashtable();

	public ToUnicodeCMap(StreamObject unicodeStream) throws PDFException {
		// Parses the stream's decoded bytes.
		this(new ByteArrayInputStream(unicodeStream.getDecodedBytes()));
	}

	public ToUnicodeCMap(InputStream unicode) throws PDFException {
		ObjectParser op = new ObjectParser();
		PeekInputStream pin = new PeekInputStream(unicode);
		
		PdfObject obj = op.parseObject(pin);
		// Objects outside the two section keywords, such as begincmap and header entries, are read
		// and discarded.
		while (!(obj instanceof EndMarker)) {
			if (obj.matches("endcmap")) {
				break;
			} else if (obj.matches("beginbfrange")) {
				parseBfRanges(op, pin);
			} else if (obj.matches("beginbfchar")) {
				parseBfChars(op, pin);
			} // begincmap ignored
			obj = op.parseObject(pin);
		}

	}

	public String toUnicode(char[] codes) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < codes.length; i++) {
			// Each char in the array is looked up as one source code.
			String mapped = (String)unicodeMap.get(new Integer(codes[i]));
			if (mapped != null) {
				out.append(mapped);
			}
		}
		return out.toString();
	}
	
	private void parseBfChars(ObjectParser op, PeekInputStream pin)
			throws PDFException {
		PdfObject obj = op.parseObject(pin);
		while (!(obj instanceof EndMarker)) {
			if (obj.matches("endbfchar")) {
				return;
			} else if (obj instanceof PdfString) {
				PdfString code = (PdfString) obj;
				
				// Source code is one or two bytes, big-endian
				int codeVal = codeValue(code.getChars());
				
				// A destination that is not a string throws, which aborts the whole constructor.
				PdfObject unicode = op.parseObject(pin);
				if (!(unicode instanceof PdfString)) {
					throw new PDFException("Invalid CMAP mapping.");
				}
				
				char[] unicodeVal = combineBytes(((PdfString) unicode).getChars());
				
				unicodeMap.put(new Integer(codeVal),
						new String(unicodeVal));
			}
			obj = op.parseObject(pin);
		}
	}

	private void parseBfRanges(ObjectParser op, PeekInputStream pin)
			throws PDFException {
		PdfObject obj = op.parseObject(pin);
		while (!(obj instanceof EndMarker)) {
			if (obj.matches("endbfrange")) {
				return;
			} else if (obj instanceof PdfString) {
				PdfString startStr = (PdfString) obj;
				PdfObject endObj = op.parseObject(pin);
				if (!(endObj instanceof PdfString)) {
					throw new PDFException("Invalid CMap mapping.");
				} else {
					PdfString endStr = (PdfString) endObj;
					
					int startCode = codeValue(startStr.getChars());
					int endCode = codeValue(endStr.getChars());
					PdfObject startChar = op.parseObject(pin);
					if (startChar instanceof PdfString) {
						char[] code = combineBytes(((PdfString)startChar).getChars());
						
						// In the string form, the last char is incremented once per code; for
						// example <0041> <0043> <0061> maps 65, 66 and 67 to "a", "b" and "c". new
						// String copies the array, so each mapping keeps its own value.
						for (int i = startCode; i <= endCode; i++) {
							unicodeMap.put(new Integer(i), new String(code));
							if (code.length > 0) {
								// Only the last UTF-16 unit is incremented; there is no carry into
								// the previous unit.
								++code[code.length - 1];
							}
						}
					} else if (startChar instanceof ArrayObject) {
						// In the array form each code in the range takes its own destination
						// string; entries past the end of the range are ignored.
						ArrayObject dests = (ArrayObject) startChar;
						for (int i = startCode; i <= endCode && i - startCode < dests.size(); i++) {
							PdfObject strVal = dests.getElement(i - startCode);
							if (!(strVal instanceof PdfString)) {
								throw new PDFException ("Invalid CMAP mapping.");
							}
							char[] code = combineBytes(((PdfString)strVal).getChars());
							
							unicodeMap.put(new Integer(i), new String(code));
						}
					} else {
						throw new PDFException("Invalid CMAP mapping.");
					}
				} 
			}
			obj = op.parseObject(pin);
		}
	}

	private char[] combineBytes(char[] unicodeBytes) {
		char[] unicodeVal = new char[unicodeBytes.length / 2];
		for (int i = 0; i + 1 < unicodeBytes.length; i+=2) {
			// Each byte pair becomes one char; for example <00E9> gives U+00E9, and an odd
			// trailing byte is dropped, so three bytes give one char.
			unicodeVal[i/2] = (char)((unicodeBytes[i] << 8) + unicodeBytes[i+1]);
		}
		return unicodeVal;
	}

	/**
	 * An empty string gives 0, and bytes past the second are ignored; for example <0102> gives
	 * 258.
	 */
	private int codeValue(char[] bytes) {
		if (bytes.length == 0) {
			return 0;
		}
		int value = bytes[0];
		if (bytes.length > 1) {
			value = (value << 8) + bytes[1];
		}
		return value;
	}

}
