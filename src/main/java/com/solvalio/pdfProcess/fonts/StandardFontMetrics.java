/*
 * Builds eight width-and-metric tables once, while the class is initialized, and exposes them as
 * public static fields that callers read directly; the class has no methods. Each table carries
 * four summary numbers (fontBBoxTop, fontBBoxBottom, ascent, descent) and a 256-slot int array of
 * per-character widths indexed by character code, where any slot that is never assigned reads as
 * 0. The first static block fills normalWidths, boldWidths, italicWidths and boldItalicWidths,
 * each with an array of its own. The second fills helvetica and then points helveticaBold,
 * helveticaOblique and helveticaBoldOblique at that same array, changing only their summary
 * numbers. Nothing here is final, so a write to any field or array entry is seen by every reader,
 * and for the four helvetica tables by all of them at once.
 */
package com.solvalio.pdfProcess.fonts;

/*
 * Per-character width tables (indexed by character code 0-255) plus
 * summary metrics for the standard fonts.
 */
public class StandardFontMetrics
{

	/**
	 * The table object is created in the field initializer, before the static block below fills
	 * it. Java runs static initializers in source order and the block dereferences this field, so
	 * the declaration has to stay above the block: placed after it the block would not compile,
	 * and without the initializer the block would fail with a NullPointerException during class
	 * initialization.
	 */
	public static FontMetricTable normalWidths = new FontMetricTable ();
	/**
	 * Holds null until the first static block reaches the italic section, which comes after the
	 * bold table has been built; only then does it get its own table and array.
	 */
	public static FontMetricTable italicWidths;
	/**
	 * Stays null until the static block assigns it. Its values match boldItalicWidths, but it holds
	 * its own array.
	 */
	public static FontMetricTable boldWidths;
	/**
	 * Stays null until the static block assigns it. Its values match boldWidths, but it holds
	 * its own array.
	 */
	public static FontMetricTable boldItalicWidths;
	
	/**
	 * Fills the four tables in this order: normal, bold, italic, bold-italic. Each width array has
	 * 256 slots, and every slot that no line assigns, including codes 0-31, keeps Java's default
	 * of 0.
	 */
	static
	{
		// These four summary values are repeated as literals for italicWidths and
		// helveticaOblique; they are not read from this table, so a change here does not reach
		// those two tables.
		normalWidths.fontBBoxTop = 931;
		normalWidths.fontBBoxBottom = 225;
		// This 718 is shared by all four tables. The bold tables, whose widths differ, use the
		// same value.
		normalWidths.ascent = 718;
		// The descent is 207 in all four tables.
		normalWidths.descent = 207;
		// Slots run from code 0 to 255, so a lookup with a code above 255 or below 0 throws
		// ArrayIndexOutOfBoundsException rather than returning 0.
		normalWidths.widths = 
		  new int[256];

		// Each entry is set by its numeric code, and the trailing comment shows the character for
		// that code; an entry may be overwritten, and only the last assignment to a slot counts.
		normalWidths.widths[32] = 278;		// ' '
		normalWidths.widths[33] = 278;		// '!'
		normalWidths.widths[34] = 355;		// '"'
		normalWidths.widths[35] = 556;		// '#'
		normalWidths.widths[36] = 556;		// '$'
		normalWidths.widths[37] = 889;		// '%'
		normalWidths.widths[38] = 667;		// '&'
		normalWidths.widths[39] = 191;		// '''
		normalWidths.widths[40] = 333;		// '('
		normalWidths.widths[41] = 333;		// ')'
		normalWidths.widths[42] = 389;		// '*'
		normalWidths.widths[43] = 584;		// '+'
		normalWidths.widths[44] = 278;		// ','
		normalWidths.widths[45] = 333;		// '-'
		normalWidths.widths[46] = 278;		// '.'
		normalWidths.widths[47] = 278;		// '/'
		// All ten digits share the width 556, so digit strings of equal length always sum to the
		// same total here, for example four digits give 4 * 556 = 2224.
		normalWidths.widths[48] = 556;		// '0'
		normalWidths.widths[49] = 556;		// '1'
		normalWidths.widths[50] = 556;		// '2'
		normalWidths.widths[51] = 556;		// '3'
		normalWidths.widths[52] = 556;		// '4'
		normalWidths.widths[53] = 556;		// '5'
		normalWidths.widths[54] = 556;		// '6'
		normalWidths.widths[55] = 556;		// '7'
		normalWidths.widths[56] = 556;		// '8'
		normalWidths.widths[57] = 556;		// '9'
		normalWidths.widths[58] = 278;		// ':'
		normalWidths.widths[59] = 278;		// ';'
		normalWidths.widths[60] = 584;		// '<'
		normalWidths.widths[61] = 584;		// '='
		normalWidths.widths[62] = 584;		// '>'
		normalWidths.widths[63] = 556;		// '?'
		// This entry is larger than the fontBBoxTop set above. Code that sizes anything from fontBBoxTop
		// alone can come out narrower than a line that contains this character.
		normalWidths.widths[64] = 1015;		// '@'
		normalWidths.widths[65] = 667;		// 'A'
		normalWidths.widths[66] = 667;		// 'B'
		normalWidths.widths[67] = 722;		// 'C'
		normalWidths.widths[68] = 722;		// 'D'
		normalWidths.widths[69] = 667;		// 'E'
		normalWidths.widths[70] = 611;		// 'F'
		normalWidths.widths[71] = 778;		// 'G'
		// Worked example: 'H' (72) and 'i' (105) give 722 and 222 in this table, 944 for the pair;
		// the bold table gives 722 and 278, or 1000.
		normalWidths.widths[72] = 722;		// 'H'
		normalWidths.widths[73] = 278;		// 'I'
		normalWidths.widths[74] = 500;		// 'J'
		normalWidths.widths[75] = 667;		// 'K'
		normalWidths.widths[76] = 556;		// 'L'
		normalWidths.widths[77] = 833;		// 'M'
		normalWidths.widths[78] = 722;		// 'N'
		normalWidths.widths[79] = 778;		// 'O'
		normalWidths.widths[80] = 667;		// 'P'
		normalWidths.widths[81] = 778;		// 'Q'
		normalWidths.widths[82] = 722;		// 'R'
		normalWidths.widths[83] = 667;		// 'S'
		normalWidths.widths[84] = 611;		// 'T'
		normalWidths.widths[85] = 722;		// 'U'
		normalWidths.widths[86] = 667;		// 'V'
		normalWidths.widths[87] = 944;		// 'W'
		normalWidths.widths[88] = 667;		// 'X'
		normalWidths.widths[89] = 667;		// 'Y'
		normalWidths.widths[90] = 611;		// 'Z'
		normalWidths.widths[91] = 278;		// '['
		normalWidths.widths[92] = 278;		// '\'
		normalWidths.widths[93] = 278;		// ']'
		normalWidths.widths[94] = 469;		// '^'
		normalWidths.widths[95] = 556;		// '_'
		normalWidths.widths[96] = 333;		// '`'
		normalWidths.widths[97] = 556;		// 'a'
		normalWidths.widths[98] = 556;		// 'b'
		normalWidths.widths[99] = 500;		// 'c'
		normalWidths.widths[100] = 556;	// 'd'
		normalWidths.widths[101] = 556;	// 'e'
		normalWidths.widths[102] = 278;	// 'f'
		normalWidths.widths[103] = 556;	// 'g'
		normalWidths.widths[104] = 556;	// 'h'
		normalWidths.widths[105] = 222;	// 'i'
		normalWidths.widths[106] = 222;	// 'j'
		normalWidths.widths[107] = 500;	// 'k'
		normalWidths.widths[108] = 222;	// 'l'
		normalWidths.widths[109] = 833;	// 'm'
		normalWidths.widths[110] = 556;	// 'n'
		normalWidths.widths[111] = 556;	// 'o'
		normalWidths.widths[112] = 556;	// 'p'
		normalWidths.widths[113] = 556;	// 'q'
		normalWidths.widths[114] = 333;	// 'r'
		normalWidths.widths[115] = 500;	// 's'
		normalWidths.widths[116] = 278;	// 't'
		normalWidths.widths[117] = 556;	// 'u'
		normalWidths.widths[118] = 500;	// 'v'
		normalWidths.widths[119] = 722;	// 'w'
		normalWidths.widths[120] = 500;	// 'x'
		normalWidths.widths[121] = 500;	// 'y'
		normalWidths.widths[122] = 500;	// 'z'
		normalWidths.widths[123] = 334;	// '{'
		normalWidths.widths[124] = 260;	// '|'
		normalWidths.widths[125] = 334;	// '}'
		normalWidths.widths[126] = 584;	// '~'
		// missing  127
		normalWidths.widths[128] = 556;
		// missing  129
		normalWidths.widths[130] = 222;
		// From code 128 through 159 the entries carry no character comment; codes 127, 129, 141,
		// 143, 144 and 157 are never assigned and therefore read as 0, adding nothing to any sum
		// of widths.
		normalWidths.widths[131] = 556;
		normalWidths.widths[132] = 333;
		normalWidths.widths[133] = 1000;
		normalWidths.widths[134] = 556;
		normalWidths.widths[135] = 556;
		normalWidths.widths[136] = 333;
		normalWidths.widths[137] = 1000;
		normalWidths.widths[138] = 667;
		normalWidths.widths[139] = 333;
		normalWidths.widths[140] = 1000;
		// missing  141

		normalWidths.widths[142] = 611;
		// missing  143

		//missing  144

		
		normalWidths.widths[145] = 222;
		normalWidths.widths[146] = 222;
		normalWidths.widths[147] = 333;
		normalWidths.widths[148] = 333;
		normalWidths.widths[149] = 350;
		normalWidths.widths[150] = 556;
		normalWidths.widths[151] = 1000;
		normalWidths.widths[152] = 333;
		normalWidths.widths[153] = 1000;
		normalWidths.widths[154] = 500;
		normalWidths.widths[155] = 333;
		normalWidths.widths[156] = 944;

		// missing  157
		
		normalWidths.widths[158] = 500;
		normalWidths.widths[159] = 667;
		// Code 160 gets the same width as the space at 32 (278); the bold, italic and bold-italic
		// tables keep that match.
		normalWidths.widths[160] = 278;	// ' '
		normalWidths.widths[161] = 333;	// '¡'
		normalWidths.widths[162] = 556;	// '¢'
		normalWidths.widths[163] = 556;	// '£'
		normalWidths.widths[164] = 556;	// '¤'
		normalWidths.widths[165] = 556;	// '¥'
		normalWidths.widths[166] = 260;	// '¦'
		normalWidths.widths[167] = 556;	// '§'
		normalWidths.widths[168] = 333;	// '¨'
		normalWidths.widths[169] = 737;	// '©'
		normalWidths.widths[170] = 370;	// 'ª'
		normalWidths.widths[171] = 556;	// '«'
		normalWidths.widths[172] = 584;	// '¬'
		// Code 173 has the same width as '-' at code 45 (333), in this table and in the other
		// three of this block.
		normalWidths.widths[173] = 333;	// '-'
		normalWidths.widths[174] = 737;	// '®'
		normalWidths.widths[175] = 333;	// '¯'
		normalWidths.widths[176] = 400;	// '°'
		normalWidths.widths[177] = 584;	// '±'
		normalWidths.widths[178] = 333;	// '²'
		normalWidths.widths[179] = 333;	// '³'
		normalWidths.widths[180] = 333;	// '´'
		normalWidths.widths[181] = 556;	// 'µ'
		normalWidths.widths[182] = 537;	// '¶'
		normalWidths.widths[183] = 278;	// '·'
		normalWidths.widths[184] = 333;	// '¸'
		normalWidths.widths[185] = 333;	// '¹'
		normalWidths.widths[186] = 365;	// 'º'
		normalWidths.widths[187] = 556;	// '»'
		normalWidths.widths[188] = 834;	// '¼'
		normalWidths.widths[189] = 834;	// '½'
		normalWidths.widths[190] = 834;	// '¾'
		normalWidths.widths[191] = 611;	// '¿'
		normalWidths.widths[192] = 667;	// 'À'
		normalWidths.widths[193] = 667;	// 'Á'
		normalWidths.widths[194] = 667;	// 'Â'
		normalWidths.widths[195] = 667;	// 'Ã'
		normalWidths.widths[196] = 667;	// 'Ä'
		normalWidths.widths[197] = 667;	// 'Å'
		// 1000 is shared by codes 133, 137, 140, 151, 153 and 198; the single widest entry in this
		// table is 1015 at code 64.
		normalWidths.widths[198] = 1000;	// 'Æ'
		normalWidths.widths[199] = 722;	// 'Ç'
		normalWidths.widths[200] = 667;	// 'È'
		normalWidths.widths[201] = 667;	// 'É'
		normalWidths.widths[202] = 667;	// 'Ê'
		normalWidths.widths[203] = 667;	// 'Ë'
		normalWidths.widths[204] = 278;	// 'Ì'
		normalWidths.widths[205] = 278;	// 'Í'
		normalWidths.widths[206] = 278;	// 'Î'
		normalWidths.widths[207] = 278;	// 'Ï'
		normalWidths.widths[208] = 722;	// 'Ð'
		normalWidths.widths[209] = 722;	// 'Ñ'
		normalWidths.widths[210] = 778;	// 'Ò'
		normalWidths.widths[211] = 778;	// 'Ó'
		normalWidths.widths[212] = 778;	// 'Ô'
		normalWidths.widths[213] = 778;	// 'Õ'
		normalWidths.widths[214] = 778;	// 'Ö'
		normalWidths.widths[215] = 584;	// '×'
		normalWidths.widths[216] = 778;	// 'Ø'
		normalWidths.widths[217] = 722;	// 'Ù'
		normalWidths.widths[218] = 722;	// 'Ú'
		normalWidths.widths[219] = 722;	// 'Û'
		normalWidths.widths[220] = 722;	// 'Ü'
		normalWidths.widths[221] = 667;	// 'Ý'
		normalWidths.widths[222] = 667;	// 'Þ'
		normalWidths.widths[223] = 611;	// 'ß'
		normalWidths.widths[224] = 556;	// 'à'
		normalWidths.widths[225] = 556;	// 'á'
		normalWidths.widths[226] = 556;	// 'â'
		normalWidths.widths[227] = 556;	// 'ã'
		normalWidths.widths[228] = 556;	// 'ä'
		normalWidths.widths[229] = 556;	// 'å'
		normalWidths.widths[230] = 889;	// 'æ'
		normalWidths.widths[231] = 500;	// 'ç'
		normalWidths.widths[232] = 556;	// 'è'
		normalWidths.widths[233] = 556;	// 'é'
		normalWidths.widths[234] = 556;	// 'ê'
		normalWidths.widths[235] = 556;	// 'ë'
		normalWidths.widths[236] = 278;	// 'ì'
		normalWidths.widths[237] = 278;	// 'í'
		normalWidths.widths[238] = 278;	// 'î'
		normalWidths.widths[239] = 278;	// 'ï'
		normalWidths.widths[240] = 556;	// 'ð'
		normalWidths.widths[241] = 556;	// 'ñ'
		normalWidths.widths[242] = 556;	// 'ò'
		normalWidths.widths[243] = 556;	// 'ó'
		normalWidths.widths[244] = 556;	// 'ô'
		normalWidths.widths[245] = 556;	// 'õ'
		normalWidths.widths[246] = 556;	// 'ö'
		normalWidths.widths[247] = 584;	// '÷'
		normalWidths.widths[248] = 611;	// 'ø'
		normalWidths.widths[249] = 556;	// 'ù'
		normalWidths.widths[250] = 556;	// 'ú'
		normalWidths.widths[251] = 556;	// 'û'
		normalWidths.widths[252] = 556;	// 'ü'
		normalWidths.widths[253] = 500;	// 'ý'
		normalWidths.widths[254] = 556;	// 'þ'
		normalWidths.widths[255] = 500;	// 'ÿ'

		// A local array that is filled completely before it is attached below, so boldWidths
		// never points at a half-filled table while this block runs.
		int[] boldWidthArray = 
		  new int[256];
		// Unlike the normal table, this array has no markers for its gaps, but it leaves the same
		// codes unassigned (0-31, 127, 129, 141, 143, 144, 157), so they read as 0 here too.
		boldWidthArray[32] = 278;		// ' '
		// From here the bold entries differ from the normal ones code by code, e.g. '!' is 333
		// here against 278 in normalWidths, and ':' and ';' are 333 against 278.
		boldWidthArray[33] = 333;		// '!'
		boldWidthArray[34] = 474;		// '"'
		boldWidthArray[35] = 556;		// '#'
		boldWidthArray[36] = 556;		// '$'
		boldWidthArray[37] = 889;		// '%'
		boldWidthArray[38] = 722;		// '&'
		boldWidthArray[39] = 238;		// '''
		boldWidthArray[40] = 333;		// '('
		boldWidthArray[41] = 333;		// ')'
		boldWidthArray[42] = 389;		// '*'
		boldWidthArray[43] = 584;		// '+'
		boldWidthArray[44] = 278;		// ','
		boldWidthArray[45] = 333;		// '-'
		boldWidthArray[46] = 278;		// '.'
		boldWidthArray[47] = 278;		// '/'
		boldWidthArray[48] = 556;		// '0'
		boldWidthArray[49] = 556;		// '1'
		boldWidthArray[50] = 556;		// '2'
		boldWidthArray[51] = 556;		// '3'
		boldWidthArray[52] = 556;		// '4'
		boldWidthArray[53] = 556;		// '5'
		boldWidthArray[54] = 556;		// '6'
		boldWidthArray[55] = 556;		// '7'
		boldWidthArray[56] = 556;		// '8'
		boldWidthArray[57] = 556;		// '9'
		boldWidthArray[58] = 333;		// ':'
		boldWidthArray[59] = 333;		// ';'
		boldWidthArray[60] = 584;		// '<'
		boldWidthArray[61] = 584;		// '='
		boldWidthArray[62] = 584;		// '>'
		boldWidthArray[63] = 611;		// '?'
		// Here too the entry is larger than this table's fontBBoxTop, which is set to 962 below.
		boldWidthArray[64] = 975;		// '@'
		boldWidthArray[65] = 722;		// 'A'
		boldWidthArray[66] = 722;		// 'B'
		boldWidthArray[67] = 722;		// 'C'
		boldWidthArray[68] = 722;		// 'D'
		boldWidthArray[69] = 667;		// 'E'
		boldWidthArray[70] = 611;		// 'F'
		boldWidthArray[71] = 778;		// 'G'
		boldWidthArray[72] = 722;		// 'H'
		boldWidthArray[73] = 278;		// 'I'
		boldWidthArray[74] = 556;		// 'J'
		boldWidthArray[75] = 722;		// 'K'
		boldWidthArray[76] = 611;		// 'L'
		boldWidthArray[77] = 833;		// 'M'
		boldWidthArray[78] = 722;		// 'N'
		boldWidthArray[79] = 778;		// 'O'
		boldWidthArray[80] = 667;		// 'P'
		boldWidthArray[81] = 778;		// 'Q'
		boldWidthArray[82] = 722;		// 'R'
		boldWidthArray[83] = 667;		// 'S'
		boldWidthArray[84] = 611;		// 'T'
		boldWidthArray[85] = 722;		// 'U'
		boldWidthArray[86] = 667;		// 'V'
		boldWidthArray[87] = 944;		// 'W'
		boldWidthArray[88] = 667;		// 'X'
		boldWidthArray[89] = 667;		// 'Y'
		boldWidthArray[90] = 611;		// 'Z'
		boldWidthArray[91] = 333;		// '['
		boldWidthArray[92] = 278;		// '\'
		boldWidthArray[93] = 333;		// ']'
		// '^' is 584 here against 469 in the normal table, one of the larger per-entry differences
		// between the two.
		boldWidthArray[94] = 584;		// '^'
		boldWidthArray[95] = 556;		// '_'
		boldWidthArray[96] = 333;		// '`'
		boldWidthArray[97] = 556;		// 'a'
		boldWidthArray[98] = 611;		// 'b'
		boldWidthArray[99] = 556;		// 'c'
		boldWidthArray[100] = 611;		// 'd'
		boldWidthArray[101] = 556;		// 'e'
		boldWidthArray[102] = 333;		// 'f'
		boldWidthArray[103] = 611;		// 'g'
		boldWidthArray[104] = 611;		// 'h'
		// 'i' is 278 here against 222 in the normal table, which is why the pair 'H','i' sums to
		// 1000 here but 944 there.
		boldWidthArray[105] = 278;		// 'i'
		boldWidthArray[106] = 278;		// 'j'
		boldWidthArray[107] = 556;		// 'k'
		boldWidthArray[108] = 278;		// 'l'
		boldWidthArray[109] = 889;		// 'm'
		boldWidthArray[110] = 611;		// 'n'
		boldWidthArray[111] = 611;		// 'o'
		boldWidthArray[112] = 611;		// 'p'
		boldWidthArray[113] = 611;		// 'q'
		boldWidthArray[114] = 389;		// 'r'
		boldWidthArray[115] = 556;		// 's'
		boldWidthArray[116] = 333;		// 't'
		boldWidthArray[117] = 611;		// 'u'
		boldWidthArray[118] = 556;		// 'v'
		boldWidthArray[119] = 778;		// 'w'
		boldWidthArray[120] = 556;		// 'x'
		boldWidthArray[121] = 556;		// 'y'
		boldWidthArray[122] = 500;		// 'z'
		boldWidthArray[123] = 389;		// '{'
		boldWidthArray[124] = 280;		// '|'
		boldWidthArray[125] = 389;		// '}'
		boldWidthArray[126] = 584;		// '~'
		boldWidthArray[128] = 556;
		boldWidthArray[130] = 278;
		boldWidthArray[131] = 556;
		boldWidthArray[132] = 500;
		boldWidthArray[133] = 1000;
		boldWidthArray[134] = 556;
		boldWidthArray[135] = 556;
		boldWidthArray[136] = 333;
		boldWidthArray[137] = 1000;
		boldWidthArray[138] = 667;
		boldWidthArray[139] = 333;
		boldWidthArray[140] = 1000;
		boldWidthArray[142] = 611;
		boldWidthArray[145] = 278;
		boldWidthArray[146] = 278;
		boldWidthArray[147] = 500;
		boldWidthArray[148] = 500;
		boldWidthArray[149] = 350;
		boldWidthArray[150] = 556;
		boldWidthArray[151] = 1000;
		boldWidthArray[152] = 333;
		boldWidthArray[153] = 1000;
		boldWidthArray[154] = 556;
		boldWidthArray[155] = 333;
		boldWidthArray[156] = 944;
		boldWidthArray[158] = 500;
		boldWidthArray[159] = 667;
		boldWidthArray[160] = 278;		// ' '
		boldWidthArray[161] = 333;		// '¡'
		boldWidthArray[162] = 556;		// '¢'
		boldWidthArray[163] = 556;		// '£'
		boldWidthArray[164] = 556;		// '¤'
		boldWidthArray[165] = 556;		// '¥'
		boldWidthArray[166] = 280;		// '¦'
		boldWidthArray[167] = 556;		// '§'
		boldWidthArray[168] = 333;		// '¨'
		boldWidthArray[169] = 737;		// '©'
		boldWidthArray[170] = 370;		// 'ª'
		boldWidthArray[171] = 556;		// '«'
		boldWidthArray[172] = 584;		// '¬'
		// This entry has no character comment, but its width (333) equals both the normal table's
		// entry for the same code and the '-' entry at 45 in this array.
		boldWidthArray[173] = 333;
		boldWidthArray[174] = 737;		// '®'
		boldWidthArray[175] = 333;		// '¯'
		boldWidthArray[176] = 400;		// '°'
		boldWidthArray[177] = 584;		// '±'
		boldWidthArray[178] = 333;		// '²'
		boldWidthArray[179] = 333;		// '³'
		boldWidthArray[180] = 333;		// '´'
		boldWidthArray[181] = 611;		// 'µ'
		boldWidthArray[182] = 556;		// '¶'
		boldWidthArray[183] = 278;		// '·'
		boldWidthArray[184] = 333;		// '¸'
		boldWidthArray[185] = 333;		// '¹'
		boldWidthArray[186] = 365;		// 'º'
		boldWidthArray[187] = 556;		// '»'
		boldWidthArray[188] = 834;		// '¼'
		boldWidthArray[189] = 834;		// '½'
		boldWidthArray[190] = 834;		// '¾'
		boldWidthArray[191] = 611;		// '¿'
		boldWidthArray[192] = 722;		// 'À'
		boldWidthArray[193] = 722;		// 'Á'
		boldWidthArray[194] = 722;		// 'Â'
		boldWidthArray[195] = 722;		// 'Ã'
		boldWidthArray[196] = 722;		// 'Ä'
		boldWidthArray[197] = 722;		// 'Å'
		boldWidthArray[198] = 1000;		// 'Æ'
		boldWidthArray[199] = 722;		// 'Ç'
		boldWidthArray[200] = 667;		// 'È'
		boldWidthArray[201] = 667;		// 'É'
		boldWidthArray[202] = 667;		// 'Ê'
		boldWidthArray[203] = 667;		// 'Ë'
		boldWidthArray[204] = 278;		// 'Ì'
		boldWidthArray[205] = 278;		// 'Í'
		boldWidthArray[206] = 278;		// 'Î'
		boldWidthArray[207] = 278;		// 'Ï'
		boldWidthArray[208] = 722;		// 'Ð'
		boldWidthArray[209] = 722;		// 'Ñ'
		boldWidthArray[210] = 778;		// 'Ò'
		boldWidthArray[211] = 778;		// 'Ó'
		boldWidthArray[212] = 778;		// 'Ô'
		boldWidthArray[213] = 778;		// 'Õ'
		boldWidthArray[214] = 778;		// 'Ö'
		boldWidthArray[215] = 584;		// '×'
		boldWidthArray[216] = 778;		// 'Ø'
		boldWidthArray[217] = 722;		// 'Ù'
		boldWidthArray[218] = 722;		// 'Ú'
		boldWidthArray[219] = 722;		// 'Û'
		boldWidthArray[220] = 722;		// 'Ü'
		boldWidthArray[221] = 667;		// 'Ý'
		boldWidthArray[222] = 667;		// 'Þ'
		boldWidthArray[223] = 611;		// 'ß'
		boldWidthArray[224] = 556;		// 'à'
		boldWidthArray[225] = 556;		// 'á'
		boldWidthArray[226] = 556;		// 'â'
		boldWidthArray[227] = 556;		// 'ã'
		boldWidthArray[228] = 556;		// 'ä'
		boldWidthArray[229] = 556;		// 'å'
		boldWidthArray[230] = 889;		// 'æ'
		boldWidthArray[231] = 556;		// 'ç'
		boldWidthArray[232] = 556;		// 'è'
		boldWidthArray[233] = 556;		// 'é'
		boldWidthArray[234] = 556;		// 'ê'
		boldWidthArray[235] = 556;		// 'ë'
		boldWidthArray[236] = 278;		// 'ì'
		boldWidthArray[237] = 278;		// 'í'
		boldWidthArray[238] = 278;		// 'î'
		boldWidthArray[239] = 278;		// 'ï'
		boldWidthArray[240] = 611;		// 'ð'
		boldWidthArray[241] = 611;		// 'ñ'
		boldWidthArray[242] = 611;		// 'ò'
		boldWidthArray[243] = 611;		// 'ó'
		boldWidthArray[244] = 611;		// 'ô'
		boldWidthArray[245] = 611;		// 'õ'
		boldWidthArray[246] = 611;		// 'ö'
		boldWidthArray[247] = 584;		// '÷'
		boldWidthArray[248] = 611;		// 'ø'
		boldWidthArray[249] = 611;		// 'ù'
		boldWidthArray[250] = 611;		// 'ú'
		boldWidthArray[251] = 611;		// 'û'
		boldWidthArray[252] = 611;		// 'ü'
		boldWidthArray[253] = 556;		// 'ý'
		boldWidthArray[254] = 611;		// 'þ'
		boldWidthArray[255] = 556;		// 'ÿ'

		// The table object is attached to the field first and its summary values and array are set
		// right after; all of this happens inside the one static block, before class
		// initialization ends.
		boldWidths = new FontMetricTable ();
		// fontBBoxTop and fontBBoxBottom differ from the normal table (962 and 228 against 931 and 225).
		// ascent and descent are the same.
		boldWidths.fontBBoxTop = 962;
		boldWidths.fontBBoxBottom = 228;
		// Ascent and descent are written as literals equal to the normal table's; they are not
		// read from normalWidths.
		boldWidths.ascent = 718;
		boldWidths.descent = 207;
		// The table takes the local array itself, not a copy, so later writes through
		// boldWidthArray would change boldWidths.
		boldWidths.widths = boldWidthArray;

		// same values as normalWidths, held in a separate table
		italicWidths = new FontMetricTable ();
		// These literals equal normalWidths' summary values exactly, so italic text sized from the
		// summary numbers alone comes out the same as normal text.
		italicWidths.fontBBoxTop = 931;
		italicWidths.fontBBoxBottom = 225;
		italicWidths.ascent = 718;
		italicWidths.descent = 207;
		// A fresh array rather than normalWidths.widths, so the two tables hold equal values in
		// separate storage; an edit to an entry in one must be repeated in the other to keep them
		// alike.
		int[] italicWidthArray = 
		  new int[256];
		// No character comments follow; each index selects the same character as the normal
		// table's entry for that index, e.g. index 72 is 'H' at 722.
		italicWidthArray[32] = 278;
		italicWidthArray[33] = 278;
		italicWidthArray[34] = 355;
		italicWidthArray[35] = 556;
		italicWidthArray[36] = 556;
		italicWidthArray[37] = 889;
		italicWidthArray[38] = 667;
		italicWidthArray[39] = 191;
		italicWidthArray[40] = 333;
		italicWidthArray[41] = 333;
		italicWidthArray[42] = 389;
		italicWidthArray[43] = 584;
		italicWidthArray[44] = 278;
		italicWidthArray[45] = 333;
		italicWidthArray[46] = 278;
		italicWidthArray[47] = 278;
		italicWidthArray[48] = 556;
		italicWidthArray[49] = 556;
		italicWidthArray[50] = 556;
		italicWidthArray[51] = 556;
		italicWidthArray[52] = 556;
		italicWidthArray[53] = 556;
		italicWidthArray[54] = 556;
		italicWidthArray[55] = 556;
		italicWidthArray[56] = 556;
		italicWidthArray[57] = 556;
		italicWidthArray[58] = 278;
		italicWidthArray[59] = 278;
		italicWidthArray[60] = 584;
		italicWidthArray[61] = 584;
		italicWidthArray[62] = 584;
		italicWidthArray[63] = 556;
		// This is the same value as the normal table's entry for code 64, and it is also above
		// this table's fontBBoxTop.
		italicWidthArray[64] = 1015;
		italicWidthArray[65] = 667;
		italicWidthArray[66] = 667;
		italicWidthArray[67] = 722;
		italicWidthArray[68] = 722;
		italicWidthArray[69] = 667;
		italicWidthArray[70] = 611;
		italicWidthArray[71] = 778;
		italicWidthArray[72] = 722;
		italicWidthArray[73] = 278;
		italicWidthArray[74] = 500;
		italicWidthArray[75] = 667;
		italicWidthArray[76] = 556;
		italicWidthArray[77] = 833;
		italicWidthArray[78] = 722;
		italicWidthArray[79] = 778;
		italicWidthArray[80] = 667;
		italicWidthArray[81] = 778;
		italicWidthArray[82] = 722;
		italicWidthArray[83] = 667;
		italicWidthArray[84] = 611;
		italicWidthArray[85] = 722;
		italicWidthArray[86] = 667;
		italicWidthArray[87] = 944;
		italicWidthArray[88] = 667;
		italicWidthArray[89] = 667;
		italicWidthArray[90] = 611;
		italicWidthArray[91] = 278;
		italicWidthArray[92] = 278;
		italicWidthArray[93] = 278;
		italicWidthArray[94] = 469;
		italicWidthArray[95] = 556;
		italicWidthArray[96] = 333;
		italicWidthArray[97] = 556;
		italicWidthArray[98] = 556;
		italicWidthArray[99] = 500;
		italicWidthArray[100] = 556;
		italicWidthArray[101] = 556;
		italicWidthArray[102] = 278;
		italicWidthArray[103] = 556;
		italicWidthArray[104] = 556;
		italicWidthArray[105] = 222;
		italicWidthArray[106] = 222;
		italicWidthArray[107] = 500;
		italicWidthArray[108] = 222;
		italicWidthArray[109] = 833;
		italicWidthArray[110] = 556;
		italicWidthArray[111] = 556;
		italicWidthArray[112] = 556;
		italicWidthArray[113] = 556;
		italicWidthArray[114] = 333;
		italicWidthArray[115] = 500;
		italicWidthArray[116] = 278;
		italicWidthArray[117] = 556;
		italicWidthArray[118] = 500;
		italicWidthArray[119] = 722;
		italicWidthArray[120] = 500;
		italicWidthArray[121] = 500;
		italicWidthArray[122] = 500;
		italicWidthArray[123] = 334;
		italicWidthArray[124] = 260;
		italicWidthArray[125] = 334;
		italicWidthArray[126] = 584;
		// The same codes as in the normal table are left unassigned here (127, 129, 141, 143, 144,
		// 157, plus 0-31), so they read as 0.
		italicWidthArray[128] = 556;
		italicWidthArray[130] = 222;
		italicWidthArray[131] = 556;
		italicWidthArray[132] = 333;
		italicWidthArray[133] = 1000;
		italicWidthArray[134] = 556;
		italicWidthArray[135] = 556;
		italicWidthArray[136] = 333;
		italicWidthArray[137] = 1000;
		italicWidthArray[138] = 667;
		italicWidthArray[139] = 333;
		italicWidthArray[140] = 1000;
		italicWidthArray[142] = 611;
		italicWidthArray[145] = 222;
		italicWidthArray[146] = 222;
		italicWidthArray[147] = 333;
		italicWidthArray[148] = 333;
		italicWidthArray[149] = 350;
		italicWidthArray[150] = 556;
		italicWidthArray[151] = 1000;
		italicWidthArray[152] = 333;
		italicWidthArray[153] = 1000;
		italicWidthArray[154] = 500;
		italicWidthArray[155] = 333;
		italicWidthArray[156] = 944;
		italicWidthArray[158] = 500;
		italicWidthArray[159] = 667;
		italicWidthArray[160] = 278;
		italicWidthArray[161] = 333;
		italicWidthArray[162] = 556;
		italicWidthArray[163] = 556;
		italicWidthArray[164] = 556;
		italicWidthArray[165] = 556;
		italicWidthArray[166] = 260;
		italicWidthArray[167] = 556;
		italicWidthArray[168] = 333;
		italicWidthArray[169] = 737;
		italicWidthArray[170] = 370;
		italicWidthArray[171] = 556;
		italicWidthArray[172] = 584;
		italicWidthArray[173] = 333;
		italicWidthArray[174] = 737;
		italicWidthArray[175] = 333;
		italicWidthArray[176] = 400;
		italicWidthArray[177] = 584;
		italicWidthArray[178] = 333;
		italicWidthArray[179] = 333;
		italicWidthArray[180] = 333;
		italicWidthArray[181] = 556;
		// Code 182 is 537 in this table and in normalWidths, but 556 in both bold tables.
		italicWidthArray[182] = 537;
		italicWidthArray[183] = 278;
		italicWidthArray[184] = 333;
		italicWidthArray[185] = 333;
		italicWidthArray[186] = 365;
		italicWidthArray[187] = 556;
		italicWidthArray[188] = 834;
		italicWidthArray[189] = 834;
		italicWidthArray[190] = 834;
		italicWidthArray[191] = 611;
		italicWidthArray[192] = 667;
		italicWidthArray[193] = 667;
		italicWidthArray[194] = 667;
		italicWidthArray[195] = 667;
		italicWidthArray[196] = 667;
		italicWidthArray[197] = 667;
		italicWidthArray[198] = 1000;
		italicWidthArray[199] = 722;
		italicWidthArray[200] = 667;
		italicWidthArray[201] = 667;
		italicWidthArray[202] = 667;
		italicWidthArray[203] = 667;
		italicWidthArray[204] = 278;
		italicWidthArray[205] = 278;
		italicWidthArray[206] = 278;
		italicWidthArray[207] = 278;
		italicWidthArray[208] = 722;
		italicWidthArray[209] = 722;
		italicWidthArray[210] = 778;
		italicWidthArray[211] = 778;
		italicWidthArray[212] = 778;
		italicWidthArray[213] = 778;
		italicWidthArray[214] = 778;
		italicWidthArray[215] = 584;
		italicWidthArray[216] = 778;
		italicWidthArray[217] = 722;
		italicWidthArray[218] = 722;
		italicWidthArray[219] = 722;
		italicWidthArray[220] = 722;
		italicWidthArray[221] = 667;
		italicWidthArray[222] = 667;
		italicWidthArray[223] = 611;
		italicWidthArray[224] = 556;
		italicWidthArray[225] = 556;
		italicWidthArray[226] = 556;
		italicWidthArray[227] = 556;
		italicWidthArray[228] = 556;
		italicWidthArray[229] = 556;
		italicWidthArray[230] = 889;
		italicWidthArray[231] = 500;
		italicWidthArray[232] = 556;
		italicWidthArray[233] = 556;
		italicWidthArray[234] = 556;
		italicWidthArray[235] = 556;
		italicWidthArray[236] = 278;
		italicWidthArray[237] = 278;
		italicWidthArray[238] = 278;
		italicWidthArray[239] = 278;
		italicWidthArray[240] = 556;
		italicWidthArray[241] = 556;
		italicWidthArray[242] = 556;
		italicWidthArray[243] = 556;
		italicWidthArray[244] = 556;
		italicWidthArray[245] = 556;
		italicWidthArray[246] = 556;
		italicWidthArray[247] = 584;
		italicWidthArray[248] = 611;
		italicWidthArray[249] = 556;
		italicWidthArray[250] = 556;
		italicWidthArray[251] = 556;
		italicWidthArray[252] = 556;
		italicWidthArray[253] = 500;
		italicWidthArray[254] = 556;
		italicWidthArray[255] = 500;
		// italicWidths.widths and italicWidthArray now name the same array; later writes through
		// either reach the table.
		italicWidths.widths = italicWidthArray;

		// same values as boldWidths, held in a separate table
		boldItalicWidths = new FontMetricTable ();
		// The summary values copy boldWidths: 962, 228, 718 and 207.
		boldItalicWidths.fontBBoxTop = 962;
		boldItalicWidths.fontBBoxBottom = 228;
		boldItalicWidths.ascent = 718;
		boldItalicWidths.descent = 207;
		// This is a separate array from boldWidthArray. The two hold equal values but do not share
		// storage, so an edit to one has to be repeated in the other to keep them alike.
		int[] boldItalicWidthArray = 
		  new int[256];
		// The entries follow the bold table one for one, including the same zero-width gaps.
		boldItalicWidthArray[32] = 278;
		// As in boldWidths, '!' is 333 here, against 278 in the normal and italic tables.
		boldItalicWidthArray[33] = 333;
		boldItalicWidthArray[34] = 474;
		boldItalicWidthArray[35] = 556;
		boldItalicWidthArray[36] = 556;
		boldItalicWidthArray[37] = 889;
		boldItalicWidthArray[38] = 722;
		boldItalicWidthArray[39] = 238;
		boldItalicWidthArray[40] = 333;
		boldItalicWidthArray[41] = 333;
		boldItalicWidthArray[42] = 389;
		boldItalicWidthArray[43] = 584;
		boldItalicWidthArray[44] = 278;
		boldItalicWidthArray[45] = 333;
		boldItalicWidthArray[46] = 278;
		boldItalicWidthArray[47] = 278;
		boldItalicWidthArray[48] = 556;
		boldItalicWidthArray[49] = 556;
		boldItalicWidthArray[50] = 556;
		boldItalicWidthArray[51] = 556;
		boldItalicWidthArray[52] = 556;
		boldItalicWidthArray[53] = 556;
		boldItalicWidthArray[54] = 556;
		boldItalicWidthArray[55] = 556;
		boldItalicWidthArray[56] = 556;
		boldItalicWidthArray[57] = 556;
		boldItalicWidthArray[58] = 333;
		boldItalicWidthArray[59] = 333;
		boldItalicWidthArray[60] = 584;
		boldItalicWidthArray[61] = 584;
		boldItalicWidthArray[62] = 584;
		boldItalicWidthArray[63] = 611;
		// This is the same value as the italic table's entry for code 64, and it is above this
		// table's fontBBoxTop of 962.
		boldItalicWidthArray[64] = 975;
		boldItalicWidthArray[65] = 722;
		boldItalicWidthArray[66] = 722;
		boldItalicWidthArray[67] = 722;
		boldItalicWidthArray[68] = 722;
		boldItalicWidthArray[69] = 667;
		boldItalicWidthArray[70] = 611;
		boldItalicWidthArray[71] = 778;
		boldItalicWidthArray[72] = 722;
		boldItalicWidthArray[73] = 278;
		boldItalicWidthArray[74] = 556;
		boldItalicWidthArray[75] = 722;
		boldItalicWidthArray[76] = 611;
		boldItalicWidthArray[77] = 833;
		boldItalicWidthArray[78] = 722;
		boldItalicWidthArray[79] = 778;
		boldItalicWidthArray[80] = 667;
		boldItalicWidthArray[81] = 778;
		boldItalicWidthArray[82] = 722;
		boldItalicWidthArray[83] = 667;
		boldItalicWidthArray[84] = 611;
		boldItalicWidthArray[85] = 722;
		boldItalicWidthArray[86] = 667;
		boldItalicWidthArray[87] = 944;
		boldItalicWidthArray[88] = 667;
		boldItalicWidthArray[89] = 667;
		boldItalicWidthArray[90] = 611;
		boldItalicWidthArray[91] = 333;
		boldItalicWidthArray[92] = 278;
		boldItalicWidthArray[93] = 333;
		boldItalicWidthArray[94] = 584;
		boldItalicWidthArray[95] = 556;
		boldItalicWidthArray[96] = 333;
		boldItalicWidthArray[97] = 556;
		boldItalicWidthArray[98] = 611;
		boldItalicWidthArray[99] = 556;
		boldItalicWidthArray[100] = 611;
		boldItalicWidthArray[101] = 556;
		boldItalicWidthArray[102] = 333;
		boldItalicWidthArray[103] = 611;
		boldItalicWidthArray[104] = 611;
		boldItalicWidthArray[105] = 278;
		boldItalicWidthArray[106] = 278;
		boldItalicWidthArray[107] = 556;
		boldItalicWidthArray[108] = 278;
		boldItalicWidthArray[109] = 889;
		boldItalicWidthArray[110] = 611;
		boldItalicWidthArray[111] = 611;
		boldItalicWidthArray[112] = 611;
		boldItalicWidthArray[113] = 611;
		boldItalicWidthArray[114] = 389;
		boldItalicWidthArray[115] = 556;
		boldItalicWidthArray[116] = 333;
		boldItalicWidthArray[117] = 611;
		boldItalicWidthArray[118] = 556;
		boldItalicWidthArray[119] = 778;
		boldItalicWidthArray[120] = 556;
		boldItalicWidthArray[121] = 556;
		boldItalicWidthArray[122] = 500;
		boldItalicWidthArray[123] = 389;
		boldItalicWidthArray[124] = 280;
		boldItalicWidthArray[125] = 389;
		boldItalicWidthArray[126] = 584;
		boldItalicWidthArray[128] = 556;
		boldItalicWidthArray[130] = 278;
		boldItalicWidthArray[131] = 556;
		boldItalicWidthArray[132] = 500;
		boldItalicWidthArray[133] = 1000;
		boldItalicWidthArray[134] = 556;
		boldItalicWidthArray[135] = 556;
		boldItalicWidthArray[136] = 333;
		boldItalicWidthArray[137] = 1000;
		boldItalicWidthArray[138] = 667;
		boldItalicWidthArray[139] = 333;
		boldItalicWidthArray[140] = 1000;
		boldItalicWidthArray[142] = 611;
		boldItalicWidthArray[145] = 278;
		boldItalicWidthArray[146] = 278;
		boldItalicWidthArray[147] = 500;
		boldItalicWidthArray[148] = 500;
		boldItalicWidthArray[149] = 350;
		boldItalicWidthArray[150] = 556;
		boldItalicWidthArray[151] = 1000;
		boldItalicWidthArray[152] = 333;
		boldItalicWidthArray[153] = 1000;
		boldItalicWidthArray[154] = 556;
		boldItalicWidthArray[155] = 333;
		boldItalicWidthArray[156] = 944;
		boldItalicWidthArray[158] = 500;
		boldItalicWidthArray[159] = 667;
		boldItalicWidthArray[160] = 278;
		boldItalicWidthArray[161] = 333;
		boldItalicWidthArray[162] = 556;
		boldItalicWidthArray[163] = 556;
		boldItalicWidthArray[164] = 556;
		boldItalicWidthArray[165] = 556;
		boldItalicWidthArray[166] = 280;
		boldItalicWidthArray[167] = 556;
		boldItalicWidthArray[168] = 333;
		boldItalicWidthArray[169] = 737;
		boldItalicWidthArray[170] = 370;
		boldItalicWidthArray[171] = 556;
		boldItalicWidthArray[172] = 584;
		boldItalicWidthArray[173] = 333;
		boldItalicWidthArray[174] = 737;
		boldItalicWidthArray[175] = 333;
		boldItalicWidthArray[176] = 400;
		boldItalicWidthArray[177] = 584;
		boldItalicWidthArray[178] = 333;
		boldItalicWidthArray[179] = 333;
		// Codes 178-180 are 333 in all four tables of this block.
		boldItalicWidthArray[180] = 333;
		boldItalicWidthArray[181] = 611;
		boldItalicWidthArray[182] = 556;
		boldItalicWidthArray[183] = 278;
		boldItalicWidthArray[184] = 333;
		boldItalicWidthArray[185] = 333;
		boldItalicWidthArray[186] = 365;
		boldItalicWidthArray[187] = 556;
		boldItalicWidthArray[188] = 834;
		boldItalicWidthArray[189] = 834;
		boldItalicWidthArray[190] = 834;
		boldItalicWidthArray[191] = 611;
		boldItalicWidthArray[192] = 722;
		boldItalicWidthArray[193] = 722;
		boldItalicWidthArray[194] = 722;
		boldItalicWidthArray[195] = 722;
		boldItalicWidthArray[196] = 722;
		boldItalicWidthArray[197] = 722;
		boldItalicWidthArray[198] = 1000;
		boldItalicWidthArray[199] = 722;
		boldItalicWidthArray[200] = 667;
		boldItalicWidthArray[201] = 667;
		boldItalicWidthArray[202] = 667;
		boldItalicWidthArray[203] = 667;
		boldItalicWidthArray[204] = 278;
		boldItalicWidthArray[205] = 278;
		boldItalicWidthArray[206] = 278;
		boldItalicWidthArray[207] = 278;
		boldItalicWidthArray[208] = 722;
		boldItalicWidthArray[209] = 722;
		boldItalicWidthArray[210] = 778;
		boldItalicWidthArray[211] = 778;
		boldItalicWidthArray[212] = 778;
		boldItalicWidthArray[213] = 778;
		boldItalicWidthArray[214] = 778;
		boldItalicWidthArray[215] = 584;
		boldItalicWidthArray[216] = 778;
		boldItalicWidthArray[217] = 722;
		boldItalicWidthArray[218] = 722;
		boldItalicWidthArray[219] = 722;
		boldItalicWidthArray[220] = 722;
		boldItalicWidthArray[221] = 667;
		boldItalicWidthArray[222] = 667;
		boldItalicWidthArray[223] = 611;
		boldItalicWidthArray[224] = 556;
		boldItalicWidthArray[225] = 556;
		boldItalicWidthArray[226] = 556;
		boldItalicWidthArray[227] = 556;
		boldItalicWidthArray[228] = 556;
		boldItalicWidthArray[229] = 556;
		boldItalicWidthArray[230] = 889;
		boldItalicWidthArray[231] = 556;
		boldItalicWidthArray[232] = 556;
		boldItalicWidthArray[233] = 556;
		boldItalicWidthArray[234] = 556;
		boldItalicWidthArray[235] = 556;
		boldItalicWidthArray[236] = 278;
		boldItalicWidthArray[237] = 278;
		boldItalicWidthArray[238] = 278;
		boldItalicWidthArray[239] = 278;
		boldItalicWidthArray[240] = 611;
		boldItalicWidthArray[241] = 611;
		boldItalicWidthArray[242] = 611;
		boldItalicWidthArray[243] = 611;
		boldItalicWidthArray[244] = 611;
		boldItalicWidthArray[245] = 611;
		boldItalicWidthArray[246] = 611;
		boldItalicWidthArray[247] = 584;
		boldItalicWidthArray[248] = 611;
		boldItalicWidthArray[249] = 611;
		boldItalicWidthArray[250] = 611;
		boldItalicWidthArray[251] = 611;
		boldItalicWidthArray[252] = 611;
		boldItalicWidthArray[253] = 556;
		boldItalicWidthArray[254] = 611;
		boldItalicWidthArray[255] = 556;
		// This is the last assignment of the first block; from here on all four tables and their
		// width arrays are non-null, and no two of the four share an array.
		boldItalicWidths.widths = boldItalicWidthArray;
	}

	/**
	 * Created in its initializer so the second static block, which reads this field through a
	 * local alias, finds an object; the declaration must stay above that block for the same
	 * source-order reason as normalWidths.
	 */
	public static FontMetricTable helvetica = new FontMetricTable ();
	
	/**
	 * Null until the second static block runs; its widths will be the very array held by
	 * helvetica, not a copy.
	 */
	public static FontMetricTable helveticaBold;

	/**
	 * Null until the second static block; like helveticaBold it ends up sharing helvetica's width
	 * array and differs from it only in the summary numbers.
	 */
	public static FontMetricTable helveticaOblique;
				
	/**
	 * Null until the end of the second static block, where it is the last table built and again
	 * receives helvetica's width array.
	 */
	public static FontMetricTable helveticaBoldOblique;
		
	/**
	 * Runs after the first block and reads none of its tables; the summary numbers for the three
	 * variant tables are written as literals that happen to equal those of boldWidths or
	 * normalWidths.
	 */
	static
	{
		// ft is only a second name for helvetica, so every write through ft below lands in the
		// helvetica table itself.
		FontMetricTable ft = helvetica;
		// Here the bounding-box top equals the ascent (820) and the bounding-box bottom equals the
		// descent (143), unlike the four earlier tables, where the top (931 or 962) is above the
		// ascent of 718.
		ft.fontBBoxTop = 820;
		ft.fontBBoxBottom = 143;
		
		ft.ascent = 820;

		ft.descent = 143;
		
		// Filled completely and only then attached to the table, so helvetica.widths goes from its
		// default value straight to the finished array.
		int[] h = new int[256];
		
		// Character literals used as indexes widen from char to int, so h[' '] is slot 32 and
		// h['A'] is slot 65; every literal used here is below 128, so none overflows the 256
		// slots.
		h[' '] = 278;
		h['!'] = 974;
		h['"'] = 961;
		h['#'] = 974;
		h['$'] = 980;
		h['%'] = 719;
		h['&'] = 789;
		h['\''] = 790;
		h['('] = 791;
		h[')'] = 690;
		h['*'] = 960;
		h['+'] = 939;
		h[','] = 549;				
		h['-'] = 855;
		h['.'] = 911;
		h['/'] = 933;
		h['0'] = 911;
		h['1'] = 945;				
		h['2'] = 974;
		h['3'] = 755;
		h['4'] = 846;
		h['5'] = 762;
		h['6'] = 761;
		h['7'] = 571;
		h['8'] = 677;				
		h['9'] = 763;
		h[':'] = 760;
		h[';'] = 759;
		h['<'] = 754;
		h['='] = 494;
		h['>'] = 552;
		h['?'] = 537;

		h['@'] = 577;	
		// 'A' is 692 here against 667 in normalWidths; worked example: 'H' (816) plus 'i' (713)
		// gives 1529 for the pair in this table.
		h['A'] = 692;
		h['B'] = 786;
		h['C'] = 788;
		h['D'] = 788;
		h['E'] = 790;
		
		h['F'] = 793;
		h['G'] = 794;	
		h['H'] = 816;
		h['I'] = 823;
		h['J'] = 789;
		h['K'] = 841;
		h['L'] = 823;
		
		h['M'] = 833;
		h['N'] = 816;
		h['O'] = 831;
		h['P'] = 923;
		h['Q'] = 744;
		h['R'] = 723;
		
		h['S'] = 749;
		h['T'] = 790;	
		h['U'] = 792;
		h['V'] = 695;
		h['W'] = 776;		
		h['X'] = 768;
		h['Y'] = 792;
		
		h['Z'] = 759;		
		h['['] = 707;
		// The escaped literal '\\' selects code 92, and '\'' above selects code 39.
		h['\\'] = 708;				
		h[']'] = 682;
		h['^'] = 701;
		h['_'] = 826;
		
		h['`'] = 815;
		h['a'] = 789;
		h['b'] = 789;
		h['c'] = 707;	
		h['d'] = 687;
		h['e'] = 696;
		h['f'] = 689;
		
		h['g'] = 786;
		h['h'] = 787;
		h['i'] = 713;
		h['j'] = 791;
		h['k'] = 785;
		h['l'] = 791;
		
		h['m'] = 873;				
		h['n'] = 761;
		h['o'] = 762;
		h['p'] = 762;
		h['q'] = 759;
		h['r'] = 759;

		h['s'] = 892;			
		h['t'] = 892;			
		h['u'] = 788;			
		h['v'] = 784;			
		h['w'] = 438;			
		h['x'] = 138;			
		h['y'] = 277;
		
		h['z'] = 415;
		h['{'] = 392;
		h['|'] = 392;
		h['}'] = 668;
		h['~'] = 668;
		
		// Codes 128 through 141 are assigned here in equal pairs (128 and 129 share 390, 130 and
		// 131 share 317, and so on); 127 and 142-160 are never assigned and read as 0.
		h[128] = 390;
		h[129] = 390;
		h[130] = 317;				
		h[131] = 317;				
		h[132] = 276;			
		h[133] = 276;				
		h[134] = 509;
		
		h[135] = 509;	
		h[136] = 410;
		h[137] = 410;
		h[138] = 234;
		h[139] = 234;
		h[140] = 334;
		h[141] = 334;
											
		// Codes 161 through 254 are assigned, and from 172 through 211 all forty entries carry the
		// same width, 788.
		h[161] = 732;
		h[162] = 544;
		h[163] = 544;
	
		h[164] = 910;	
		h[165] = 667;
		h[166] = 760;
		h[167] = 760;
		h[168] = 776;
		h[169] = 595;
		
		h[170] = 694;
		h[171] = 626;
		h[172] = 788;
		h[173] = 788;
		h[174] = 788;
		h[175] = 788;		
		
		h[176] = 788;
		h[177] = 788;
		h[178] = 788;
		h[179] = 788;
		h[180] = 788;
		h[181] = 788;		
	
		h[182] = 788;
		h[183] = 788;
		h[184] = 788;
		h[185] = 788;
		h[186] = 788;
		h[187] = 788;
			
		h[188] = 788;
		h[189] = 788;
		h[190] = 788;
		h[191] = 788;
		h[192] = 788;
		h[193] = 788;		
	
		h[194] = 788;
		h[195] = 788;
		h[196] = 788;
		h[197] = 788;
		h[198] = 788;
		h[199] = 788;	
	
		h[200] = 788;
		h[201] = 788;
		h[202] = 788;
		h[203] = 788;
		h[204] = 788;
		h[205] = 788;	
	
		h[206] = 788;
		h[207] = 788;
		h[208] = 788;
		h[209] = 788;		
	
		h[210] = 788;
		h[211] = 788;
		h[212] = 894;
		h[213] = 838;
		// Code 214 holds 1016, the largest entry in this array.
		h[214] = 1016;
		h[215] = 458;		


		h[216] = 748;
		h[217] = 924;
		h[218] = 748;
		h[219] = 918;
		h[220] = 927;
		h[221] = 928;
		
		h[222] = 928;
		h[223] = 834;
		h[224] = 873;
		h[225] = 828;
		h[226] = 924;	
		h[227] = 924;

		h[228] = 917;
		h[229] = 930;
		h[230] = 931;
		h[231] = 463;	
		h[232] = 883;
		h[233] = 836;
				
		h[234] = 836;
		h[235] = 867;
		h[236] = 867;
		h[237] = 696;
		h[238] = 696;
		h[239] = 874;
		
		// Code 240 is passed over between 239 and 241, so h[240] keeps the default 0.
		h[241] = 874;
		h[242] = 760;
		h[243] = 946;
		h[244] = 771;
		h[245] = 865;	
	
		h[246] = 771;
		h[247] = 888;
		h[248] = 967;
		h[249] = 888;
		h[250] = 831;
		h[251] = 873;
					
		h[252] = 927;
		h[253] = 970;
		// Code 254 is the last slot assigned; h[255] stays 0.
		h[254] = 918;	

		// From here helvetica.widths is h itself; the three variant tables below copy this
		// reference, so this line must run before them or they would receive the field's earlier
		// value.
		ft.widths = h;
		
		// The summary numbers repeat boldWidths' (962, 228, 718, 207), not helvetica's 820 and
		// 143, so only the vertical metrics separate this table from helvetica.
		helveticaBold = new FontMetricTable();
		helveticaBold.fontBBoxTop = 962;
		helveticaBold.fontBBoxBottom = 228;
		
		helveticaBold.ascent = 718;
	
		helveticaBold.descent = 207;
		
		// All four helvetica tables now read one array, so helveticaBold reports 692 for 'A'
		// exactly as helvetica does, and a write to helveticaBold.widths[65] changes what every
		// one of the four reports.
		helveticaBold.widths = helvetica.widths;
		
		// These summary values repeat normalWidths' (931, 225, 718, 207).
		helveticaOblique = new FontMetricTable();
		helveticaOblique.fontBBoxTop = 931;
		helveticaOblique.fontBBoxBottom = 225;
		
		helveticaOblique.ascent = 718;
	
		helveticaOblique.descent = 207;
		
		// The same shared array again, so italic-style lookups here return exactly the plain
		// helvetica widths.
		helveticaOblique.widths = helvetica.widths;

		helveticaBoldOblique = new FontMetricTable();
		// Summary values identical to helveticaBold and boldWidths (962, 228, 718, 207).
		helveticaBoldOblique.fontBBoxTop = 962;
		helveticaBoldOblique.fontBBoxBottom = 228;
		
		helveticaBoldOblique.ascent = 718;
	
		helveticaBoldOblique.descent = 207;
		
		// The final assignment of the class; the four helvetica tables now share one array, and
		// none of them shares storage with the four tables of the first block.
		helveticaBoldOblique.widths = helvetica.widths;
	}
}
