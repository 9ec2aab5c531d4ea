package com.solvalio.pdf.form.data;

import com.solvalio.pdf.objects.PdfString;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Writes values into the body of an FDF file.
 */
public class FdfWriter {
	private FdfWriter() {
	}

	/**
	 * Writes the strings as an array of literal strings on one line, such as [(a) (b)].
	 */
	public static void writeArray(Vector values, PrintWriter out) {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// String.valueOf writes a null element as (null) and other objects by their toString.
			sb.append(PdfString.escape(String.valueOf(values.get(i)).toCharArray(), true, true));
		}
		out.println(sb.append(']').toString());
	}
}
