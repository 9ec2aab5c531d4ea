package com.solvalio.pdfProcess.fonts;

/*
 * Per-character width tables (indexed by character code 0-255) plus
 * summary metrics for the standard fonts.
 */
public class StandardFontMetrics
{

	/**
	 * Public, static and mutable, so a change made through any reference shows up for every user
	 * of the class. Nothing here copies the arrays on the way out.
	 */
	public static FontMetricTable normalWidths = new FontMetricTable ();
	/**
	 * Stays null until the static block assigns it. Reading it before class initialization has
	 * finished returns null.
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
	 * Runs after the field initializer above, so normalWidths already exists here, while the other
	 * three tables stay null until their own assignments below. Code that reads a table during
	 * class initialization sees it unfilled up to that point.
	 */
	static
	{
		// The four summary values are set by hand and are never computed from the widths array.
		// Editing a width does not update them.
		normalWidths.fontBBoxTop = 931;
		normalWidths.fontBBoxBottom = 225;
		// This 718 is shared by all four tables. The bold tables, whose widths differ, use the
		// same value.
		normalWidths.ascent = 718;
		// The descent is 207 in all four tables.
		normalWidths.descent = 207;
		// Java zero-fills the new array, so every code that is never assigned reads back as width
		// 0. These are codes 0 to 31, 127, 129, 141, 143, 144 and 157, and the same gaps appear in
		// all four tables. A caller measuring text gets no advance for those codes, not an error.
		normalWidths.widths = 
		  new int[256];

		// The array is indexed directly by the character code, so the index has to stay in the
		// range 0 to 255. A code above 255 throws ArrayIndexOutOfBoundsException and is not
		// treated as a zero width.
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
		// Codes 128 to 159 carry widths here but no character label. The label comments use a
		// different character set from these codes, so they cannot be copied into this range.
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
		// Code 157 is left at zero, like the other gaps in this range.
		normalWidths.widths[156] = 944;

		// missing  157
		
		normalWidths.widths[158] = 500;
		normalWidths.widths[159] = 667;
		// From 160 up, the index matches the code of the character shown in the comment.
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
		// This is the entry for code 173. The label shows an ordinary hyphen, but the width, 333,
		// is the same as for code 45.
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
		int[] italicWidths2 = 
		  new int[256];
		italicWidths2[32] = 278;		// ' '
		italicWidths2[33] = 333;		// '!'
		italicWidths2[34] = 474;		// '"'
		italicWidths2[35] = 556;		// '#'
		italicWidths2[36] = 556;		// '$'
		italicWidths2[37] = 889;		// '%'
		italicWidths2[38] = 722;		// '&'
		// Most punctuation and lowercase widths differ from the normal table, so the two tables
		// cannot be derived from one another by a single rule. For example, 'b' is 556 in the
		// normal table and 611 here.
		italicWidths2[39] = 238;		// '''
		italicWidths2[40] = 333;		// '('
		italicWidths2[41] = 333;		// ')'
		italicWidths2[42] = 389;		// '*'
		italicWidths2[43] = 584;		// '+'
		italicWidths2[44] = 278;		// ','
		italicWidths2[45] = 333;		// '-'
		italicWidths2[46] = 278;		// '.'
		italicWidths2[47] = 278;		// '/'
		italicWidths2[48] = 556;		// '0'
		italicWidths2[49] = 556;		// '1'
		italicWidths2[50] = 556;		// '2'
		italicWidths2[51] = 556;		// '3'
		italicWidths2[52] = 556;		// '4'
		italicWidths2[53] = 556;		// '5'
		italicWidths2[54] = 556;		// '6'
		italicWidths2[55] = 556;		// '7'
		italicWidths2[56] = 556;		// '8'
		italicWidths2[57] = 556;		// '9'
		italicWidths2[58] = 333;		// ':'
		italicWidths2[59] = 333;		// ';'
		italicWidths2[60] = 584;		// '<'
		italicWidths2[61] = 584;		// '='
		italicWidths2[62] = 584;		// '>'
		italicWidths2[63] = 611;		// '?'
		// Here too the entry is larger than this table's fontBBoxTop, which is set to 962 below.
		italicWidths2[64] = 975;		// '@'
		italicWidths2[65] = 722;		// 'A'
		italicWidths2[66] = 722;		// 'B'
		italicWidths2[67] = 722;		// 'C'
		italicWidths2[68] = 722;		// 'D'
		italicWidths2[69] = 667;		// 'E'
		italicWidths2[70] = 611;		// 'F'
		italicWidths2[71] = 778;		// 'G'
		italicWidths2[72] = 722;		// 'H'
		italicWidths2[73] = 278;		// 'I'
		italicWidths2[74] = 556;		// 'J'
		italicWidths2[75] = 722;		// 'K'
		italicWidths2[76] = 611;		// 'L'
		italicWidths2[77] = 833;		// 'M'
		italicWidths2[78] = 722;		// 'N'
		italicWidths2[79] = 778;		// 'O'
		italicWidths2[80] = 667;		// 'P'
		italicWidths2[81] = 778;		// 'Q'
		italicWidths2[82] = 722;		// 'R'
		italicWidths2[83] = 667;		// 'S'
		italicWidths2[84] = 611;		// 'T'
		italicWidths2[85] = 722;		// 'U'
		italicWidths2[86] = 667;		// 'V'
		italicWidths2[87] = 944;		// 'W'
		italicWidths2[88] = 667;		// 'X'
		italicWidths2[89] = 667;		// 'Y'
		italicWidths2[90] = 611;		// 'Z'
		italicWidths2[91] = 333;		// '['
		italicWidths2[92] = 278;		// '\'
		italicWidths2[93] = 333;		// ']'
		italicWidths2[94] = 584;		// '^'
		italicWidths2[95] = 556;		// '_'
		italicWidths2[96] = 333;		// '`'
		italicWidths2[97] = 556;		// 'a'
		italicWidths2[98] = 611;		// 'b'
		italicWidths2[99] = 556;		// 'c'
		italicWidths2[100] = 611;		// 'd'
		italicWidths2[101] = 556;		// 'e'
		italicWidths2[102] = 333;		// 'f'
		italicWidths2[103] = 611;		// 'g'
		italicWidths2[104] = 611;		// 'h'
		italicWidths2[105] = 278;		// 'i'
		italicWidths2[106] = 278;		// 'j'
		italicWidths2[107] = 556;		// 'k'
		italicWidths2[108] = 278;		// 'l'
		italicWidths2[109] = 889;		// 'm'
		italicWidths2[110] = 611;		// 'n'
		italicWidths2[111] = 611;		// 'o'
		italicWidths2[112] = 611;		// 'p'
		italicWidths2[113] = 611;		// 'q'
		italicWidths2[114] = 389;		// 'r'
		italicWidths2[115] = 556;		// 's'
		italicWidths2[116] = 333;		// 't'
		italicWidths2[117] = 611;		// 'u'
		italicWidths2[118] = 556;		// 'v'
		italicWidths2[119] = 778;		// 'w'
		italicWidths2[120] = 556;		// 'x'
		italicWidths2[121] = 556;		// 'y'
		italicWidths2[122] = 500;		// 'z'
		italicWidths2[123] = 389;		// '{'
		italicWidths2[124] = 280;		// '|'
		italicWidths2[125] = 389;		// '}'
		italicWidths2[126] = 584;		// '~'
		// This table has no labels for codes 128 to 159. Its gaps fall on the same codes as
		// normalWidths: 127, 129, 141, 143, 144 and 157.
		italicWidths2[128] = 556;
		italicWidths2[130] = 278;
		italicWidths2[131] = 556;
		italicWidths2[132] = 500;
		italicWidths2[133] = 1000;
		italicWidths2[134] = 556;
		italicWidths2[135] = 556;
		italicWidths2[136] = 333;
		italicWidths2[137] = 1000;
		italicWidths2[138] = 667;
		italicWidths2[139] = 333;
		italicWidths2[140] = 1000;
		italicWidths2[142] = 611;
		italicWidths2[145] = 278;
		italicWidths2[146] = 278;
		italicWidths2[147] = 500;
		italicWidths2[148] = 500;
		italicWidths2[149] = 350;
		italicWidths2[150] = 556;
		italicWidths2[151] = 1000;
		italicWidths2[152] = 333;
		italicWidths2[153] = 1000;
		italicWidths2[154] = 556;
		italicWidths2[155] = 333;
		italicWidths2[156] = 944;
		italicWidths2[158] = 500;
		italicWidths2[159] = 667;
		italicWidths2[160] = 278;		// ' '
		italicWidths2[161] = 333;		// '¡'
		italicWidths2[162] = 556;		// '¢'
		italicWidths2[163] = 556;		// '£'
		italicWidths2[164] = 556;		// '¤'
		italicWidths2[165] = 556;		// '¥'
		italicWidths2[166] = 280;		// '¦'
		italicWidths2[167] = 556;		// '§'
		italicWidths2[168] = 333;		// '¨'
		italicWidths2[169] = 737;		// '©'
		italicWidths2[170] = 370;		// 'ª'
		italicWidths2[171] = 556;		// '«'
		italicWidths2[172] = 584;		// '¬'
		// This is the entry for code 173. Unlike the normal table, it has no label comment.
		italicWidths2[173] = 333;
		italicWidths2[174] = 737;		// '®'
		italicWidths2[175] = 333;		// '¯'
		italicWidths2[176] = 400;		// '°'
		italicWidths2[177] = 584;		// '±'
		italicWidths2[178] = 333;		// '²'
		italicWidths2[179] = 333;		// '³'
		italicWidths2[180] = 333;		// '´'
		italicWidths2[181] = 611;		// 'µ'
		italicWidths2[182] = 556;		// '¶'
		italicWidths2[183] = 278;		// '·'
		italicWidths2[184] = 333;		// '¸'
		italicWidths2[185] = 333;		// '¹'
		italicWidths2[186] = 365;		// 'º'
		italicWidths2[187] = 556;		// '»'
		italicWidths2[188] = 834;		// '¼'
		italicWidths2[189] = 834;		// '½'
		italicWidths2[190] = 834;		// '¾'
		italicWidths2[191] = 611;		// '¿'
		italicWidths2[192] = 722;		// 'À'
		italicWidths2[193] = 722;		// 'Á'
		italicWidths2[194] = 722;		// 'Â'
		italicWidths2[195] = 722;		// 'Ã'
		italicWidths2[196] = 722;		// 'Ä'
		italicWidths2[197] = 722;		// 'Å'
		italicWidths2[198] = 1000;		// 'Æ'
		italicWidths2[199] = 722;		// 'Ç'
		italicWidths2[200] = 667;		// 'È'
		italicWidths2[201] = 667;		// 'É'
		italicWidths2[202] = 667;		// 'Ê'
		italicWidths2[203] = 667;		// 'Ë'
		italicWidths2[204] = 278;		// 'Ì'
		italicWidths2[205] = 278;		// 'Í'
		italicWidths2[206] = 278;		// 'Î'
		italicWidths2[207] = 278;		// 'Ï'
		italicWidths2[208] = 722;		// 'Ð'
		italicWidths2[209] = 722;		// 'Ñ'
		italicWidths2[210] = 778;		// 'Ò'
		italicWidths2[211] = 778;		// 'Ó'
		italicWidths2[212] = 778;		// 'Ô'
		italicWidths2[213] = 778;		// 'Õ'
		italicWidths2[214] = 778;		// 'Ö'
		italicWidths2[215] = 584;		// '×'
		italicWidths2[216] = 778;		// 'Ø'
		italicWidths2[217] = 722;		// 'Ù'
		italicWidths2[218] = 722;		// 'Ú'
		italicWidths2[219] = 722;		// 'Û'
		italicWidths2[220] = 722;		// 'Ü'
		italicWidths2[221] = 667;		// 'Ý'
		italicWidths2[222] = 667;		// 'Þ'
		italicWidths2[223] = 611;		// 'ß'
		italicWidths2[224] = 556;		// 'à'
		italicWidths2[225] = 556;		// 'á'
		italicWidths2[226] = 556;		// 'â'
		italicWidths2[227] = 556;		// 'ã'
		italicWidths2[228] = 556;		// 'ä'
		italicWidths2[229] = 556;		// 'å'
		italicWidths2[230] = 889;		// 'æ'
		italicWidths2[231] = 556;		// 'ç'
		italicWidths2[232] = 556;		// 'è'
		italicWidths2[233] = 556;		// 'é'
		italicWidths2[234] = 556;		// 'ê'
		italicWidths2[235] = 556;		// 'ë'
		italicWidths2[236] = 278;		// 'ì'
		italicWidths2[237] = 278;		// 'í'
		italicWidths2[238] = 278;		// 'î'
		italicWidths2[239] = 278;		// 'ï'
		italicWidths2[240] = 611;		// 'ð'
		italicWidths2[241] = 611;		// 'ñ'
		italicWidths2[242] = 611;		// 'ò'
		italicWidths2[243] = 611;		// 'ó'
		italicWidths2[244] = 611;		// 'ô'
		italicWidths2[245] = 611;		// 'õ'
		italicWidths2[246] = 611;		// 'ö'
		italicWidths2[247] = 584;		// '÷'
		italicWidths2[248] = 611;		// 'ø'
		italicWidths2[249] = 611;		// 'ù'
		italicWidths2[250] = 611;		// 'ú'
		italicWidths2[251] = 611;		// 'û'
		italicWidths2[252] = 611;		// 'ü'
		italicWidths2[253] = 556;		// 'ý'
		italicWidths2[254] = 611;		// 'þ'
		italicWidths2[255] = 556;		// 'ÿ'

		// The table object is created only after its array is complete, and it is published to the
		// static field before its fields are set. Within the static block this is not visible to
		// other classes, because class initialization finishes first.
		boldWidths = new FontMetricTable ();
		// fontBBoxTop and fontBBoxBottom differ from the normal table (962 and 228 against 931 and 225).
		// ascent and descent are the same.
		boldWidths.fontBBoxTop = 962;
		boldWidths.fontBBoxBottom = 228;
		boldWidths.ascent = 718;
		boldWidths.descent = 207;
		// The table takes the local array itself, not a copy, so later writes through
		// italicWidths2 would change boldWidths.
		boldWidths.widths = italicWidths2;

		// same values as normalWidths, held in a separate table
		italicWidths = new FontMetricTable ();
		// The summary values copy normalWidths exactly. Changing one table's values does not
		// change the other's.
		italicWidths.fontBBoxTop = 931;
		italicWidths.fontBBoxBottom = 225;
		italicWidths.ascent = 718;
		italicWidths.descent = 207;
		// This is a separate array, not a reference to normalWidths.widths, so editing a width in
		// one table leaves the other unchanged. To keep the two tables equal, an edit has to be
		// made in both places.
		int[] boldWidths2 = 
		  new int[256];
		// The entries follow the normal table one for one, including its gaps at 127, 129, 141,
		// 143, 144 and 157.
		boldWidths2[32] = 278;
		boldWidths2[33] = 278;
		boldWidths2[34] = 355;
		boldWidths2[35] = 556;
		boldWidths2[36] = 556;
		boldWidths2[37] = 889;
		boldWidths2[38] = 667;
		boldWidths2[39] = 191;
		boldWidths2[40] = 333;
		boldWidths2[41] = 333;
		boldWidths2[42] = 389;
		boldWidths2[43] = 584;
		boldWidths2[44] = 278;
		boldWidths2[45] = 333;
		boldWidths2[46] = 278;
		boldWidths2[47] = 278;
		boldWidths2[48] = 556;
		boldWidths2[49] = 556;
		boldWidths2[50] = 556;
		boldWidths2[51] = 556;
		boldWidths2[52] = 556;
		boldWidths2[53] = 556;
		boldWidths2[54] = 556;
		boldWidths2[55] = 556;
		boldWidths2[56] = 556;
		boldWidths2[57] = 556;
		boldWidths2[58] = 278;
		boldWidths2[59] = 278;
		boldWidths2[60] = 584;
		boldWidths2[61] = 584;
		boldWidths2[62] = 584;
		boldWidths2[63] = 556;
		// This is the same value as the normal table's entry for code 64, and it is also above
		// this table's fontBBoxTop.
		boldWidths2[64] = 1015;
		boldWidths2[65] = 667;
		boldWidths2[66] = 667;
		boldWidths2[67] = 722;
		boldWidths2[68] = 722;
		boldWidths2[69] = 667;
		boldWidths2[70] = 611;
		boldWidths2[71] = 778;
		boldWidths2[72] = 722;
		boldWidths2[73] = 278;
		boldWidths2[74] = 500;
		boldWidths2[75] = 667;
		boldWidths2[76] = 556;
		boldWidths2[77] = 833;
		boldWidths2[78] = 722;
		boldWidths2[79] = 778;
		boldWidths2[80] = 667;
		boldWidths2[81] = 778;
		boldWidths2[82] = 722;
		boldWidths2[83] = 667;
		boldWidths2[84] = 611;
		boldWidths2[85] = 722;
		boldWidths2[86] = 667;
		boldWidths2[87] = 944;
		boldWidths2[88] = 667;
		boldWidths2[89] = 667;
		boldWidths2[90] = 611;
		boldWidths2[91] = 278;
		boldWidths2[92] = 278;
		boldWidths2[93] = 278;
		boldWidths2[94] = 469;
		boldWidths2[95] = 556;
		boldWidths2[96] = 333;
		boldWidths2[97] = 556;
		boldWidths2[98] = 556;
		boldWidths2[99] = 500;
		boldWidths2[100] = 556;
		boldWidths2[101] = 556;
		boldWidths2[102] = 278;
		boldWidths2[103] = 556;
		boldWidths2[104] = 556;
		boldWidths2[105] = 222;
		boldWidths2[106] = 222;
		boldWidths2[107] = 500;
		boldWidths2[108] = 222;
		boldWidths2[109] = 833;
		boldWidths2[110] = 556;
		boldWidths2[111] = 556;
		boldWidths2[112] = 556;
		boldWidths2[113] = 556;
		boldWidths2[114] = 333;
		boldWidths2[115] = 500;
		boldWidths2[116] = 278;
		boldWidths2[117] = 556;
		boldWidths2[118] = 500;
		boldWidths2[119] = 722;
		boldWidths2[120] = 500;
		boldWidths2[121] = 500;
		boldWidths2[122] = 500;
		boldWidths2[123] = 334;
		boldWidths2[124] = 260;
		boldWidths2[125] = 334;
		boldWidths2[126] = 584;
		boldWidths2[128] = 556;
		boldWidths2[130] = 222;
		boldWidths2[131] = 556;
		boldWidths2[132] = 333;
		boldWidths2[133] = 1000;
		boldWidths2[134] = 556;
		boldWidths2[135] = 556;
		boldWidths2[136] = 333;
		boldWidths2[137] = 1000;
		boldWidths2[138] = 667;
		boldWidths2[139] = 333;
		boldWidths2[140] = 1000;
		boldWidths2[142] = 611;
		boldWidths2[145] = 222;
		boldWidths2[146] = 222;
		boldWidths2[147] = 333;
		boldWidths2[148] = 333;
		boldWidths2[149] = 350;
		boldWidths2[150] = 556;
		boldWidths2[151] = 1000;
		boldWidths2[152] = 333;
		boldWidths2[153] = 1000;
		boldWidths2[154] = 500;
		boldWidths2[155] = 333;
		boldWidths2[156] = 944;
		boldWidths2[158] = 500;
		boldWidths2[159] = 667;
		boldWidths2[160] = 278;
		boldWidths2[161] = 333;
		boldWidths2[162] = 556;
		boldWidths2[163] = 556;
		boldWidths2[164] = 556;
		boldWidths2[165] = 556;
		boldWidths2[166] = 260;
		boldWidths2[167] = 556;
		boldWidths2[168] = 333;
		boldWidths2[169] = 737;
		boldWidths2[170] = 370;
		boldWidths2[171] = 556;
		boldWidths2[172] = 584;
		boldWidths2[173] = 333;
		boldWidths2[174] = 737;
		boldWidths2[175] = 333;
		boldWidths2[176] = 400;
		boldWidths2[177] = 584;
		boldWidths2[178] = 333;
		boldWidths2[179] = 333;
		boldWidths2[180] = 333;
		boldWidths2[181] = 556;
		boldWidths2[182] = 537;
		boldWidths2[183] = 278;
		boldWidths2[184] = 333;
		boldWidths2[185] = 333;
		boldWidths2[186] = 365;
		boldWidths2[187] = 556;
		boldWidths2[188] = 834;
		boldWidths2[189] = 834;
		boldWidths2[190] = 834;
		boldWidths2[191] = 611;
		boldWidths2[192] = 667;
		boldWidths2[193] = 667;
		boldWidths2[194] = 667;
		boldWidths2[195] = 667;
		boldWidths2[196] = 667;
		boldWidths2[197] = 667;
		boldWidths2[198] = 1000;
		boldWidths2[199] = 722;
		boldWidths2[200] = 667;
		boldWidths2[201] = 667;
		boldWidths2[202] = 667;
		boldWidths2[203] = 667;
		boldWidths2[204] = 278;
		boldWidths2[205] = 278;
		boldWidths2[206] = 278;
		boldWidths2[207] = 278;
		boldWidths2[208] = 722;
		boldWidths2[209] = 722;
		boldWidths2[210] = 778;
		boldWidths2[211] = 778;
		boldWidths2[212] = 778;
		boldWidths2[213] = 778;
		boldWidths2[214] = 778;
		boldWidths2[215] = 584;
		boldWidths2[216] = 778;
		boldWidths2[217] = 722;
		boldWidths2[218] = 722;
		boldWidths2[219] = 722;
		boldWidths2[220] = 722;
		boldWidths2[221] = 667;
		boldWidths2[222] = 667;
		boldWidths2[223] = 611;
		boldWidths2[224] = 556;
		boldWidths2[225] = 556;
		boldWidths2[226] = 556;
		boldWidths2[227] = 556;
		boldWidths2[228] = 556;
		boldWidths2[229] = 556;
		boldWidths2[230] = 889;
		boldWidths2[231] = 500;
		boldWidths2[232] = 556;
		boldWidths2[233] = 556;
		boldWidths2[234] = 556;
		boldWidths2[235] = 556;
		boldWidths2[236] = 278;
		boldWidths2[237] = 278;
		boldWidths2[238] = 278;
		boldWidths2[239] = 278;
		boldWidths2[240] = 556;
		boldWidths2[241] = 556;
		boldWidths2[242] = 556;
		boldWidths2[243] = 556;
		boldWidths2[244] = 556;
		boldWidths2[245] = 556;
		boldWidths2[246] = 556;
		boldWidths2[247] = 584;
		boldWidths2[248] = 611;
		boldWidths2[249] = 556;
		boldWidths2[250] = 556;
		boldWidths2[251] = 556;
		boldWidths2[252] = 556;
		boldWidths2[253] = 500;
		boldWidths2[254] = 556;
		boldWidths2[255] = 500;
		// The array is attached only after all of its entries are set.
		italicWidths.widths = boldWidths2;

		// same values as boldWidths, held in a separate table
		boldItalicWidths = new FontMetricTable ();
		// The summary values copy boldWidths: 962, 228, 718 and 207.
		boldItalicWidths.fontBBoxTop = 962;
		boldItalicWidths.fontBBoxBottom = 228;
		boldItalicWidths.ascent = 718;
		boldItalicWidths.descent = 207;
		// This is a separate array from italicWidths2. The two hold equal values but do not share
		// storage, so an edit to one has to be repeated in the other to keep them alike.
		int[] boldItalicWidths2 = 
		  new int[256];
		// The entries follow the italic table one for one, including the same zero-width gaps.
		boldItalicWidths2[32] = 278;
		boldItalicWidths2[33] = 333;
		boldItalicWidths2[34] = 474;
		boldItalicWidths2[35] = 556;
		boldItalicWidths2[36] = 556;
		boldItalicWidths2[37] = 889;
		boldItalicWidths2[38] = 722;
		boldItalicWidths2[39] = 238;
		boldItalicWidths2[40] = 333;
		boldItalicWidths2[41] = 333;
		boldItalicWidths2[42] = 389;
		boldItalicWidths2[43] = 584;
		boldItalicWidths2[44] = 278;
		boldItalicWidths2[45] = 333;
		boldItalicWidths2[46] = 278;
		boldItalicWidths2[47] = 278;
		boldItalicWidths2[48] = 556;
		boldItalicWidths2[49] = 556;
		boldItalicWidths2[50] = 556;
		boldItalicWidths2[51] = 556;
		boldItalicWidths2[52] = 556;
		boldItalicWidths2[53] = 556;
		boldItalicWidths2[54] = 556;
		boldItalicWidths2[55] = 556;
		boldItalicWidths2[56] = 556;
		boldItalicWidths2[57] = 556;
		boldItalicWidths2[58] = 333;
		boldItalicWidths2[59] = 333;
		boldItalicWidths2[60] = 584;
		boldItalicWidths2[61] = 584;
		boldItalicWidths2[62] = 584;
		boldItalicWidths2[63] = 611;
		// This is the same value as the italic table's entry for code 64, and it is above this
		// table's fontBBoxTop of 962.
		boldItalicWidths2[64] = 975;
		boldItalicWidths2[65] = 722;
		boldItalicWidths2[66] = 722;
		boldItalicWidths2[67] = 722;
		boldItalicWidths2[68] = 722;
		boldItalicWidths2[69] = 667;
		boldItalicWidths2[70] = 611;
		boldItalicWidths2[71] = 778;
		boldItalicWidths2[72] = 722;
		boldItalicWidths2[73] = 278;
		boldItalicWidths2[74] = 556;
		boldItalicWidths2[75] = 722;
		boldItalicWidths2[76] = 611;
		boldItalicWidths2[77] = 833;
		boldItalicWidths2[78] = 722;
		boldItalicWidths2[79] = 778;
		boldItalicWidths2[80] = 667;
		boldItalicWidths2[81] = 778;
		boldItalicWidths2[82] = 722;
		boldItalicWidths2[83] = 667;
		boldItalicWidths2[84] = 611;
		boldItalicWidths2[85] = 722;
		boldItalicWidths2[86] = 667;
		boldItalicWidths2[87] = 944;
		boldItalicWidths2[88] = 667;
		boldItalicWidths2[89] = 667;
		boldItalicWidths2[90] = 611;
		boldItalicWidths2[91] = 333;
		boldItalicWidths2[92] = 278;
		boldItalicWidths2[93] = 333;
		boldItalicWidths2[94] = 584;
		boldItalicWidths2[95] = 556;
		boldItalicWidths2[96] = 333;
		boldItalicWidths2[97] = 556;
		boldItalicWidths2[98] = 611;
		boldItalicWidths2[99] = 556;
		boldItalicWidths2[100] = 611;
		boldItalicWidths2[101] = 556;
		boldItalicWidths2[102] = 333;
		boldItalicWidths2[103] = 611;
		boldItalicWidths2[104] = 611;
		boldItalicWidths2[105] = 278;
		boldItalicWidths2[106] = 278;
		boldItalicWidths2[107] = 556;
		boldItalicWidths2[108] = 278;
		boldItalicWidths2[109] = 889;
		boldItalicWidths2[110] = 611;
		boldItalicWidths2[111] = 611;
		boldItalicWidths2[112] = 611;
		boldItalicWidths2[113] = 611;
		boldItalicWidths2[114] = 389;
		boldItalicWidths2[115] = 556;
		boldItalicWidths2[116] = 333;
		boldItalicWidths2[117] = 611;
		boldItalicWidths2[118] = 556;
		boldItalicWidths2[119] = 778;
		boldItalicWidths2[120] = 556;
		boldItalicWidths2[121] = 556;
		boldItalicWidths2[122] = 500;
		boldItalicWidths2[123] = 389;
		boldItalicWidths2[124] = 280;
		boldItalicWidths2[125] = 389;
		boldItalicWidths2[126] = 584;
		boldItalicWidths2[128] = 556;
		boldItalicWidths2[130] = 278;
		boldItalicWidths2[131] = 556;
		boldItalicWidths2[132] = 500;
		boldItalicWidths2[133] = 1000;
		boldItalicWidths2[134] = 556;
		boldItalicWidths2[135] = 556;
		boldItalicWidths2[136] = 333;
		boldItalicWidths2[137] = 1000;
		boldItalicWidths2[138] = 667;
		boldItalicWidths2[139] = 333;
		boldItalicWidths2[140] = 1000;
		boldItalicWidths2[142] = 611;
		boldItalicWidths2[145] = 278;
		boldItalicWidths2[146] = 278;
		boldItalicWidths2[147] = 500;
		boldItalicWidths2[148] = 500;
		boldItalicWidths2[149] = 350;
		boldItalicWidths2[150] = 556;
		boldItalicWidths2[151] = 1000;
		boldItalicWidths2[152] = 333;
		boldItalicWidths2[153] = 1000;
		boldItalicWidths2[154] = 556;
		boldItalicWidths2[155] = 333;
		boldItalicWidths2[156] = 944;
		boldItalicWidths2[158] = 500;
		boldItalicWidths2[159] = 667;
		boldItalicWidths2[160] = 278;
		boldItalicWidths2[161] = 333;
		boldItalicWidths2[162] = 556;
		boldItalicWidths2[163] = 556;
		boldItalicWidths2[164] = 556;
		boldItalicWidths2[165] = 556;
		boldItalicWidths2[166] = 280;
		boldItalicWidths2[167] = 556;
		boldItalicWidths2[168] = 333;
		boldItalicWidths2[169] = 737;
		boldItalicWidths2[170] = 370;
		boldItalicWidths2[171] = 556;
		boldItalicWidths2[172] = 584;
		boldItalicWidths2[173] = 333;
		boldItalicWidths2[174] = 737;
		boldItalicWidths2[175] = 333;
		boldItalicWidths2[176] = 400;
		boldItalicWidths2[177] = 584;
		boldItalicWidths2[178] = 333;
		boldItalicWidths2[179] = 333;
		boldItalicWidths2[180] = 333;
		boldItalicWidths2[181] = 611;
		boldItalicWidths2[182] = 556;
		boldItalicWidths2[183] = 278;
		boldItalicWidths2[184] = 333;
		boldItalicWidths2[185] = 333;
		boldItalicWidths2[186] = 365;
		boldItalicWidths2[187] = 556;
		boldItalicWidths2[188] = 834;
		boldItalicWidths2[189] = 834;
		boldItalicWidths2[190] = 834;
		boldItalicWidths2[191] = 611;
		boldItalicWidths2[192] = 722;
		boldItalicWidths2[193] = 722;
		boldItalicWidths2[194] = 722;
		boldItalicWidths2[195] = 722;
		boldItalicWidths2[196] = 722;
		boldItalicWidths2[197] = 722;
		boldItalicWidths2[198] = 1000;
		boldItalicWidths2[199] = 722;
		boldItalicWidths2[200] = 667;
		boldItalicWidths2[201] = 667;
		boldItalicWidths2[202] = 667;
		boldItalicWidths2[203] = 667;
		boldItalicWidths2[204] = 278;
		boldItalicWidths2[205] = 278;
		boldItalicWidths2[206] = 278;
		boldItalicWidths2[207] = 278;
		boldItalicWidths2[208] = 722;
		boldItalicWidths2[209] = 722;
		boldItalicWidths2[210] = 778;
		boldItalicWidths2[211] = 778;
		boldItalicWidths2[212] = 778;
		boldItalicWidths2[213] = 778;
		boldItalicWidths2[214] = 778;
		boldItalicWidths2[215] = 584;
		boldItalicWidths2[216] = 778;
		boldItalicWidths2[217] = 722;
		boldItalicWidths2[218] = 722;
		boldItalicWidths2[219] = 722;
		boldItalicWidths2[220] = 722;
		boldItalicWidths2[221] = 667;
		boldItalicWidths2[222] = 667;
		boldItalicWidths2[223] = 611;
		boldItalicWidths2[224] = 556;
		boldItalicWidths2[225] = 556;
		boldItalicWidths2[226] = 556;
		boldItalicWidths2[227] = 556;
		boldItalicWidths2[228] = 556;
		boldItalicWidths2[229] = 556;
		boldItalicWidths2[230] = 889;
		boldItalicWidths2[231] = 556;
		boldItalicWidths2[232] = 556;
		boldItalicWidths2[233] = 556;
		boldItalicWidths2[234] = 556;
		boldItalicWidths2[235] = 556;
		boldItalicWidths2[236] = 278;
		boldItalicWidths2[237] = 278;
		boldItalicWidths2[238] = 278;
		boldItalicWidths2[239] = 278;
		boldItalicWidths2[240] = 611;
		boldItalicWidths2[241] = 611;
		boldItalicWidths2[242] = 611;
		boldItalicWidths2[243] = 611;
		boldItalicWidths2[244] = 611;
		boldItalicWidths2[245] = 611;
		boldItalicWidths2[246] = 611;
		boldItalicWidths2[247] = 584;
		boldItalicWidths2[248] = 611;
		boldItalicWidths2[249] = 611;
		boldItalicWidths2[250] = 611;
		boldItalicWidths2[251] = 611;
		boldItalicWidths2[252] = 611;
		boldItalicWidths2[253] = 556;
		boldItalicWidths2[254] = 611;
		boldItalicWidths2[255] = 556;
		// This is the last assignment in the static block. When it completes, all four tables are
		// non-null and filled.
		boldItalicWidths.widths = boldItalicWidths2;
	}

	public static FontMetricTable helvetica = new FontMetricTable ();
	
	public static FontMetricTable helveticaBold;

	public static FontMetricTable helveticaOblique;
				
	public static FontMetricTable helveticaBoldOblique;
		
	static
	{
		// The regular table is filled in place through this alias, so the field already holds the
		// finished table when the other styles copy from it.
		FontMetricTable ft = helvetica;
		ft.fontBBoxTop = 820;
		ft.fontBBoxBottom = 143;
		
		ft.ascent = 820;

		ft.descent = 143;
		
		// Codes that get no value, such as control characters, 160 and 240, keep width 0.
		int[] h = new int[256];
		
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
		
		// Only 128 to 141 and 161 to 254 are set above the ASCII range; 142 to 160 stay 0.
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
		h[254] = 918;	

		// Must run before the other styles are built, since each of them reads helvetica.widths.
		ft.widths = h;
		
		helveticaBold = new FontMetricTable();
		helveticaBold.fontBBoxTop = 962;
		helveticaBold.fontBBoxBottom = 228;
		
		helveticaBold.ascent = 718;
	
		helveticaBold.descent = 207;
		
		// Shares one array with the regular table rather than a copy, so writing an entry through
		// any of the four tables changes all of them.
		helveticaBold.widths = helvetica.widths;
		
		helveticaOblique = new FontMetricTable();
		helveticaOblique.fontBBoxTop = 931;
		helveticaOblique.fontBBoxBottom = 225;
		
		helveticaOblique.ascent = 718;
	
		helveticaOblique.descent = 207;
		
		helveticaOblique.widths = helvetica.widths;

		helveticaBoldOblique = new FontMetricTable();
		helveticaBoldOblique.fontBBoxTop = 962;
		helveticaBoldOblique.fontBBoxBottom = 228;
		
		helveticaBoldOblique.ascent = 718;
	
		helveticaBoldOblique.descent = 207;
		
		helveticaBoldOblique.widths = helvetica.widths;
	}
}
