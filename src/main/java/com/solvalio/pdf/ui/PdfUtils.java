package com.solvalio.pdf.ui;

import com.solvalio.pdf.objects.BooleanObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.RealObject;

import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * Static helpers for loosely typed values read from PDF dictionaries, and for small text, XML and
 * geometry conversions.
 */
public class PdfUtils {
	public static final int TYPE_ZERO = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;

	static public final String FALSE_TEXT = "False";
	static public final String ZERO_TEXT = "0";
	static public final String TRUE_TEXT = "True";
	static public final String ONE_TEXT = "1";

	/**
	 * escapeMap maps each of the five XML special characters to its entity, and unescapeMap holds
	 * the reverse pairs. Hashtable enumeration order is not fixed, so "&" is handled apart from
	 * the other entries wherever order matters.
	 */
	private static Hashtable escapeMap = new Hashtable();
	private static Hashtable unescapeMap = new Hashtable();
	public static String schema = "Schema"; //$NON-NLS-1$
	public static String includeRoot = "IncludeRoot"; //$NON-NLS-1$

	public static final String AMP = "&";
	public static final String APOS = "'";
	public static final String QUOT = "\"";
	public static final String LT = "<";
	public static final String GT = ">";

	public final static Character CARRIAGE_RETURN = new Character((char) 13);
	private static Random random = new SecureRandom();

	static {
		String key;
		String value;

		key = "&";
		value = "&amp;";
		escapeMap.put(key, value);
		unescapeMap.put(value, key);

		key = ">";
		value = "&gt;";
		escapeMap.put(key, value);
		unescapeMap.put(value, key);

		key = "'";
		value = "&apos;";
		escapeMap.put(key, value);
		unescapeMap.put(value, key);

		key = "\"";
		value = "&quot;";
		escapeMap.put(key, value);
		unescapeMap.put(value, key);

		key = "<";
		value = "&lt;";
		escapeMap.put(key, value);
		unescapeMap.put(value, key);
	}

	/**
	 * Center dialog on desktop.
	 * @param refWindow reference to a window the dialog will be centered too. If null, dialog will be centered to desktop
	 * @param dlg dialog
	 */
	static public void centerDialog(Window refWindow, JDialog dlg) {
		if (refWindow == null) {
			dlg.setLocationRelativeTo(null);
			return;
		} else {
			if ((refWindow.getClass().getName() != null) && (refWindow.getClass().getName().toLowerCase().indexOf("iexplorer") != -1)) {
				// Windows whose class name contains "iexplorer" are positioned from their on-screen location
				int x = (refWindow.getWidth() - dlg.getWidth()) / 2;
				int y = (refWindow.getHeight() - dlg.getHeight()) / 2;
				dlg.setLocation(refWindow.getLocationOnScreen().x + x, refWindow.getLocationOnScreen().y + y);
			} else {
				//For all other cases centerDialog as usual
				int x = (refWindow.getWidth() - dlg.getWidth()) / 2;
				int y = (refWindow.getHeight() - dlg.getHeight()) / 2;
				dlg.setLocation(refWindow.getX() + x, refWindow.getY() + y);
			}
		}
	}

	/**
	 * Case sensitive test whether value in first parameter is the same as the
	 * value in the second parameter.
	 * 
	 * @param Param1
	 *            Object to compare.
	 * @param Param2
	 *            Object to compare.
	 * @return True if first parameter equals second parameter.
	 */
	public static boolean areEqual(Object Param1, Object Param2) {
		// Compares toString forms, so Integer 1 and String "1" count as equal.
		if ((Param1 == null) && (Param2 == null))
			return true;
		else if ((Param1 != null) && (Param2 != null))
			return (Param1.toString().equals(Param2.toString()));
		else
			return false;
	}

	/**
	 * Compares two values of objects. Values are compared by creating a String
	 * representation of an object.
	 *
	 * @param Param1
	 *            Object to compare.
	 * @param Param2
	 *            Object to compare.
	 * @return < 0 If Param1 is less than Param2 > 0 If Param1 is greater than
	 *         Param2 = 0 If Param1 is equal to Param2
	 */
	public static int compareValues(Object Param1, Object Param2) {
		if ((Param1 == null) && (Param2 == null))
			return 0;
		else if (Param1 == null)
			return -1;
		else if (Param2 == null)
			return 1;
		else {
			// Uses natural ordering when both values are Comparable. A ClassCastException from
			// mixed types, such as Integer against String, falls back to comparing toString forms.
			// Null sorts before any value.
			if (Param1 instanceof Comparable && Param2 instanceof Comparable) {
				try {
					return ((Comparable) Param1).compareTo(Param2);
				} catch (ClassCastException Ex) {
				}
			}

			return Param1.toString().compareTo(Param2.toString());
		}
	}

	/**
	 * Case insensitive comparison of two objects.
	 *
	 * @param String1
	 *            First String.
	 * @param String2
	 *            Second String.
	 * @return < 0 If Param1 is less than Param2 > 0 If Param1 is greater than
	 *         Param2 = 0 If Param1 is equal to Param2
	 */
	public static int compareIgnoreCase(String String1, String String2) {
		// Null sorts before any string.
		if ((String1 == null) && (String2 == null))
			return 0;
		else if (String1 == null)
			return -1;
		else if (String2 == null)
			return 1;
		else
			return (String1.toString().toLowerCase().compareTo(String2.toString().toLowerCase()));
	}

	/**
	 * Case insensitive test whether value in first parameter is the same as the
	 * value in the second parameter.
	 * 
	 * @param arg1
	 *            Object to compare.
	 * @param arg2
	 *            Object to compare.
	 * @return True if first parameter equals second parameter.
	 */
	public static boolean equalsIgnoreCase2(Object arg1, Object arg2) {
		if ((arg1 == null) && (arg2 == null))
			return true;
		else if (((arg1 != null) && (arg2 == null)) || ((arg1 == null) && (arg2 != null)))
			return false;
		else
			return arg1.toString().equalsIgnoreCase(arg2.toString());
	}

	/**
	 * Determine if an Object is null, or empty, or just whitespace.
	 * 
	 * @param pobjVal
	 *            the Object to evaluate.
	 * @return True if the input String is null, or empty, or just whitespace.
	 */
	public static boolean isBlank(Object pobjVal) {
		if (pobjVal == null) {
			return true;
		} else {
			// trim drops every char up to and including space, so text made only of tabs or
			// newlines counts as blank.
			if (pobjVal.toString().trim().length() == 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * Test object for false value. This checks for a string with value "false"
	 * or "False" in any case characters or value "0".
	 * 
	 * @param pobjValue
	 *            Object value to test.
	 * @return True if value is false.
	 */
	public static boolean isFalse(Object pobjValue) {
		// Only "false" in any case, or exactly "0", is false. "0.0" and " 0" are not.
		if (pobjValue != null && (equalsIgnoreCase2(FALSE_TEXT, pobjValue) || equalsIgnoreCase2(ZERO_TEXT, pobjValue))) {
			return true;
		}

		return false;
	}

	/**
	 * Test if an int is a digit value or not
	 * 
	 * @param c
	 *            The int to be tested
	 * @return return true if the value is a decimal digit, false if not.
	 */
	public static boolean isDigit(int c) {
		// Only ASCII digits count; other Unicode digits return false.
		if (c >= '0' && c <= '9')
			return true;

		return false;
	}

	/**
	 * Inserts the content of one Vector in another Vector
	 * 
	 * @param dest
	 *            Destination Vector
	 * @param ins
	 *            Inserted Vector
	 * @param index
	 *            index at which the Inserted Vector will be inserted in the
	 *            Destination Vector
	 * 
	 */
	public static void insertElements(Vector dest, Vector ins, int index) {
		// An index equal to dest.size() appends. A larger index or a null vector leaves dest
		// unchanged. A negative index throws from insertElementAt.
		if (dest == null || ins == null || dest.size() < index)
			return;

		for (int i = 0; i < ins.size(); ++i) {
			// index + i keeps the inserted elements in their original order.
			dest.insertElementAt(ins.get(i), index + i);
		}
	}

	/**
	 * Test if an int is a hex digit value or not
	 * 
	 * @param c
	 *            The int to be tested
	 * @return return true if the value is a hex digit, false if not.
	 */
	public static boolean isHexDigit(int c) {
		if (!isDigit(c) && !(c >= 'a' && c <= 'f') && !(c >= 'A' && c <= 'F')) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Each call returns 16 new random bytes.
	 */
	public static byte[] randomBytes() {
		byte bytes[] = new byte[16];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Recursively adds src entries to dest. Keys only in src are copied. Keys in both keep dest's
	 * value unless both values resolve to dictionaries. Returns the dest argument itself, while
	 * changes go into its resolved dictionary. If dest is null, src is returned.
	 */
	public static PdfObject mergeObjects(PdfObject dest, PdfObject src) {
		if (dest == null && src != null) {
			return src;
		} else if (src == null) {
			return dest;
		}

		PdfObject destination = PdfObject.resolve(dest);
		PdfObject source = PdfObject.resolve(src);

		// When either side is not a dictionary, dest wins unchanged.
		if (destination == null || (!(destination instanceof PdfDictionary)) || source == null || (!(source instanceof PdfDictionary))) {
			// cannot merge primitive types
			return dest;
		}

		PdfDictionary srcDic = (PdfDictionary) source;
		PdfDictionary destDic = (PdfDictionary) destination;

		Enumeration<?> keys = srcDic.keys();
		while (keys.hasMoreElements()) {
			String key = PdfUtils.toStringOrNull(keys.nextElement());
			if (destDic.get(key) == null) {
				destDic.put(key, srcDic.get(key));
				continue;
			}

			destDic.put(key, mergeObjects(destDic.get(key), srcDic.get(key)));
		}

		return dest;
	}

	/**
	 * Convert a char to a hex value
	 * 
	 * @param c
	 *            The character to convert
	 * @return The character value or -1 if the character is not a hex digit
	 */
	public static int hexDigitValue(int c) {
		// Example: '7' gives 7, 'b' gives 11, 'F' gives 15.
		if (c >= '0' && c <= '9') {
			return c - '0';
		} else if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		} else if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		} else {
			return -1;
		}
	}

	/**
	 * Convert an object value to a boolean value. This useful when retrieving
	 * boolean values from the dictionaries (for example, Hidden attribute of an
	 * annotation) When returned value is a boolean, returns it
	 * 
	 * @param pobjValue
	 *            Object value.
	 * @return Value as a boolean, if any.
	 */
	public static boolean toBoolean(Object pobjValue) {
		// A BooleanObject gives its own value. Otherwise only "true" in any case, or "1", is true;
		// null and any other text give false.
		if (pobjValue instanceof BooleanObject)
			return ((BooleanObject) pobjValue).getValue();
		if (pobjValue != null && (equalsIgnoreCase2(TRUE_TEXT, pobjValue) || equalsIgnoreCase2(ONE_TEXT, pobjValue))) {
			return true;
		}
		return false;
	}

	/**
	 * Convert an object value to a boolean value or return a default value, in
	 * case object was null. Only the false representations return false.
	 * Anything else returns true.
	 * 
	 * @param pobjValue
	 *            Object value
	 * @param pbDefaultVal
	 *            Default value, if one cannot be determined
	 * @return Object as boolean.
	 */
	public static boolean toBooleanOrDefault(Object pobjValue, boolean pbDefaultVal) {

		if (pobjValue == null) {
			return pbDefaultVal;
		}

		// Unlike toBoolean, any text that is not false, such as "yes" or "2", gives true.
		if (isFalse(pobjValue))
			return false;

		// Anything else will evaluate to true.
		return true;

	}

	/**
	 * Convert an object value to a double value.
	 * 
	 * @param pobjValue
	 *            Object value.
	 * @return Object as a double value, if any, or 0. if any error occurs.
	 */
	public static double toDouble(Object pobjValue) {
		if (pobjValue instanceof PdfObject)
			pobjValue = PdfObject.resolve((PdfObject) pobjValue);
		if (pobjValue != null) {
			// PDF number objects are read directly, and anything else is parsed from its text.
			// Unparsable text gives 0, so a result of 0 can also mean "not a number".
			if (pobjValue instanceof RealObject)
				return ((RealObject) pobjValue).getValue();
			else if (pobjValue instanceof NumberObject)
				return ((NumberObject) pobjValue).getValue();
			else {
				try {
					return (Double) Double.valueOf(pobjValue.toString());
				} catch (Exception Ex) {
				}
			}
		}

		return 0;
	}

	/**
	 * Convert an object value to a float value.
	 * 
	 * @param pobjValue
	 *            Object value.
	 * @return Object as a float value, if any, or 0. if any error occurs.
	 */
	public static float toFloat(Object pobjValue) {
		if (pobjValue instanceof PdfObject)
			pobjValue = PdfObject.resolve((PdfObject) pobjValue);
		if (pobjValue != null) {
			if (pobjValue instanceof RealObject)
				return (float) ((RealObject) pobjValue).getValue();
			else if (pobjValue instanceof NumberObject)
				return ((NumberObject) pobjValue).getValue();
			else {
				try {
					// Parsed as a double, then narrowed; values beyond float range become
					// infinity.
					return ((Double) Double.valueOf(pobjValue.toString())).floatValue();
				} catch (Exception Ex) {
				}
			}
		}

		return 0;
	}

	/**
	 * Convert an object value to an integer value.
	 * 
	 * @param pobjValue
	 *            Object value.
	 * @return Object as an integer, if possible, or 0 if any error occurs.
	 */
	public static int toInt(Object pobjValue) {
		if (pobjValue instanceof PdfObject)
			pobjValue = PdfObject.resolve((PdfObject) pobjValue);
		if (pobjValue != null) {
			if (pobjValue instanceof RealObject)
				return (int) ((RealObject) pobjValue).getValue();
			else if (pobjValue instanceof NumberObject)
				return ((NumberObject) pobjValue).getValue();
			else {
				try {
					// The fraction is cut toward zero: "3.9" gives 3, "-3.9" gives -3.
					// Out-of-range values clamp to the int limits, and NaN gives 0.
					return ((Double) Double.valueOf(pobjValue.toString())).intValue();
				} catch (Exception Ex) {
				}
			}
		}

		return 0;
	}

	/**
	 * Test if an object is a number.
	 * 
	 * @param pobjValue
	 *            Object to test.
	 * @return true if pobjValue is a reasonable facsimile of a number, false
	 *         otherwise.
	 */
	public static boolean isNumeric(Object pobjValue) {
		if (pobjValue == null) {
			return false;
		}
		try {
			// Double.valueOf trims whitespace and accepts "NaN", "Infinity", hex floats and a
			// trailing d or f, so all of these count as numeric.
			Double.valueOf(pobjValue.toString());
		} catch (Exception Ex) {
			return false;
		}
		return true;
	}

	/**
	 * Convert an object value to a String value.
	 * 
	 * @param pobjValue
	 *            Object value.
	 * @return Object as a String value, if any, or null if pobj was null.
	 */
	public static String toStringOrNull(Object pobjValue) {
		return (pobjValue != null ? pobjValue.toString() : null);
	}

	/**
	 * Converts an object to its String representation (toString), if not null.
	 * If it is null, returns an empty String.
	 * 
	 * @param pobjValue
	 *            Object to convert to a String.
	 * @return If pobj is null, returns empty String. Otherwise, returns pobj
	 *         toString.
	 */
	public static String toStringOrEmpty(Object pobjValue) {
		return (pobjValue != null ? pobjValue.toString() : "");
	}

	/**
	 * Tests whether a path names a file or directory from the root of the file system.
	 * 
	 * @param path
	 *            The path to test.
	 * @return True if the path is absolute; false if it is relative or null.
	 */
	public static boolean isAbsolutePath(String path) {
		return path != null && new File(path).isAbsolute();
	}

	/**
	 * Converts a character array to a byte array
	 * 
	 * @param chars
	 *            Array of characters.
	 * @return Array of bytes.
	 */
	public static byte[] toBytes(char chars[]) {
		// Keeps only the low 8 bits of each char, so chars above 255 lose their high byte.
		byte bytes[] = new byte[chars.length];
		for (int j = 0; j < chars.length; ++j) {
			bytes[j] = (byte) chars[j];
		}
		return bytes;
	}
	
	/**
	 * Converts a byte array to a character array.
	 * @param bytes
	 *            Array of bytes.
	 * @return Array of characters.
	 */
	public static char[] toChars(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int j = 0; j < bytes.length; ++j) {
			// Masking maps each byte to 0..255, so byte -1 becomes char 255 rather than 65535.
			// toBytes reverses this for chars up to 255.
			chars[j] = (char) (bytes[j] & 0xff);
		}
		return chars;
	}

	/**
	 * Shallow copy that shares the value objects returned by get. Every key must be a String,
	 * or the cast throws ClassCastException.
	 */
	public static PdfDictionary copyDictionary(PdfDictionary pdSrc) {
		PdfDictionary pdRet = new PdfDictionary();
		Enumeration<?> e = pdSrc.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			pdRet.put(key, pdSrc.get(key));
		}
		return pdRet;
	}

	/**
	 * Null or whitespace-only input returns "" rather than the input. Characters listed in
	 * exceptions are left unescaped.
	 */
	public static String escapeXml(String str, Vector exceptions) {
		String text = "";
		if (!isBlank(str)) {
			String key;
			text = str;
			// "&" is escaped first so that the entities added afterwards stay intact
			if (exceptions == null || !exceptions.contains(AMP)) {
				text = replaceAll(text, AMP, toStringOrNull(escapeMap.get(AMP)));
			}
			Enumeration<?> keys = escapeMap.keys();
			while (keys.hasMoreElements()) {
				key = toStringOrNull(keys.nextElement());
				if (!AMP.equals(key) && (exceptions == null || !exceptions.contains(key))) {
					text = replaceAll(text, key, toStringOrNull(escapeMap.get(key)));
				}
			}
		}
		return text;
	}

	/**
	 * Null or blank input is returned unchanged, unlike escapeXml.
	 */
	public static String unescapeXml(String str) {
		String key;
		String text = str;
		if (!isBlank(str)) {
			Enumeration<?> keys = unescapeMap.keys();
			while (keys.hasMoreElements()) {
				key = toStringOrNull(keys.nextElement());
				if (!"&amp;".equals(key)) {
					text = replaceAll(text, key, toStringOrNull(unescapeMap.get(key)));
				}
			}
			// "&amp;" is unescaped last so that no text is unescaped twice
			text = replaceAll(text, "&amp;", AMP);
		}
		return text;
	}

	/**
	 * The search resumes after the inserted text, so a newVal that contains findVal does not loop.
	 * Example: replacing "&" with "&amp;" in "a&b" gives "a&amp;b". Null or empty srcStr or
	 * findVal returns srcStr unchanged.
	 */
	public static String replaceAll(String srcStr, String findVal, String newVal) {
		if (srcStr == null || srcStr.length() <= 0 || findVal == null || findVal.length() <= 0) {
			return srcStr;
		}
		int startPos = 0;
		String str = srcStr;
		while (((startPos = str.indexOf(findVal, startPos)) >= 0)) {
			str = str.substring(0, startPos) + newVal + str.substring(startPos + findVal.length());
			startPos += newVal.length();
		}
		return str;
	}

	/**
	 * Compute required transform to rotate an object as well as the location of
	 * the reference point
	 * 
	 * @param angle
	 *            Angle of rotation in radians
	 * @param r
	 *            Original bounds of the object
	 * @return An RotatedBounds object with the adjusted AffineTransform and a
	 *         reference Point
	 */
	public static RotatedBounds computeRotationBounds(double angle, Rectangle2D r) {
		// point is the far corner (width, height) after rotation. A negative component adds a
		// translation, which is concatenated after the rotation and so applied in the unrotated
		// frame.
		RotatedBounds rb = new RotatedBounds();
		rb.transform = AffineTransform.getRotateInstance(angle);
		rb.point = new Point2D.Double(r.getWidth(), r.getHeight());
		rb.transform.transform(rb.point, rb.point);

		if (rb.point.getX() < 0) {
			rb.transform.translate(0, -Math.abs(rb.point.getY()));
		}
		if (rb.point.getY() < 0) {
			rb.transform.translate(-Math.abs(rb.point.getX()), 0);
		}
		return rb;
	}

	/**
	 * Compute required transform to rotate an object as well as the location of
	 * the reference point
	 * 
	 * @param angle
	 *            Angle of rotation in radians
	 * @param dx
	 *            Original width of the object
	 * @param dy
	 *            Original height of the object
	 * @return An RotatedBounds object with the adjusted AffineTransform and a
	 *         reference Point
	 */
	public static RotatedBounds computeRotationBounds(double angle, double dx, double dy) {
		// Example: at 90 degrees, (100, 50) rotates to (-50, 100). Because x < 0, the transform
		// shifts by (0, -50), so the rotated box covers x 0..50 and y 0..100. The absolute values
		// of point give the rotated size.
		RotatedBounds rb = new RotatedBounds();
		rb.transform = AffineTransform.getRotateInstance(angle);
		rb.point = new Point2D.Double(dx, dy);
		rb.transform.transform(rb.point, rb.point);

		if (rb.point.getX() < 0) {
			rb.transform.translate(0, -dy);
		}
		if (rb.point.getY() < 0) {
			rb.transform.translate(-dx, 0);
		}

		return rb;
	}

	/**
	 * Encode a byte array into a hex string.
	 * 
	 * @param FileID
	 *            Bytes to encode.
	 * @return Hex string, or null if FileID is null.
	 */
	public static String toHexString(byte FileID[]) {
		// Two uppercase hex digits per byte, e.g. {0x0A, 0xFF} gives "0AFF". An empty array gives
		// "".
		if (FileID != null) {
			StringBuffer sb = new StringBuffer(FileID.length * 2);
			for (int i = 0; i < FileID.length; ++i) {
				int v = ((int) FileID[i]) & 0xff;
				// Pads values below 16 so each byte always takes two chars.
				if (v < 16)
					sb.append('0');
				sb.append(Integer.toHexString(v).toUpperCase());
			}
			return sb.toString();
		}
		return null;
	}
}
