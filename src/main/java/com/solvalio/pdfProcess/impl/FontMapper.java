package com.solvalio.pdfProcess.impl;

import com.solvalio.pdfProcess.fonts.FontMetricTable;
import com.solvalio.pdfProcess.fonts.FontWidths;
import com.solvalio.pdfProcess.fonts.StandardFontMetrics;
import com.solvalio.pdfProcess.fonts.StandardFontMetrics2;
import com.solvalio.pdfViewer.charstring.FontEncoding;

import java.awt.Font;
import java.util.Arrays;

/**
 * Maps AWT fonts to the standard 14 fonts of PDF and measures text in them with the metric
 * tables.
 */
public class FontMapper {
	/**
	 * One row per family, indexed by the AWT style: plain, bold, italic, bold italic.
	 */
	private static final String[][] FAMILIES = {
		{ "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique" },
		{ "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic" },
		{ "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique" } };

	/**
	 * Every Courier glyph is 600 units wide.
	 */
	private static final FontMetricTable COURIER = new FontMetricTable();

	static {
		COURIER.fontBBoxTop = 805;
		COURIER.fontBBoxBottom = 250;
		COURIER.ascent = 629;
		COURIER.descent = 157;
		COURIER.widths = new int[256];
		Arrays.fill(COURIER.widths, 600);
	}

	/**
	 * WinAnsiEncoding shows a bullet at these unused codes; a bullet is written as code 149.
	 */
	private static final String UNUSED_CODES = "\u007f\u0081\u008d\u008f\u0090\u009d";

	/**
	 * Unicode value to WinAnsi code, built on first use.
	 */
	private static char[] winAnsiCodes;

	/**
	 * The standard 14 font that stands for the AWT font, chosen by the font's name and style; null
	 * when there is none, and the text is then drawn as glyph outlines.
	 */
	public static String mapFont(Font font) {
		// Lower-cased, so names match whatever their case.
		String name = font.getName().toLowerCase();
		int family;
		if (name.equals("symbol")) {
			return "Symbol";
		} else if (name.equals("zapfdingbats")) {
			return "ZapfDingbats";
		} else if (name.startsWith("helvetica") || name.startsWith("arial") || name.equals("sansserif")
				|| name.equals("dialog")) {
			family = 0;
		} else if (name.startsWith("times") || name.equals("serif")) {
			family = 1;
		} else if (name.startsWith("courier") || name.equals("monospaced") || name.equals("dialoginput")) {
			family = 2;
		} else {
			// Other families have no standard 14 counterpart.
			return null;
		}
		// BOLD is 1 and ITALIC is 2, so the masked style indexes the row: bold italic (3) picks
		// the fourth name. Symbol and ZapfDingbats ignore the style.
		return FAMILIES[family][font.getStyle() & (Font.BOLD | Font.ITALIC)];
	}

	/**
	 * The metric table of a standard 14 font name, or null for another name. FontWidths holds
	 * the Symbol widths and the tables that came from the second StandardFontMetrics file
	 * (helvetica and the rest) the ZapfDingbats widths.
	 */
	public static FontMetricTable getMetrics(String name) {
		// One table serves all four Courier styles.
		if (name.startsWith("Courier")) {
			return COURIER;
		} else if (name.equals("Helvetica")) {
			return StandardFontMetrics.normalWidths;
		} else if (name.equals("Helvetica-Bold")) {
			return StandardFontMetrics.boldWidths;
		} else if (name.equals("Helvetica-Oblique")) {
			return StandardFontMetrics.italicWidths;
		} else if (name.equals("Helvetica-BoldOblique")) {
			return StandardFontMetrics.boldItalicWidths;
		} else if (name.equals("Times-Roman")) {
			return StandardFontMetrics2.regularMetrics;
		} else if (name.equals("Times-Bold")) {
			return StandardFontMetrics2.boldMetrics;
		} else if (name.equals("Times-Italic")) {
			return StandardFontMetrics2.italicMetrics;
		} else if (name.equals("Times-BoldItalic")) {
			return StandardFontMetrics2.boldItalicMetrics;
		} else if (name.equals("Symbol")) {
			return FontWidths.TIMES_ROMAN_WIDTHS;
		} else if (name.equals("ZapfDingbats")) {
			return StandardFontMetrics.helvetica;
		}
		return null;
	}

	/**
	 * The width of the text in the standard 14 font, in thousandths of the font size. Text is
	 * measured in the codes PDFPage.drawText writes: WinAnsi codes, or for Symbol and ZapfDingbats
	 * the low byte of each character. A character without a code adds nothing.
	 */
	public static int getStringWidth(String name, String text) {
		// The name must be a standard 14 name; for any other name the table is null.
		FontMetricTable table = getMetrics(name);
		boolean symbolic = name.equals("Symbol") || name.equals("ZapfDingbats");
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Both ways give an index from 0 to 255 into the 256-entry widths array.
			width += table.widths[symbolic ? c & 0xFF : toWinAnsi(c)];
		}
		return width;
	}

	/**
	 * Synchronized so that the table is built once and no thread sees it half built.
	 */
	private static synchronized int toWinAnsi(char c) {
		if (winAnsiCodes == null) {
			// One entry per char value; a character without a code keeps 0.
			winAnsiCodes = new char[65536];
			FontEncoding enc = FontEncoding.getEncoding("WinAnsiEncoding");
			// Counting down lets a lower code overwrite a higher one, so a character listed at two
			// codes (space at 32 and 160) maps to the lower code. Code 0 is never entered.
			for (char code = 255; code > 0; code--) {
				// Skipping the unused codes leaves 149 as the bullet's only code.
				if (enc.mapCode(code) != 0 && UNUSED_CODES.indexOf(code) < 0) {
					winAnsiCodes[enc.mapCode(code)] = code;
				}
			}
		}
		return winAnsiCodes[c];
	}
}
