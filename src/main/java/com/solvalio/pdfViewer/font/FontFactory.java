/*
 * Turns PDF font dictionaries into PdfFont objects and caches them by dictionary and size. getFont
 * is the entry point: on a cache miss, createFont loads any ToUnicode map and then branches on
 * Subtype into Type3, Type0 or simple fonts. A simple font uses its embedded program when the
 * descriptor has a font file entry, and FontRegistry otherwise. resolveEncoding, applyDifferences
 * and applyWidths finish simple and Type3 fonts. createType0Font builds one MappedFontText per
 * descendant, using createCidFont, a CID width table, an optional CIDToGID map and a CMap, and
 * wraps them in a CompositeFont.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.license.DebugFlags;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.StreamObject;
import com.solvalio.pdf.ui.PdfUtils;
import com.solvalio.pdfViewer.content.AnnotationContext;
import com.solvalio.pdfViewer.charstring.FontEncoding;
import com.solvalio.pdfViewer.charstring.GlyphOutlines;
import com.solvalio.pdfViewer.font.singletons.DefaultFontDescriptor;

import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class FontFactory {

	/**
	 * Maps "dictionary text:size" keys to built fonts; entries are only added, never removed, so
	 * repeated lookups return the same instance.
	 */
	private Hashtable fontCache;
	/**
	 * Numbers Type3 fonts that have no name entry; it starts at 1 and advances only when such a
	 * font is built.
	 */
	private int type3Counter;

	private static final String KEY_BASEFONT = "basefont";
	private static final String KEY_FIRSTCHAR = "firstchar";
	private static final String KEY_LASTCHAR = "lastchar";
	private static final String KEY_WIDTHS = "widths";
	private static final String KEY_FONTDESCRIPTOR = "fontdescriptor";
	private static final String KEY_MISSINGWIDTH = "missingwidth";

	private static final String SUBTYPE_TYPE0 = "type0";
	private static final String SUBTYPE_TYPE3 = "type3";
	private static final String SUBTYPE_CIDFONTTYPE0 = "cidfonttype0";
	private static final String SUBTYPE_CIDFONTTYPE2 = "cidfonttype2";

	private static final String KEY_CIDSYSTEMINFO = "CIDSystemInfo";
	private static final String KEY_REGISTRY = "registry";
	private static final String KEY_ORDERING = "ordering";

	private static final String ORDERING_ADOBE = "Adobe";
	private static final String ORDERING_JAPAN1 = "Japan1";
	private static final String ORDERING_EMPTY_A = "";
	private static final String ORDERING_EMPTY_B = "";
	private static final String ORDERING_KOREA1 = "Korea1";
	private static final String ORDERING_IDENTITY = "Identity";

	/**
	 * Format codes set in createEmbeddedFont that choose the GlyphOutlines constructor; FontFile2
	 * streams are given FORMAT_TYPE3.
	 */
	private static final int FORMAT_NONE = 0;
	private static final int FORMAT_TYPE1 = 1;
	private static final int FORMAT_TYPE2 = 2;
	private static final int FORMAT_TYPE3 = 3;
	private static final int FORMAT_TYPE4 = 4;
	
	/**
	 * Built once when the class loads, at size 10 with the standard encoding and the default
	 * descriptor, and shared by all factories. getDefaultFont returns it, and createCidFont embeds
	 * its program into bundled CJK fonts.
	 */
	private final static PdfFont DEFAULT_FONT = FontRegistry.createFont("Helvetica", 10f, FontEncoding.getEncoding("StandardEncoding"), DefaultFontDescriptor.getInstance());

	public FontFactory () {
		fontCache = new Hashtable();
		type3Counter = 1;
	}

	/**
	 * The key joins the dictionary's string form and the size, e.g. size 12.0 gives "<dict>:12.0",
	 * so one dictionary used at two sizes is built and cached twice.
	 */
	public PdfFont getFont (PdfDictionary font, double newSize, AnnotationContext annotationContext) throws PDFException {
		PdfFont f;
		
		StringBuffer sb = new StringBuffer();
		sb.append(font.toString());
		sb.append(":");
		sb.append(newSize);
		f = (PdfFont)fontCache.get(sb.toString());
		if (f != null) 
			return f;
		else {
			f = createFont(font, newSize, annotationContext);
			fontCache.put(sb.toString(), f);
			return f; 
		}
	}
	
	private PdfFont createFont (PdfDictionary font, double newSize, AnnotationContext annotationContext) throws PDFException {
		ToUnicodeCMap tuCMap = null;
		
		//if the font has a ToUnicode stream load it, if not but there is a ToUnicode name, load the prestored one.
		PdfObject tuCMapObj = PdfObject.resolve(font.getObject("ToUnicode"));
		// A ToUnicode stream is parsed directly, while a ToUnicode name is looked up as a
		// classpath resource under /cmaps/; if that resource is absent, no map is attached.
		if (tuCMapObj != null) {
			if ( tuCMapObj instanceof StreamObject)
				tuCMap = new ToUnicodeCMap((StreamObject) tuCMapObj);
			else if (tuCMapObj instanceof PdfName) {
			InputStream tuIn = getClass().getResourceAsStream("/cmaps/" + ((PdfName)tuCMapObj).getName());
			if (tuIn != null)
				tuCMap = new ToUnicodeCMap(tuIn);}
		}
		
		// Type3 fonts are returned straight away, so setCMap is called only on the Type0 and
		// simple paths below.
		if (font.getObject("Subtype").matches(SUBTYPE_TYPE3)) {
			return createType3Font(font, newSize, annotationContext);
		} else if (font.getObject("Subtype").matches(SUBTYPE_TYPE0)) {
			PdfFont result = createType0Font(font, newSize);
			result.setCMap(tuCMap);
			return result;
		} else if (font.getObject("Subtype").matches(SUBTYPE_CIDFONTTYPE0) || font.getObject("Subtype").matches(SUBTYPE_CIDFONTTYPE2)) {
			throw new PDFException(font.getObject("Subtype") + " fonts not supported.");
		} else {
			// general case 
			PdfObject basefontObj = PdfObject.resolve(font.getObject(KEY_BASEFONT));
			if (basefontObj == null)
				throw new PDFException("Missing base font name.");
			if (!(basefontObj instanceof PdfName))
				throw new PDFException("Invalid font descriptor.");
			String fontName = ((PdfName) basefontObj).getName();

			FontEncoding fenc = null;
			SingletonBase singletonBase = toFontDescriptor((PdfDictionary) PdfObject.resolve(font.getObject(KEY_FONTDESCRIPTOR)));

			// The embedded path uses the program's built-in encoding as the fallback, while the
			// registry path has no fallback and may end with a null encoding.
			PdfFont f = null;
			if (singletonBase != null && (
					singletonBase.getFontFile() != null || singletonBase.getFontFile2() != null || singletonBase.getFontFile3() != null)) {
				GlyphOutlines glyphs = createEmbeddedFont(singletonBase);
				fenc = resolveEncoding(fontName, font, glyphs.getBuiltInEncoding());
				f = new Type1Font(glyphs, newSize, fontName, fenc, singletonBase);
			} else {
				fenc = resolveEncoding(fontName, font, null);
				f = FontRegistry.createFont(fontName, (float) newSize, fenc, singletonBase);

				// If the registry has no font under the base name, a font is chosen from the
				// descriptor's properties instead.
				if (f == null) { 
					f = FontRegistry.createFontForDescriptor(fontName, singletonBase, (float) newSize, fenc);
				}
			}
			
			f.setCMap(tuCMap);
			f.setDescriptor(singletonBase);
	
			// Widths are applied last so they override whatever metrics the font program or
			// registry font supplied.
			applyWidths(f, font, singletonBase);
			
			return f;
		}
	}

	/**
	 * An absent Encoding entry returns defaultBaseEncoding unchanged (possibly null). A name
	 * selects a named encoding, any other non-dictionary value gives null, and a dictionary starts
	 * from its BaseEncoding. Without one, a dictionary falls back to the given default or, when
	 * that is null, to an encoding chosen from the font name.
	 */
	private FontEncoding resolveEncoding(String fontName, PdfDictionary font, final FontEncoding defaultBaseEncoding) throws PDFException {
		FontEncoding fenc;

		if (font.getObject("Encoding") == null) {
			return defaultBaseEncoding;
		}

		PdfObject encodingObj = PdfObject.resolve(font.getObject("Encoding"));
		if (encodingObj instanceof PdfName) {
			fenc = FontEncoding.getEncoding(((PdfName) encodingObj).getName());
		} else if (encodingObj instanceof PdfDictionary) {
			PdfDictionary encDict = (PdfDictionary) encodingObj;
			if (encDict.getObject("BaseEncoding") != null) 
				//always choose the BaseEncoding if present
				fenc = FontEncoding.getEncoding(((PdfName) encDict.getObject("BaseEncoding")).getName());
			else {
				if (defaultBaseEncoding == null) {
					//here we want to choose the encoding based on special fonts
					if (PdfUtils.equalsIgnoreCase2(fontName, (Object)"Symbol"))
						fenc = FontEncoding.getEncoding("Symbol");
					else if (PdfUtils.equalsIgnoreCase2(fontName, (Object)"ZapfDingbats") || PdfUtils.equalsIgnoreCase2(fontName, (Object)"MonotypeSorts"))
						fenc = FontEncoding.getEncoding("ZapfDingbats");
					else 
						fenc = FontEncoding.getEncoding("identity");
				}
				else 
					fenc = defaultBaseEncoding;
			}
			
			if (encDict.getObject("Differences") != null) {
				ArrayObject diffs = (ArrayObject) PdfObject.resolve(encDict.getObject("Differences"));
				// The Differences are written into a clone, so the encoding object returned by
				// getEncoding or passed in as the default is left unchanged.
				fenc = (FontEncoding) fenc.clone();					
				applyDifferences(fenc, diffs);
			}
		} else {
			fenc = null;
		}
		return fenc;
	}


	/**
	 * The array alternates start codes and glyph names. For [32 /space /a 40 /b], code 32 gets
	 * space, 33 gets a and 40 gets b, because each name advances the code by one and each number
	 * resets it. The first element must be a number.
	 */
	private void applyDifferences (FontEncoding fenc, ArrayObject diffs) throws PDFException {
		if (diffs.size() == 0)
			return;

		int code = PdfUtils.toInt(diffs.getElement(0));

		for (int i = 1; i < diffs.size(); i++) {
			PdfObject obj = diffs.getElement(i);

			if (obj instanceof NumberObject)
				code = PdfUtils.toInt(obj);
			else {
				String name = ((PdfName) obj).getName();
				Integer xc = (Integer) FontEncoding.glyphCodes.get(name);
				// The glyph-name table is tried first, and codeForName resolves names not listed
				// there.
				int xd = (xc != null) ? xc.intValue() : FontEncoding.codeForName(name);

				fenc.setCode(code, (char) xd, name);
				code++;
			}
		}
		// The suffix gives the modified copy a name distinct from the encoding it was cloned from.
		fenc.setName(fenc.getName() + "-Delta");
	}

	/**
	 * FirstChar and LastChar are passed as read, and widths stays null when the Widths array is
	 * absent or empty, so setWidths receives the range even without widths.
	 */
	private void applyWidths (PdfFont f, PdfDictionary font, SingletonBase singletonBase) throws PDFException {
		int first = PdfUtils.toInt(font.getObject(KEY_FIRSTCHAR));
		int last = PdfUtils.toInt(font.getObject(KEY_LASTCHAR));
		ArrayObject wdths = (ArrayObject) PdfObject.resolve(font.getObject(KEY_WIDTHS));
		int widths[] = null;
		if (wdths != null && wdths.size() > 0) {
			widths = new int[wdths.size()];
			for (int i = 0; i < wdths.size(); i++)
				widths[i] = PdfUtils.toInt(wdths.getElement(i));
		}

		f.setWidths(first, last, widths);
		
		// A missing width of -1 means the descriptor did not give one, so the font's own default
		// is kept.
		if (singletonBase != null && singletonBase.getMissingWidth() != -1)
			f.setMissingWidth(singletonBase.getMissingWidth());
	}


	private GlyphOutlines createEmbeddedFont (SingletonBase singletonBase) throws PDFException {
		StreamObject fontFileStream = null;
		int fontFormat = FORMAT_NONE;
		String fontFormatStr = "";

		if (singletonBase.getFontFile() != null) {
			fontFileStream = (StreamObject) PdfObject.resolve(singletonBase.getFontFile());
			fontFormat = FORMAT_TYPE1;
			fontFormatStr = "Type1";
		}
		// The checks run in order and each one overwrites the stream and format, so FontFile3 wins
		// over FontFile2, which wins over FontFile.
		if (singletonBase.getFontFile2() != null) {
			fontFileStream = (StreamObject) PdfObject.resolve(singletonBase.getFontFile2());
			fontFormat = FORMAT_TYPE3;
			fontFormatStr = "TrueType";
		}
		// For FontFile3 the stream's own Subtype decides the format; any subtype other than the
		// five listed raises a PDFException.
		if (singletonBase.getFontFile3() != null) {
			fontFileStream = (StreamObject) PdfObject.resolve(singletonBase.getFontFile3());
			fontFormatStr = ((PdfName) fontFileStream.getObject("Subtype")).getName();
			if (fontFileStream.getObject("Subtype").matches("Type1") || fontFileStream.getObject("Subtype").matches("MMType1"))
				fontFormat = FORMAT_TYPE1;
			else if (fontFileStream.getObject("Subtype").matches("Type1C") || fontFileStream.getObject("Subtype").matches("CIDFontType0C"))
				fontFormat = FORMAT_TYPE2;
			else if (fontFileStream.getObject("Subtype").matches("OpenType")) {
				fontFormat = FORMAT_TYPE4;
			} else
				throw new PDFException("Unable to handle " + ((PdfName) fontFileStream.getObject("Subtype")).getName() + " fonts.");
		}
		if (fontFileStream == null)
			throw new PDFException("Missing font file.");

		try {
			// The whole decoded stream is held in memory and parsed from a byte array.
			InputStream fontFileBytesIn = new ByteArrayInputStream(fontFileStream.getDecodedBytes());

			switch (fontFormat) {
			case FORMAT_TYPE1:
			case FORMAT_TYPE2:
			case FORMAT_TYPE4:
				// Only a FontFile3 stream with Subtype MMType1 takes the two-argument constructor
				// with true; every other format uses the one-argument form.
				if (PdfUtils.equalsIgnoreCase2(fontFormatStr, (Object)"MMType1"))
					return new GlyphOutlines(fontFileBytesIn, true);
				else
					return new GlyphOutlines(fontFileBytesIn);
			case FORMAT_TYPE3:
				return new GlyphOutlines(fontFileBytesIn);
			default:
				throw new PDFException("Unsupported font format.");
			}
		} catch (IOException e) {
			throw new PDFException("Error creating embedded font.");
		} catch (FontFormatException e) {
			throw new PDFException("Error creating embedded font.");
		} catch (Throwable t) {
			// Every failure is rethrown with the same message; the original stack trace is printed
			// only when debug output is on.
			if (DebugFlags.isDebugEnabled()) {
				t.printStackTrace();
			}
			throw new PDFException("Error creating embedded font.");
		}
	}


	/**
	 * Each element of DescendantFonts becomes one MappedFontText, in array order, and element 0 is
	 * the one CompositeFont uses for rendering.
	 */
	private PdfFont createType0Font (PdfDictionary font, double newSize) throws PDFException {
		String fontName = ((PdfName) font.getObject(KEY_BASEFONT)).getName();

		ArrayObject descendantFontArray = (ArrayObject) PdfObject.resolve(font.getObject("DescendantFonts"));

		int fontCount = descendantFontArray.size();
		ArrayObject vmetricsDflt[] = new ArrayObject[fontCount];
		ArrayObject vmetrics[] = new ArrayObject[fontCount];
		int dfltMissingWidth = 1000;
		WidthTable widthTable = null;
		String descendantFontNames[] = new String[fontCount];
		
		// Create font only if we have the font file stream for it.
		MappedFontText descendantFontObject[] = new MappedFontText[fontCount];
		for (int i = 0; i < fontCount; i++) {
			PdfDictionary descendantFont = (PdfDictionary) PdfObject.resolve(descendantFontArray.getElement(i));

			// Only the first descendant takes its BaseFont name; the others, or a first one
			// without BaseFont, are named "descFont" plus the index, e.g. "descFont1".
			if (i == 0 && descendantFont.getObject("BaseFont") != null)
				descendantFontNames[i] = ((PdfName)descendantFont.getObject("BaseFont")).getName();
			else
				descendantFontNames[i] = "descFont" + i;

			if (descendantFont.getObject("") != null) {
				dfltMissingWidth = PdfUtils.toInt(descendantFont.getObject(""));
			}

			if (descendantFont.getObject("") != null) {
				vmetricsDflt[i] = (ArrayObject) PdfObject.resolve(descendantFont.getObject(""));
			}

			if (descendantFont.getObject("") != null) {
				widthTable = buildCidWidths((ArrayObject) PdfObject.resolve(descendantFont.getObject("")),
						dfltMissingWidth, newSize);
			}

			if (descendantFont.getObject("") != null) {
				vmetrics[i] = (ArrayObject) PdfObject.resolve(descendantFont.getObject(""));
			}

			// Every descendant must have a FontDescriptor, because the glyph program and missing
			// width are taken from it.
			if (descendantFont.getObject("FontDescriptor") == null)
				throw new PDFException("Missing FontDescriptor in Type0 font.");

			PdfDictionary fontDescriptorDict = (PdfDictionary) PdfObject.resolve(descendantFont.getObject("FontDescriptor"));
			SingletonBase singletonBase = toFontDescriptor(fontDescriptorDict);

			GlyphOutlines fontProgram = createCidFont(descendantFont, singletonBase, newSize, descendantFontNames[i]);

			StringBuffer gidMap = null;
			PdfName subtype = (PdfName) descendantFont.getObject("Subtype");
			// A CIDToGID map is read when Subtype is absent or CIDFontType0, and for CIDFontType2
			// only when the descriptor has an embedded font file.
			if (subtype != null && !subtype.matches("CIDFontType0")) {
				if (subtype.matches("CIDFontType2") && (singletonBase.getFontFile() != null || singletonBase.getFontFile2() != null || singletonBase.getFontFile3() != null))
					gidMap = readCidToGidMap(descendantFont);
			} else {
				gidMap = readCidToGidMap(descendantFont);
			}
			
			try {
				// A name selects a predefined CMap by name, while anything else is resolved and
				// read as a CMap stream; any failure here becomes a PDFException naming the cause.
				PdfObject type0Encoding = font.getObject("Encoding");
				if (type0Encoding instanceof PdfName) {
					fontProgram.useCMap(((PdfName)type0Encoding).getName());
				} else {
					StreamObject cMapStrm = (StreamObject)PdfObject.resolve(type0Encoding);
					InputStream cMapIn = new ByteArrayInputStream(cMapStrm.getDecodedBytes());
					fontProgram.readCMap(cMapIn);
				}
			} catch (Exception e) {
				throw new PDFException("Error loading CID font: " + e.getMessage());
			}

			descendantFontObject[i] = new MappedFontText(fontProgram, newSize, descendantFontNames[i], gidMap, singletonBase);
			// The descriptor's MissingWidth takes precedence; otherwise the 1000 default is used.
			if (fontDescriptorDict.getObject(KEY_MISSINGWIDTH) != null)
				descendantFontObject[i].setMissingWidth(PdfUtils.toInt(fontDescriptorDict.getObject(KEY_MISSINGWIDTH)));
			else
				descendantFontObject[i].setMissingWidth(dfltMissingWidth);
			// The table is installed for codes 0 to 255.
			descendantFontObject[i].setWidthTable(0, 255, widthTable);

			// The first two elements of the vertical metrics array are passed as the two vertical
			// metric values.
			if (vmetricsDflt[i] != null)
				descendantFontObject[i].setVerticalMetrics(
						PdfUtils.toInt(vmetricsDflt[i].getElement(0)), 
						PdfUtils.toInt(vmetricsDflt[i].getElement(1)));
		} 
			CompositeFont compositeFontObject = new CompositeFont (fontName, newSize, descendantFontObject);
			return compositeFontObject;
	}

	private GlyphOutlines createCidFont (PdfDictionary descendantFont, SingletonBase singletonBase, double fontSize, String fName) throws PDFException {
		// An embedded program is always preferred; bundled fonts are used only when the descriptor
		// has no font file.
		if (singletonBase.getFontFile() != null || singletonBase.getFontFile2() != null || singletonBase.getFontFile3() != null)
			return createEmbeddedFont(singletonBase);
		else {
			PdfDictionary cidSystemInfo = (PdfDictionary) PdfObject.resolve(descendantFont.getObject(KEY_CIDSYSTEMINFO));
			if (cidSystemInfo == null)
				throw new PDFException("Unknown CID font.");
			String registry = ((PdfString) cidSystemInfo.getObject(KEY_REGISTRY)).getString();

			String orderingstr = ((PdfString) cidSystemInfo.getObject(KEY_ORDERING)).getString();

			// Registry and ordering are compared case-insensitively. The Identity ordering borrows
			// the glyph program of the registry font for this name, and a non-Type1Font result is
			// reported as an unknown CID font.
			if (PdfUtils.equalsIgnoreCase2(registry, (Object)ORDERING_ADOBE) && PdfUtils.equalsIgnoreCase2(orderingstr, (Object)ORDERING_IDENTITY)) {
					PdfFont font = FontRegistry.createFont(fName, (float) fontSize, FontEncoding.getEncoding("identity"), singletonBase);
					if (font != null && font instanceof Type1Font)
						return ((Type1Font) font).getProgram2();
					else
						throw new PDFException("Unknown CID font: " + registry + "::" + orderingstr);
				
			} else if (PdfUtils.equalsIgnoreCase2(registry, (Object)ORDERING_ADOBE)) {
				// Bit value 2 (1 << 1) of the descriptor flags picks between the two files for an
				// ordering; the same bit, when clear, enables embedding the default font's program
				// below.
				boolean vertical = (singletonBase.getFlags() & (1 << (2 - 1))) != 0;

				String file = null;
				char upgradeTable[] = null;

				if (PdfUtils.equalsIgnoreCase2(orderingstr, (Object)ORDERING_JAPAN1)) {
					file = KOZMIN_PATH;
					upgradeTable = japaneseCache;
				} else if (PdfUtils.equalsIgnoreCase2(orderingstr, (Object)ORDERING_KOREA1)) {
					if (vertical)
						file = HYSMYEONGJO_PATH;
					else
						file = HYGOTHIC_PATH;
				
					upgradeTable = koreanCache;
				} else if (PdfUtils.equalsIgnoreCase2(orderingstr, (Object)ORDERING_EMPTY_A)) {
					if (vertical)
						file = MSUNG_PATH;
					else
						file = MHEI_PATH;
					
					upgradeTable = traditionalChineseCache;
				} else if (PdfUtils.equalsIgnoreCase2(orderingstr, (Object)ORDERING_EMPTY_B)) {
					file = STSONG_PATH;
					upgradeTable = simplifiedChineseCache;
				} else {
					throw new PDFException("Unknown CID font: " + registry + "::" + orderingstr);
				}

				try {
					// Paths are classpath resources, and a missing one is reported as fonts
					// needing to be installed instead of failing later.
					InputStream in = getClass().getResourceAsStream(file);
					if (in == null) {
						throw new PDFException("CJK fonts need to be installed.");
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte buf[] = new byte[1024];
					// The loop stops at end of stream (-1) and also on a zero-length read.
					int len = in.read(buf);
					while (len > 0) {
						baos.write(buf, 0, len);
						len = in.read(buf);
					}
					in.close();
					InputStream fontIn = new ByteArrayInputStream(baos.toByteArray());
					// The program is parsed from the buffered bytes, and when the flag bit is
					// clear the default font's glyphs are merged in using the ordering's upgrade
					// table.
					GlyphOutlines fontData = new GlyphOutlines(fontIn, false);
					
					//embed a latin font in our CJK CIDFonts.
					if (((singletonBase.flags & (1 << (2-1))) == 0) && DEFAULT_FONT instanceof Type1Font)
						fontData.embedFont(((Type1Font)DEFAULT_FONT).getProgram2(), upgradeTable);
					
					return fontData;
				} catch (PDFException pdfe) {
					throw pdfe;
				} catch (IOException e) {
					throw new PDFException("Error loading font: " + e.getMessage());
				} catch (Exception e) {
					throw new PDFException("Error creating font.");
				}
			} else {
				throw new PDFException("Unknown CID font: " + registry + "::" + orderingstr);
			}
		}
	}


	/**
	 * Reads the W array, which mixes two forms: "c [w1 w2 ...]" gives consecutive codes their own
	 * widths, and "cFirst cLast w" gives one width to a range. For [1 [500 600] 10 12 300], code 1
	 * gets 500, 2 gets 600, and 10 to 12 get 300.
	 */
	private WidthTable buildCidWidths (ArrayObject w, int dfltWidth, double fontSize) {
		WidthTable widthTable = new WidthTable(fontSize, dfltWidth);

		int i = 0;
		while (i + 1 < w.size()) {
			int firstCode = PdfUtils.toInt(w.getElement(i));
			if (w.getElement(i + 1) instanceof ArrayObject) {
				ArrayObject dimension = (ArrayObject) w.getElement(i + 1);
				for (int j = 0; j < dimension.size(); j++) {
					int curCode = firstCode + j;
					widthTable.setWidth(curCode, PdfUtils.toInt(dimension.getElement(j)));
				}
				i += 2;
			} else {
				// A range needs three elements, so an incomplete trailing range is ignored.
				if (i + 2 >= w.size())
					break;
				// The upper bound is capped at 65535, so an oversized range cannot run past the
				// char code space.
				int lastCode = Math.min(PdfUtils.toInt(w.getElement(i + 1)), (int) Character.MAX_VALUE);
				int dim = PdfUtils.toInt(w.getElement(i + 2));
				for (int cc = firstCode; cc <= lastCode; cc++) {
					widthTable.setWidth(cc, dim);
				}
				i += 3;
			}
		}
		return widthTable;
	}


	/**
	 * Returns null when there is no map stream, so callers can tell "no mapping" apart from an
	 * empty map.
	 */
	private StringBuffer readCidToGidMap (PdfDictionary descendantFont) throws PDFException {
		StringBuffer gidMap = null;
		PdfObject cidToGidMapObj = PdfObject.resolve(descendantFont.getObject(""));
		if (cidToGidMapObj != null && cidToGidMapObj instanceof StreamObject) {
			StreamObject streamObject = (StreamObject) cidToGidMapObj;
			gidMap = new StringBuffer();
			byte cidToGIDMapData[] = streamObject.getDecodedBytes(); 
			// Each CID takes two big-endian bytes, so the bytes 0x01 0x02 give GID 258 at that
			// CID's index; an odd trailing byte is dropped.
			for (int i = 0; i + 1 < cidToGIDMapData.length; i += 2) {
				int g = ((cidToGIDMapData[i] & 0xFF) << 8) | (cidToGIDMapData[i + 1] & 0xFF);
				char gidVal = (char) g;
				gidMap.append(gidVal);
			}
		}
		return gidMap;
	}

	private PdfFont createType3Font (PdfDictionary font, double newSize, AnnotationContext annotationContext) throws PDFException {
		// A font with a name entry keeps that name and leaves the counter alone, so unnamed fonts
		// are numbered Type3-1, Type3-2 and so on.
		String fontName = "Type3-" + type3Counter;
		if (font.getObject("name") != null)
			fontName = ((PdfName) font.getObject("name")).getName();
		else
			type3Counter++;
		// With no fallback encoding, a Type3 font without an Encoding entry is built with a null
		// encoding.
		FontEncoding fenc = resolveEncoding(fontName, font, null);
		Type3Font result = new Type3Font(font, fontName, fenc, newSize, annotationContext);

		// A null descriptor means only the font dictionary's own widths are applied.
		applyWidths(result, font, null);

		return result;
	}
	
	public final static PdfFont getDefaultFont(){
		return DEFAULT_FONT;
	}

	/**
	 * A missing descriptor dictionary yields null, which callers treat as having no descriptor
	 * data.
	 */
	private SingletonBase toFontDescriptor (PdfDictionary dict) throws PDFException {
		return (dict != null) ? new SingletonBase(dict) : null;
	}
	
	/**
	 * Classpath resources that createCidFont loads for bundled CJK fonts.
	 */
	private static String KOZMIN_PATH = "/fonts/KozMin-Regular-Acro";
	/**
	 * Each of these arrays is passed to embedFont as the upgrade table for its ordering and is
	 * initialized empty.
	 */
	char[] japaneseCache = {};
	private static String STSONG_PATH = "/fonts/STSong-Light-Acro";
	char[] simplifiedChineseCache = {};
	private static String MSUNG_PATH = "/fonts/MSung-Light-Acro";
	private static String MHEI_PATH = "/fonts/MHei-Medium-Acro";
	char[] traditionalChineseCache = {};
	private static String HYSMYEONGJO_PATH = "/fonts/HYSMyeongJo-Medium-Acro";
	private static String HYGOTHIC_PATH = "/fonts/HYGoThic-Medium-Acro";
	char[] koreanCache = {};	
}
