/*
 * Resolves a PDF font name to a PdfFont. createFont lowercases the name and maps it through the
 * alias table. If the result is a standard font, it returns that entry's text object; otherwise it
 * turns a ",bold", ",italic" or ",bolditalic" suffix into an AWT style and looks up installed
 * fonts by full name, then by PostScript name, returning null if neither matches. The first
 * createFont call triggers initFonts, which fills every table and replaces standard entries'
 * fallback AWT fonts with matching installed fonts. createFontForDescriptor needs none of the
 * tables: it picks a logical serif or sans-serif font from the descriptor flags. All state is
 * static and shared.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.charstring.FontEncoding;
import com.solvalio.pdfViewer.i.singletons.SingletonM;
import com.solvalio.pdfViewer.i.singletons.SingletonD;
import com.solvalio.pdfViewer.i.singletons.SingletonH;
import com.solvalio.pdfViewer.i.singletons.SingletonC;
import com.solvalio.pdfViewer.i.singletons.SingletonN;
import com.solvalio.pdfViewer.i.singletons.SingletonG;
import com.solvalio.pdfViewer.i.singletons.SingletonL;
import com.solvalio.pdfViewer.i.singletons.SingletonF;
import com.solvalio.pdfViewer.i.singletons.SingletonJ;
import com.solvalio.pdfViewer.i.singletons.SingletonI;
import com.solvalio.pdfViewer.i.singletons.SingletonB;
import com.solvalio.pdfViewer.i.singletons.SingletonE;
import com.solvalio.pdfViewer.i.singletons.SingletonA;
import com.solvalio.pdfViewer.i.singletons.SingletonK;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;

public class FontRegistry {
	/**
	 * Maps lowercase standard names to FontEntry objects; it stays null until initFonts runs, and
	 * createFont uses that null as its "not yet initialized" test.
	 */
	public static HashMap standardFonts;
	/**
	 * Keys are lowercase name variants, including comma-suffixed forms; each value is a key of
	 * standardFonts.
	 */
	private static HashMap aliases;
	private static Font[] systemFonts;
	/**
	 * Keyed by lowercase full name and by lowercase PostScript name; when two installed fonts
	 * share a lowercase key, the later one in getAllFonts order wins.
	 */
	private static HashMap systemFontsByName;
	private static HashMap systemFontsByPsName;
	/**
	 * Size 10 is only a base; every caller derives the real size and style.
	 */
	private static Font sansSerifFont = new Font("SansSerif", Font.PLAIN, 10);
	private static Font serifFont = new Font("Serif", Font.PLAIN, 10);
	private static Font dialogFont = new Font("Dialog", Font.PLAIN, 10);
	private static final String BOLD = "bold";
	private static final String ITALIC = "italic";
	private static final String BOLD_ITALIC = "bolditalic";
	/**
	 * Descriptor flag masks: 64 marks italic and 2 marks serif.
	 */
	private static final int FLAG_ITALIC = 1<<6;
	private static final int FLAG_SERIF = 1<<1;
	
	
	
	public static PdfFont createFont(String fontName, float size, FontEncoding encoding, SingletonBase descriptor) {
		int style;
		String testName;
		
		if (standardFonts == null) {
			initFonts();
		}
		
		// Only the lookup key is lowercased; the caller's fontName is still passed to the result
		// unchanged.
		testName = fontName.toLowerCase();

		// An alias is resolved once, not chained; for example "Arial,Bold" becomes "arial,bold",
		// which maps to the "helvetica-bold" entry.
		if (aliases.containsKey(testName)) {
			testName = (String) aliases.get(testName);
		}
		
		FontEntry fe = (FontEntry) standardFonts.get(testName);
		if (fe != null) {
			return fe.createText(fontName, size, encoding, descriptor);
		}
		
		style = Font.PLAIN;
		
		if (testName.indexOf(',') != -1){
			// The suffix is taken after the first comma; for example "Verdana,Bold" (not an alias)
			// gives modifier "bold", so style becomes BOLD.
			String modifier = testName.substring(testName.indexOf(',') + 1);
			
			if (PdfUtils.equalsIgnoreCase2((Object) modifier, (Object) BOLD))
				style = Font.BOLD;
			else if (PdfUtils.equalsIgnoreCase2((Object) modifier, (Object) ITALIC))
				style = Font.ITALIC;
			else if (PdfUtils.equalsIgnoreCase2((Object) modifier, (Object) BOLD_ITALIC))
				style = Font.BOLD | Font.ITALIC;
			
			// The suffix is stripped only when it named a style, so "verdana,bold" is looked up as
			// "verdana", while an unrecognized suffix keeps the whole name, comma included.
			if (style != Font.PLAIN)
				testName = testName.substring(0, testName.indexOf(','));
		}
		
		if (systemFontsByName.containsKey(testName)) {
			Font baseFont = (Font) systemFontsByName.get(testName);
			// deriveFont(style, size) replaces the installed font's own style with the parsed one.
			return new SystemFont(baseFont.deriveFont(style, size), fontName, encoding, descriptor); 
		}
		
		if (systemFontsByPsName.containsKey(testName)) {
			Font baseFont = (Font) systemFontsByPsName.get(testName);
			return new SystemFont(baseFont.deriveFont(style, size), fontName, encoding, descriptor);
		}
		
		// Reached when neither the standard, alias nor installed tables know the name; callers
		// must handle null.
		return null;
	}

	private static void initFonts() {
		standardFonts = new HashMap();
		// Each entry pairs a resource path, a fallback AWT font styled like the entry, and a
		// descriptor: Courier falls back to Dialog, Times to Serif, and Helvetica, Symbol and
		// ZapfDingbats to SansSerif.
		standardFonts.put("courier", new FontEntry("courier", "/fonts/qc.pfb", dialogFont, SingletonC.getInstance()));
		standardFonts.put("courier-bold", new FontEntry("courier-bold", "/fonts/qcb.pfb", dialogFont.deriveFont(Font.BOLD), SingletonD.getInstance()));
		standardFonts.put("courier-oblique", new FontEntry("courier-oblique", "/fonts/qci.pfb", dialogFont.deriveFont(Font.ITALIC), SingletonH.getInstance()));
		standardFonts.put("courier-boldoblique", new FontEntry("courier-boldoblique", "/fonts/qcbi.pfb", dialogFont.deriveFont(Font.BOLD | Font.ITALIC), SingletonM.getInstance()));

		standardFonts.put("helvetica", new FontEntry("helvetica", "/fonts/qh.pfb", sansSerifFont, SingletonF.getInstance()));
		standardFonts.put("helvetica-bold", new FontEntry("helvetica-bold", "/fonts/qhb.pfb", sansSerifFont.deriveFont(Font.BOLD), SingletonG.getInstance()));
		standardFonts.put("helvetica-oblique", new FontEntry("helvetica-oblique", "/fonts/qhi.pfb", sansSerifFont.deriveFont(Font.ITALIC), SingletonL.getInstance()));
		standardFonts.put("helvetica-boldoblique", new FontEntry("helvetica-boldoblique", "/fonts/qhbi.pfb", sansSerifFont.deriveFont(Font.BOLD | Font.ITALIC), SingletonN.getInstance()));
		
		standardFonts.put("times-roman", new FontEntry("times-roman", "/fonts/qt.pfb", serifFont, SingletonA.getInstance()));
		standardFonts.put("times-bold", new FontEntry("times-bold", "/fonts/qtb.pfb", serifFont.deriveFont(Font.BOLD), SingletonB.getInstance()));
		standardFonts.put("times-italic", new FontEntry("times-italic", "/fonts/qti.pfb", serifFont.deriveFont(Font.ITALIC), SingletonE.getInstance()));
		standardFonts.put("times-bolditalic", new FontEntry("times-bolditalic", "/fonts/qtbi.pfb", serifFont.deriveFont(Font.BOLD | Font.ITALIC), SingletonI.getInstance()));

		standardFonts.put("symbol", new FontEntry("symbol", "/fonts/qsy.pfb", sansSerifFont, SingletonJ.getInstance()));
		standardFonts.put("zapfdingbats", new FontEntry("zapfdingbats", "/fonts/qzd.pfb", sansSerifFont, SingletonK.getInstance()));
		
		aliases = new HashMap();
		aliases.put("timesroman", "times-roman");
		aliases.put("timesnewroman", "times-roman");
		aliases.put("timesnewromanps", "times-roman");
		aliases.put("timesnewromanpsmt", "times-roman");
		aliases.put("timesroman-bold", "times-bold");
		aliases.put("timesnewroman-bold", "times-bold");
		aliases.put("timesnewroman,bold", "times-bold");
		aliases.put("timesnewromanps-bold", "times-bold");
		aliases.put("timesnewromanps-boldmt", "times-bold");
		aliases.put("timesroman-italic", "times-italic");
		aliases.put("timesnewroman-italic", "times-italic");
		aliases.put("timesnewroman,italic", "times-italic");
		aliases.put("timesnewromanps-italic", "times-italic");
		aliases.put("timesnewromanps-italicmt", "times-italic");
		aliases.put("timesroman-bolditalic", "times-bolditalic");
		aliases.put("timesnewroman-bolditalic", "times-bolditalic");
		aliases.put("timesnewroman,bolditalic", "times-bolditalic");
		aliases.put("timesnewromanps-bolditalic", "times-bolditalic");
		aliases.put("timesnewromanps-bolditalicmt", "times-bolditalic");

		aliases.put("arial", "helvetica");
		aliases.put("arialmt", "helvetica");
		aliases.put("helvetica,bold", "helvetica-bold");
		aliases.put("arial-bold", "helvetica-bold");
		aliases.put("arial,bold", "helvetica-bold");
		aliases.put("arial-boldmt", "helvetica-bold");
		aliases.put("helvetica-italic", "helvetica-oblique");
		aliases.put("helvetica,italic", "helvetica-oblique");
		aliases.put("arial-italic", "helvetica-oblique");
		aliases.put("arial,italic", "helvetica-oblique");
		aliases.put("arial-italicmt", "helvetica-oblique");
		aliases.put("helvetica-bolditalic", "helvetica-boldoblique");
		aliases.put("helvetica,bolditalic", "helvetica-boldoblique");
		aliases.put("arial-bolditalic", "helvetica-boldoblique");
		aliases.put("arial,bolditalic", "helvetica-boldoblique");
		aliases.put("arial-bolditalicmt", "helvetica-boldoblique");

		aliases.put("couriernew", "courier");
		aliases.put("couriernewpsmt", "courier");
		aliases.put("courier,bold", "courier-bold");
		aliases.put("couriernew-bold", "courier-bold");
		aliases.put("couriernew,bold", "courier-bold");
		aliases.put("couriernewps-boldmt", "courier-bold");
		aliases.put("courier,italic", "courier-oblique");
		aliases.put("couriernew-italic", "courier-oblique");
		aliases.put("couriernew,italic", "courier-oblique");
		aliases.put("couriernewps-italicmt", "courier-oblique");
		aliases.put("courier,bolditalic", "courier-boldoblique");
		aliases.put("couriernew-bolditalic", "courier-boldoblique");
		aliases.put("couriernew,bolditalic", "courier-boldoblique");
		aliases.put("couriernewps-bolditalicmt", "courier-boldoblique");

		// Register all system fonts
		systemFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		// These maps are built before the matching loop below, which uses the same lowercase
		// names.
		systemFontsByName = new HashMap();
		systemFontsByPsName = new HashMap();
		
		for (int i = 0; i < systemFonts.length; i++) {
			systemFontsByName.put(systemFonts[i].getFontName().toLowerCase(), systemFonts[i]);
			systemFontsByPsName.put(systemFonts[i].getPSName().toLowerCase(), systemFonts[i]);
		}
		
		// create registration for standard fonts:
		for (int i = 0; i < systemFonts.length; i++) {
			// An installed font replaces an entry's fallback when its full name is a standard key,
			// or when its full name or PostScript name is an alias; for example an installed font
			// named "Arial" reaches the helvetica entry. Later matches overwrite earlier ones.
			if (standardFonts.containsKey(systemFonts[i].getFontName().toLowerCase())) {
				((FontEntry)standardFonts.get(systemFonts[i].getFontName().toLowerCase())).setFont(systemFonts[i]);
			} else if (aliases.containsKey(systemFonts[i].getFontName().toLowerCase())) {
				((FontEntry)standardFonts.get(aliases.get(systemFonts[i].getFontName().toLowerCase()))).setFont(systemFonts[i]);
			} else if (aliases.containsKey(systemFonts[i].getPSName().toLowerCase())) {
				((FontEntry)standardFonts.get(aliases.get(systemFonts[i].getPSName().toLowerCase()))).setFont(systemFonts[i]);
			}
		}
		
		// This must run after the matching loop, because it checks which base entries received an
		// installed font; if helvetica got Arial but no bold face matched, helvetica-bold becomes
		// Arial derived to bold.
		linkDerivedFont(standardFonts, "courier-bold", "courier", Font.BOLD);
		linkDerivedFont(standardFonts, "helvetica-bold", "helvetica", Font.BOLD);
		linkDerivedFont(standardFonts, "times-bold", "times-roman", Font.BOLD);
		
		linkDerivedFont(standardFonts, "courier-oblique", "courier", Font.ITALIC);
		linkDerivedFont(standardFonts, "helvetica-oblique", "helvetica", Font.ITALIC);
		linkDerivedFont(standardFonts, "times-italic", "times-roman", Font.ITALIC);
		
		linkDerivedFont(standardFonts, "courier-boldoblique", "courier", Font.BOLD | Font.ITALIC);
		linkDerivedFont(standardFonts, "helvetica-boldoblique", "helvetica", Font.BOLD | Font.ITALIC);
		linkDerivedFont(standardFonts, "times-bolditalic", "times-roman", Font.BOLD | Font.ITALIC);
		
	}

	/**
	 * Replaces the child's font only while the child still has its fallback and the parent has an
	 * installed font; the child's setFont then clears its builtin flag. Both keys must be present
	 * in the map.
	 */
	private static void linkDerivedFont(HashMap standardFonts, String childF, String parentF, int style) {
		FontEntry derived = (FontEntry) standardFonts.get(childF);
		FontEntry parent = (FontEntry) standardFonts.get(parentF);
		
		if (derived.isBuiltin() && !parent.isBuiltin()) {
			derived.setFont(parent.getFont().deriveFont(style));
		}
	}
	
	public static SystemFont createFontForDescriptor(String fontName,
			SingletonBase fdescriptor, float size, FontEncoding encoding) {
		
		// Step 1: determine required style:
		int style = Font.PLAIN;

		if (fontName.indexOf(',') != -1){
			// Parses the same suffix as createFont, but from the original-case name and without
			// stripping it, because the name is only passed through to SystemFont.
			String modifier = fontName.substring(fontName.indexOf(',') + 1);
			
			if (PdfUtils.equalsIgnoreCase2((Object) modifier, (Object) BOLD))
				style = Font.BOLD;
			else if (PdfUtils.equalsIgnoreCase2((Object) modifier, (Object) ITALIC))
				style = Font.ITALIC;
			else if (PdfUtils.equalsIgnoreCase2((Object) modifier, (Object) BOLD_ITALIC))
				style = Font.BOLD | Font.ITALIC;
		}
		
		// A null descriptor leaves flags at 0, so the result is plain sans-serif apart from any
		// suffix style.
		int flags = 0;
		if (null != fdescriptor)
			flags = fdescriptor.getFlags();

		// Step 2: determine if a font is italic:
		if ((flags & FLAG_ITALIC) > 0) {
			// The italic flag adds to the suffix style; for example ",Bold" with flags 64 gives
			// BOLD|ITALIC.
			style = style | Font.ITALIC;
		}
		
		// Step 3: determine whether the font is serif or sans-serif:
		if ((flags & FLAG_SERIF) > 0) {
			// For example flags 2 select Serif, and flags 66 select Serif italic.
			return new SystemFont(serifFont.deriveFont(style, size), fontName, encoding, fdescriptor);
		} else {
			return new SystemFont(sansSerifFont.deriveFont(style, size), fontName, encoding, fdescriptor);
		}
	}
}
