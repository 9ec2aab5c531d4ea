package com.solvalio.pdf.ui;

import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.RealObject;

import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Conversions between PDF values and Java values: dates, rectangles and text.
 */
public class DateUtil {

	private DateUtil() {
	}

	/**
	 * A PDF rectangle [x1 y1 x2 y2], given by any two opposite corners, as a rectangle in PDF
	 * space. A null array gives null.
	 */
	public static Rectangle2D toRectangle(ArrayObject rect) {
		if (rect == null) {
			return null;
		}
		double x1 = PdfUtils.toDouble(PdfObject.resolve(rect.getElement(0)));
		double y1 = PdfUtils.toDouble(PdfObject.resolve(rect.getElement(1)));
		double x2 = PdfUtils.toDouble(PdfObject.resolve(rect.getElement(2)));
		double y2 = PdfUtils.toDouble(PdfObject.resolve(rect.getElement(3)));
		// Min and abs make the corner order irrelevant: [110 750 10 700] gives the same rectangle
		// as [10 700 110 750].
		return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/**
	 * A PDF rectangle in top-down page space: its top edge lands at pageHeight minus its upper
	 * y. For example, [10 700 110 750] on a 792 high page gives y 42, height 50.
	 */
	public static Rectangle2D toFlippedRectangle(ArrayObject rect, double pageHeight) {
		Rectangle2D r = toRectangle(rect);
		if (r == null) {
			return null;
		}
		return new Rectangle2D.Double(r.getX(), pageHeight - r.getMaxY(), r.getWidth(), r.getHeight());
	}

	/**
	 * The reverse of toFlippedRectangle: a top-down rectangle as the PDF array [x1 y1 x2 y2] of
	 * reals.
	 */
	public static ArrayObject toPdfRect(Rectangle2D r, double pageHeight) {
		ArrayObject rect = new ArrayObject();
		rect.addElement(new RealObject(r.getX()));
		// Back to PDF space: x 10, y 42, width 100, height 50 on a 792 high page gives [10 700 110
		// 750].
		rect.addElement(new RealObject(pageHeight - r.getMaxY()));
		rect.addElement(new RealObject(r.getMaxX()));
		rect.addElement(new RealObject(pageHeight - r.getY()));
		return rect;
	}

	/**
	 * A date as a PDF date string D:YYYYMMDDHHmmSSOHH'mm' in the local time zone; null gives
	 * null.
	 */
	public static PdfString toPdfDate(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		// Minutes east of GMT, summer time included. A zone 5 h 30 min ahead gives 330, written
		// "+05'30'". A zone 300 minutes behind gives "-05'00'".
		int offset = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
		StringBuffer sb = new StringBuffer("D:");
		sb.append(c.get(Calendar.YEAR));
		// Calendar months count from 0.
		append2(sb, c.get(Calendar.MONTH) + 1);
		append2(sb, c.get(Calendar.DAY_OF_MONTH));
		append2(sb, c.get(Calendar.HOUR_OF_DAY));
		append2(sb, c.get(Calendar.MINUTE));
		append2(sb, c.get(Calendar.SECOND));
		sb.append(offset < 0 ? '-' : '+');
		append2(sb, Math.abs(offset) / 60);
		sb.append('\'');
		append2(sb, Math.abs(offset) % 60);
		sb.append('\'');
		return new PdfString(sb.toString());
	}

	private static void append2(StringBuffer sb, int value) {
		if (value < 10) {
			sb.append('0');
		}
		sb.append(value);
	}

	/**
	 * Reads a PDF date D:YYYYMMDDHHmmSSOHH'mm'. The D: prefix and every part after the year may be
	 * missing; without a zone the date is local time. Text that is not such a date gives null.
	 */
	public static Date parsePdfDate(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		if (s.startsWith("D:")) {
			s = s.substring(2);
		}
		// year, month, day, hour, minute, second: the number of digits of each and its default
		int[] widths = { 4, 2, 2, 2, 2, 2 };
		int[] values = { 0, 1, 1, 0, 0, 0 };
		int pos = 0;
		// Parsing stops at the first part that does not start with a digit. Parts not reached keep
		// their defaults, so a year alone gives January 1 of that year at midnight.
		for (int i = 0; i < widths.length && pos < s.length() && Character.isDigit(s.charAt(pos)); i++) {
			// A part with too few characters left, or with a non-digit inside, makes the whole
			// date null.
			if (pos + widths[i] > s.length()) {
				return null;
			}
			try {
				values[i] = Integer.parseInt(s.substring(pos, pos + widths[i]));
			} catch (NumberFormatException e) {
				return null;
			}
			pos += widths[i];
		}
		// Without the four year digits there is no date.
		if (pos < 4) {
			return null;
		}
		TimeZone zone = TimeZone.getDefault();
		// Whatever follows the digits must be a zone: Z, or + or - with at least two hour digits.
		if (pos < s.length()) {
			char sign = s.charAt(pos);
			// The zone's hours and minutes are each two digits, with apostrophes around or after
			// them optional: +05'30', +05'30 and +0530 are all read.
			String digits = s.substring(pos + 1).replace("'", "");
			if (sign == 'Z') {
				zone = TimeZone.getTimeZone("GMT");
			} else if ((sign == '+' || sign == '-') && digits.length() >= 2) {
				// "+05'30'" gives the id "GMT+05:30", and "-08" gives "GMT-08:00".
				String id = "GMT" + sign + digits.substring(0, 2) + ":" + (digits.length() >= 4 ? digits.substring(2, 4) : "00");
				zone = TimeZone.getTimeZone(id);
			} else {
				return null;
			}
		}
		Calendar c = new GregorianCalendar(zone);
		// Clearing sets milliseconds and every field not set below to zero.
		c.clear();
		// GregorianCalendar is lenient by default, so an out-of-range part such as month 13 rolls
		// over instead of failing.
		c.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
		return c.getTime();
	}

	/**
	 * Annotation text as the viewer keeps it: every line break (CR LF, or CR as PDF writers
	 * mostly use) becomes LF. Null gives null.
	 */
	public static String normalize(String text) {
		if (text == null) {
			return null;
		}
		// CR LF must be replaced first. Replacing lone CRs first would turn each CR LF into two
		// line feeds.
		return text.replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * A text as a PDF string operand: form PdfString.LITERAL gives (text) with ( ) \ CR and LF
	 * escaped and every character kept, for a font encoding to turn into bytes afterwards;
	 * PdfString.HEX gives &lt;hex&gt; of the low byte of each character.
	 */
	public static String encodeString(String text, int form) {
		StringBuffer sb = new StringBuffer(text.length() + 2);
		if (form == PdfString.HEX) {
			sb.append('<');
			for (int i = 0; i < text.length(); i++) {
				// Only the low byte survives, so U+0141 is written "41". Hex digits come out in
				// lower case.
				int c = text.charAt(i) & 0xFF;
				sb.append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
			}
			return sb.append('>').toString();
		}
		sb.append('(');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(' || c == ')' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\n') {
				sb.append("\\n");
			} else {
				sb.append(c);
			}
		}
		return sb.append(')').toString();
	}
}
