package com.solvalio.pdf.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.EndMarker;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.Operator;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.StreamObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a PDF (or FDF) file: its header, the cross-reference tables or streams along the trailer
 * chain, and every object they name. When the cross-reference data cannot be read, the file is
 * scanned for its objects instead.
 */
public class PdfParser {
	private byte[] file;
	private BaseParser parser = new BaseParser();
	/** Object number to file offset, newest section first. */
	private Map<Integer, Long> offsets = new TreeMap<Integer, Long>();
	private PdfDictionary trailer;

	private PdfParser(byte[] file) {
		this.file = file;
	}

	public static PdfHeaderInfo parse(InputStream in) throws PDFException {
		return parse(in, "%PDF-");
	}

	/**
	 * @param in the file
	 * @param headerPrefix what the header line starts with, "%PDF-" or "%FDF-"
	 */
	public static PdfHeaderInfo parse(InputStream in, String headerPrefix) throws PDFException {
		byte[] bytes;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			bytes = bos.toByteArray();
		} catch (IOException e) {
			throw new PDFException("Error reading PDF file: " + e.getMessage());
		}
		return new PdfParser(bytes).read(headerPrefix);
	}

	private PdfHeaderInfo read(String headerPrefix) throws PDFException {
		PdfHeaderInfo info = new PdfHeaderInfo();
		// The header may follow up to 1024 bytes of other data. "%PDF-1.7" gives version "1.7".
		int header = indexOf(headerPrefix, 0, Math.min(file.length, 1024));
		if (header < 0) {
			throw new PDFException("Not a PDF file: no " + headerPrefix + " header.");
		}
		int end = header + headerPrefix.length();
		while (end < file.length && (Character.isDigit(file[end]) || file[end] == '.')) {
			end++;
		}
		info.pdfVersion = new String(file, header + headerPrefix.length(), end - header - headerPrefix.length(), java.nio.charset.StandardCharsets.ISO_8859_1);
		info.headerVersion = headerPrefix + info.pdfVersion;

		try {
			readCrossReferences();
		} catch (Exception e) {
			// Any failure discards what was read, and the file is scanned instead.
			offsets.clear();
			trailer = null;
		}
		// A failed load leaves some objects in data, so they are cleared before scanning.
		if (offsets.isEmpty() || trailer == null || !loadObjects(info.data)) {
			info.data.clear();
			scanObjects(info.data);
		}
		if (trailer == null) {
			throw new PDFException("Missing trailer in PDF file.");
		}
		info.data.put("Trailer", trailer);
		return info;
	}

	private void readCrossReferences() throws PDFException {
		int startxref = lastIndexOf("startxref");
		if (startxref < 0) {
			return;
		}
		// 9 is the length of "startxref".
		PeekInputStream is = streamAt(startxref + 9);
		long xref = PdfUtils.toInt(parser.parseObject(is));
		HashSet<Long> seen = new HashSet<Long>();
		// seen stops a Prev chain that loops. An offset of 0 or beyond the file ends the chain.
		while (xref > 0 && xref < file.length && seen.add(Long.valueOf(xref))) {
			PdfDictionary sectionTrailer = readSection((int) xref);
			// The first section read is the newest, and its trailer is the one kept.
			if (trailer == null) {
				trailer = sectionTrailer;
			}
			// A hybrid file's xref stream holds the objects that its table leaves out.
			PdfObject xrefStm = sectionTrailer.get("XRefStm");
			// This is read before Prev is followed, so its entries win over older sections. The
			// table just read still wins over it.
			if (xrefStm != null && seen.add(Long.valueOf(PdfUtils.toInt(xrefStm)))) {
				readSection(PdfUtils.toInt(xrefStm));
			}
			xref = PdfUtils.toInt(sectionTrailer.get("Prev"));
		}
	}

	/**
	 * Reads one cross-reference table with its trailer, or one cross-reference stream.
	 */
	private PdfDictionary readSection(int pos) throws PDFException {
		PeekInputStream is = streamAt(pos);
		PdfObject first = parser.parseObject(is);
		if (first instanceof Operator && first.matches("xref")) {
			while (true) {
				// Each subsection is "start count" followed by count entries. The first
				// non-number, the keyword trailer, ends the table, and the dictionary follows it.
				PdfObject start = parser.parseObject(is);
				if (!(start instanceof NumberObject)) {
					PdfObject dict = parser.parseObject(is);
					if (!(dict instanceof PdfDictionary)) {
						throw new PDFException("Invalid trailer.");
					}
					return (PdfDictionary) dict;
				}
				int count = PdfUtils.toInt(parser.parseObject(is));
				for (int i = 0; i < count; i++) {
					long offset = PdfUtils.toInt(parser.parseObject(is));
					// The generation is skipped here; loadObjects takes it from the object itself.
					parser.parseObject(is);
					PdfObject type = parser.parseObject(is);
					Integer num = Integer.valueOf(((NumberObject) start).getValue() + i);
					// Sections come newest first, so the first offset found for a number is kept.
					// Free entries and offset 0 are ignored.
					if (type.matches("n") && offset > 0 && !offsets.containsKey(num)) {
						offsets.put(num, Long.valueOf(offset));
					}
				}
			}
		}
		// If the offset does not hold a table, it must hold an "n g obj" cross-reference stream.
		// Its dictionary then serves as the trailer.
		PdfObject stream = readIndirect(pos);
		if (!(stream instanceof StreamObject)) {
			throw new PDFException("Invalid cross-reference.");
		}
		readXRefStream((StreamObject) stream);
		return (PdfDictionary) stream;
	}

	private void readXRefStream(StreamObject stream) throws PDFException {
		byte[] data = stream.getDecodedBytes();
		ArrayObject w = (ArrayObject) stream.get("W");
		int[] widths = new int[3];
		for (int i = 0; i < 3; i++) {
			widths[i] = PdfUtils.toInt(w.getElement(i));
		}
		ArrayObject index = (ArrayObject) stream.get("Index");
		if (index == null) {
			// Without Index, the stream covers objects 0 to Size - 1.
			index = new ArrayObject();
			index.addElement(new NumberObject(0));
			index.addElement(stream.get("Size"));
		}
		int pos = 0;
		// For example, W [1 2 1] gives 4-byte entries: one type byte, a 2-byte offset and a 1-byte
		// third field.
		int entry = widths[0] + widths[1] + widths[2];
		for (int s = 0; s + 1 < index.size(); s += 2) {
			int start = PdfUtils.toInt(index.getElement(s));
			int count = PdfUtils.toInt(index.getElement(s + 1));
			// Entries beyond the end of the data are not read.
			for (int i = 0; i < count && pos + entry <= data.length; i++) {
				// A type width of 0 means every entry is type 1.
				long type = widths[0] == 0 ? 1 : field(data, pos, widths[0]);
				long offset = field(data, pos + widths[0], widths[1]);
				pos += entry;
				Integer num = Integer.valueOf(start + i);
				// Type 2 objects live in object streams, which PdfFileReader unpacks.
				if (type == 1 && !offsets.containsKey(num)) {
					offsets.put(num, Long.valueOf(offset));
				}
			}
		}
	}

	/**
	 * Fields are big-endian: the bytes 01 F4 with width 2 give 500. Width 0 gives 0.
	 */
	private static long field(byte[] data, int pos, int width) {
		long value = 0;
		for (int i = 0; i < width; i++) {
			value = (value << 8) | (data[pos + i] & 0xFF);
		}
		return value;
	}

	/**
	 * Reads every object the cross-reference data names; false when an offset does not hold
	 * the object it should.
	 */
	private boolean loadObjects(Hashtable objects) {
		try {
			for (Iterator<Map.Entry<Integer, Long>> it = offsets.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Integer, Long> e = it.next();
				int pos = e.getValue().intValue();
				PeekInputStream is = streamAt(pos);
				PdfObject num = parser.parseObject(is);
				PdfObject gen = parser.parseObject(is);
				// The object number at the offset must be the expected one. Otherwise the table is
				// not used and the file is scanned.
				if (!(num instanceof NumberObject) || ((NumberObject) num).getValue() != e.getKey().intValue()
						|| !(gen instanceof NumberObject)) {
					return false;
				}
				// The key takes the generation found in the file.
				objects.put(new ObjectKey(e.getKey().intValue(), ((NumberObject) gen).getValue()), readIndirect(pos));
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Reconstructs the object table by finding each "n g obj" in the file; later objects replace
	 * earlier ones, and the last trailer found is kept when none was read.
	 */
	private void scanObjects(Hashtable objects) throws PDFException {
		int pos = 0;
		// Every "obj" is tried, including the end of "endobj", which backToObjectStart rejects.
		while ((pos = indexOf("obj", pos, file.length)) >= 0) {
			int start = backToObjectStart(pos);
			if (start >= 0) {
				try {
					PeekInputStream is = streamAt(start);
					int num = PdfUtils.toInt(parser.parseObject(is));
					int gen = PdfUtils.toInt(parser.parseObject(is));
					// put lets a later copy of an object, such as one from an incremental update,
					// replace an earlier one.
					objects.put(new ObjectKey(num, gen), readIndirect(start));
				} catch (Exception e) {
					// a damaged object is left out
				}
			}
			pos += 3;
		}
		if (trailer == null) {
			int t = lastIndexOf("trailer");
			if (t >= 0) {
				// 7 is the length of "trailer".
				PdfObject dict = parser.parseObject(streamAt(t + 7));
				if (dict instanceof PdfDictionary) {
					trailer = (PdfDictionary) dict;
				}
			}
		}
		if (trailer == null) {
			// A file with only cross-reference streams: the newest one is the trailer.
			for (Iterator it = objects.values().iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof StreamObject && ((StreamObject) o).get("Root") != null) {
					trailer = (PdfDictionary) o;
				}
			}
		}
	}

	/**
	 * The offset where "n g " begins before the "obj" at pos, or -1 when pos is not such a
	 * keyword.
	 */
	private int backToObjectStart(int pos) {
		// "obj" must be followed by whitespace, a delimiter or the end of the file, so "object" is
		// not taken as the keyword.
		if (pos + 3 < file.length && !CharTypes.isWhitespace((char) file[pos + 3]) && !CharTypes.isDelimiter((char) file[pos + 3])) {
			return -1;
		}
		int i = pos - 1;
		// Walks back over the generation, then the object number, each with the whitespace after
		// it. Whitespace before "obj" is required. For "\n12 0 obj" the result is the offset of
		// "1".
		for (int field = 0; field < 2; field++) {
			int spaces = i;
			while (i >= 0 && CharTypes.isWhitespace((char) file[i])) {
				i--;
			}
			if (i == spaces && field == 0) {
				return -1;
			}
			int digits = i;
			while (i >= 0 && file[i] >= '0' && file[i] <= '9') {
				i--;
			}
			if (i == digits) {
				return -1;
			}
		}
		return i + 1;
	}

	/**
	 * Reads the indirect object at pos ("n g obj ... endobj"), with its stream data when it has
	 * one.
	 */
	private PdfObject readIndirect(int pos) throws PDFException {
		CountingStream counter = new CountingStream(pos);
		PeekInputStream is = new PeekInputStream(counter);
		// The caller has already checked the number and generation.
		parser.parseObject(is);
		parser.parseObject(is);
		PdfObject keyword = parser.parseObject(is);
		if (!keyword.matches("obj")) {
			throw new PDFException("Invalid object at offset " + pos + ".");
		}
		PdfObject obj = parser.parseObject(is);
		if (obj instanceof PdfDictionary) {
			PdfObject next = parser.parseObject(is);
			if (next instanceof Operator && next.matches("stream")) {
				int dataStart = counter.position;
				try {
					// the parser has looked one byte past "stream"
					if (is.peek() != -1) {
						dataStart--;
					}
				} catch (IOException e) {
					throw new PDFException(e.getMessage());
				}
				StreamObject stream = new StreamObject((PdfDictionary) obj);
				// Length may be a reference; readStreamData resolves it.
				stream.setData(readStreamData(dataStart, stream.get("Length")));
				return stream;
			}
		}
		if (obj instanceof EndMarker) {
			throw new PDFException("Invalid object at offset " + pos + ".");
		}
		return obj;
	}

	private byte[] readStreamData(int pos, PdfObject lengthObj) {
		// The data starts after the end of line that follows "stream".
		if (pos < file.length && file[pos] == '\r') {
			pos++;
		}
		if (pos < file.length && file[pos] == '\n') {
			pos++;
		}
		int length = -1;
		if (lengthObj instanceof PdfReference) {
			// A referenced Length is read from its own offset. When the number has no offset, as
			// after a failed cross-reference read, the end of the data is searched for instead.
			Long offset = offsets.get(Integer.valueOf(((PdfReference) lengthObj).getKey().getObjectNumber()));
			if (offset != null) {
				try {
					length = PdfUtils.toInt(readIndirect(offset.intValue()));
				} catch (PDFException e) {
					length = -1;
				}
			}
		} else if (lengthObj != null) {
			length = PdfUtils.toInt(lengthObj);
		}
		// A Length is used only when "endstream" follows it after optional whitespace.
		if (length < 0 || pos + length > file.length || !endstreamFollows(pos + length)) {
			// A missing or wrong Length: the data runs to the end of line before "endstream".
			int end = indexOf("endstream", pos, file.length);
			if (end < 0) {
				end = file.length;
			}
			// One end of line before "endstream" belongs to the keyword, not to the data.
			if (end > pos && file[end - 1] == '\n') {
				end--;
			}
			if (end > pos && file[end - 1] == '\r') {
				end--;
			}
			length = end - pos;
		}
		byte[] data = new byte[length];
		System.arraycopy(file, pos, data, 0, length);
		return data;
	}

	private boolean endstreamFollows(int pos) {
		while (pos < file.length && CharTypes.isWhitespace((char) file[pos])) {
			pos++;
		}
		// The search is bounded to nine bytes, so this is true only when "endstream" begins
		// exactly at pos.
		return indexOf("endstream", pos, Math.min(file.length, pos + 9)) == pos;
	}

	private PeekInputStream streamAt(int pos) {
		// Each read gets a new stream, which also makes BaseParser drop any read-ahead tokens.
		return new PeekInputStream(new CountingStream(pos));
	}

	private int indexOf(String s, int from, int to) {
		outer: for (int i = Math.max(from, 0); i + s.length() <= to; i++) {
			for (int j = 0; j < s.length(); j++) {
				// Bytes are compared as signed values, so only ASCII keywords can match.
				if (file[i + j] != s.charAt(j)) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private int lastIndexOf(String s) {
		outer: for (int i = file.length - s.length(); i >= 0; i--) {
			for (int j = 0; j < s.length(); j++) {
				if (file[i + j] != s.charAt(j)) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * Reads the file from an offset, counting how far it has read.
	 */
	private class CountingStream extends InputStream {
		int position;

		CountingStream(int position) {
			this.position = position;
		}

		public int read() {
			// Masking keeps bytes from 0x80 up from reading as negative values, where -1 would
			// look like the end.
			return position < file.length ? file[position++] & 0xFF : -1;
		}
	}
}
