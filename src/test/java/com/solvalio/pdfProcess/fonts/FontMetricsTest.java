/*
 * Checks FontMapper: mapping an AWT font's family and style to a standard PDF base-font name, and
 * measuring strings with built-in width tables in thousandths of the font size, with WinAnsi codes
 * used for characters outside Latin-1.
 */
package com.solvalio.pdfProcess.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvalio.pdfProcess.impl.FontMapper;

import java.awt.Font;

import org.junit.Test;

public class FontMetricsTest {
	@Test
	public void mapsAwtFontsByNameAndStyle() {
		assertEquals("Helvetica-Oblique", FontMapper.mapFont(new Font("SansSerif", Font.ITALIC, 10)));
		assertEquals("Times-BoldItalic", FontMapper.mapFont(new Font("Serif", Font.BOLD | Font.ITALIC, 10)));
		assertEquals("Courier-Bold", FontMapper.mapFont(new Font("Monospaced", Font.BOLD, 10)));
		// Symbol has no styled variants, so the bold style is dropped.
		assertEquals("Symbol", FontMapper.mapFont(new Font("Symbol", Font.BOLD, 10)));
		// An unknown family maps to null.
		assertNull(FontMapper.mapFont(new Font("NoSuchFamily", Font.PLAIN, 10)));
	}

	@Test
	public void tablesGiveTheAfmWidths() {
		// "A" differs between the styles of each family.
		assertEquals(667, FontMapper.getStringWidth("Helvetica", "A"));
		assertEquals(722, FontMapper.getStringWidth("Helvetica-Bold", "A"));
		assertEquals(667, FontMapper.getStringWidth("Helvetica-Oblique", "A"));
		assertEquals(611, FontMapper.getStringWidth("Times-Italic", "A"));
		assertEquals(667, FontMapper.getStringWidth("Times-BoldItalic", "A"));
		// Every Courier glyph is 600 wide, so two characters give 1200.
		assertEquals(1200, FontMapper.getStringWidth("Courier-Oblique", "Ab"));
		assertEquals(631, FontMapper.getStringWidth("Symbol", "a"));
		assertEquals(692, FontMapper.getStringWidth("ZapfDingbats", "A"));
		// Euro and bullet are measured at their WinAnsi codes 128 and 149.
		assertEquals(556 + 350, FontMapper.getStringWidth("Helvetica", "\u20ac\u2022"));
		// Besides widths, the metrics carry the font's ascent.
		assertEquals(718, FontMapper.getMetrics("Helvetica-Bold").ascent);
	}
}
