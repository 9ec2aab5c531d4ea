package com.solvalio.pdfProcess.fonts;

/**
 * Fixed width and metric tables for the four Times styles, filled once in the static block when
 * the class is loaded.
 */
public class FontWidths {
	/**
	 * These fields are public and not final, so any caller can replace a table or change its
	 * entries for every user.
	 */
	public static FontMetricTable TIMES_ROMAN_WIDTHS;
	public static FontMetricTable TIMES_BOLD_WIDTHS;
	public static FontMetricTable TIMES_ITALIC_WIDTHS;
	public static FontMetricTable TIMES_BOLD_ITALIC_WIDTHS;
	
	public FontWidths() {
	}

	static {
		// Widths are in thousandths of a unit of font size; a code of 250 at size 12 advances 12 *
		// 250 / 1000 = 3 units.
		TIMES_ROMAN_WIDTHS = new FontMetricTable();
		TIMES_ROMAN_WIDTHS.maxWidth = 1010;
		TIMES_ROMAN_WIDTHS.maxHeight = 293;
		TIMES_ROMAN_WIDTHS.ascent = 1010;
		TIMES_ROMAN_WIDTHS.descent = 293;
		// The table has one slot per single-byte code, 0 to 255. Codes never assigned below, such
		// as 0 to 31, 127 to 159, 240 and 255, stay at 0, so those characters take no width.
		TIMES_ROMAN_WIDTHS.charTable = new int[256];
		TIMES_ROMAN_WIDTHS.charTable[32] = 250;
		TIMES_ROMAN_WIDTHS.charTable[33] = 333;
		TIMES_ROMAN_WIDTHS.charTable[34] = 713;
		TIMES_ROMAN_WIDTHS.charTable[35] = 500;
		TIMES_ROMAN_WIDTHS.charTable[36] = 549;
		TIMES_ROMAN_WIDTHS.charTable[37] = 833;
		TIMES_ROMAN_WIDTHS.charTable[38] = 778;
		TIMES_ROMAN_WIDTHS.charTable[39] = 439;
		TIMES_ROMAN_WIDTHS.charTable[40] = 333;
		TIMES_ROMAN_WIDTHS.charTable[41] = 333;
		TIMES_ROMAN_WIDTHS.charTable[42] = 500;
		TIMES_ROMAN_WIDTHS.charTable[43] = 549;
		TIMES_ROMAN_WIDTHS.charTable[44] = 250;
		TIMES_ROMAN_WIDTHS.charTable[45] = 549;
		TIMES_ROMAN_WIDTHS.charTable[46] = 250;
		TIMES_ROMAN_WIDTHS.charTable[47] = 278;
		TIMES_ROMAN_WIDTHS.charTable[48] = 500;
		TIMES_ROMAN_WIDTHS.charTable[49] = 500;
		TIMES_ROMAN_WIDTHS.charTable[50] = 500;
		TIMES_ROMAN_WIDTHS.charTable[51] = 500;
		TIMES_ROMAN_WIDTHS.charTable[52] = 500;
		TIMES_ROMAN_WIDTHS.charTable[53] = 500;
		TIMES_ROMAN_WIDTHS.charTable[54] = 500;
		TIMES_ROMAN_WIDTHS.charTable[55] = 500;
		TIMES_ROMAN_WIDTHS.charTable[56] = 500;
		TIMES_ROMAN_WIDTHS.charTable[57] = 500;
		TIMES_ROMAN_WIDTHS.charTable[58] = 278;
		TIMES_ROMAN_WIDTHS.charTable[59] = 278;
		TIMES_ROMAN_WIDTHS.charTable[60] = 549;
		TIMES_ROMAN_WIDTHS.charTable[61] = 549;
		TIMES_ROMAN_WIDTHS.charTable[62] = 549;
		TIMES_ROMAN_WIDTHS.charTable[63] = 444;
		TIMES_ROMAN_WIDTHS.charTable[64] = 549;
		TIMES_ROMAN_WIDTHS.charTable[65] = 722;
		TIMES_ROMAN_WIDTHS.charTable[66] = 667;
		TIMES_ROMAN_WIDTHS.charTable[67] = 722;
		TIMES_ROMAN_WIDTHS.charTable[68] = 612;
		TIMES_ROMAN_WIDTHS.charTable[69] = 611;
		TIMES_ROMAN_WIDTHS.charTable[70] = 763;
		TIMES_ROMAN_WIDTHS.charTable[71] = 603;
		TIMES_ROMAN_WIDTHS.charTable[72] = 722;
		TIMES_ROMAN_WIDTHS.charTable[73] = 333;
		TIMES_ROMAN_WIDTHS.charTable[74] = 631;
		TIMES_ROMAN_WIDTHS.charTable[75] = 722;
		TIMES_ROMAN_WIDTHS.charTable[76] = 686;
		TIMES_ROMAN_WIDTHS.charTable[77] = 889;
		TIMES_ROMAN_WIDTHS.charTable[78] = 722;
		TIMES_ROMAN_WIDTHS.charTable[79] = 722;
		TIMES_ROMAN_WIDTHS.charTable[80] = 768;
		TIMES_ROMAN_WIDTHS.charTable[81] = 741;
		TIMES_ROMAN_WIDTHS.charTable[82] = 556;
		TIMES_ROMAN_WIDTHS.charTable[83] = 592;
		TIMES_ROMAN_WIDTHS.charTable[84] = 611;
		TIMES_ROMAN_WIDTHS.charTable[85] = 690;
		TIMES_ROMAN_WIDTHS.charTable[86] = 439;
		TIMES_ROMAN_WIDTHS.charTable[87] = 768;
		TIMES_ROMAN_WIDTHS.charTable[88] = 645;
		TIMES_ROMAN_WIDTHS.charTable[89] = 795;
		TIMES_ROMAN_WIDTHS.charTable[90] = 611;
		TIMES_ROMAN_WIDTHS.charTable[91] = 333;
		TIMES_ROMAN_WIDTHS.charTable[92] = 863;
		TIMES_ROMAN_WIDTHS.charTable[93] = 333;
		TIMES_ROMAN_WIDTHS.charTable[94] = 658;
		TIMES_ROMAN_WIDTHS.charTable[95] = 500;
		TIMES_ROMAN_WIDTHS.charTable[96] = 500;
		TIMES_ROMAN_WIDTHS.charTable[97] = 631;
		TIMES_ROMAN_WIDTHS.charTable[98] = 549;
		TIMES_ROMAN_WIDTHS.charTable[99] = 549;
		TIMES_ROMAN_WIDTHS.charTable[100] = 494;
		TIMES_ROMAN_WIDTHS.charTable[101] = 439;
		TIMES_ROMAN_WIDTHS.charTable[102] = 521;
		TIMES_ROMAN_WIDTHS.charTable[103] = 411;
		TIMES_ROMAN_WIDTHS.charTable[104] = 603;
		TIMES_ROMAN_WIDTHS.charTable[105] = 329;
		TIMES_ROMAN_WIDTHS.charTable[106] = 603;
		TIMES_ROMAN_WIDTHS.charTable[107] = 549;
		TIMES_ROMAN_WIDTHS.charTable[108] = 549;
		TIMES_ROMAN_WIDTHS.charTable[109] = 576;
		TIMES_ROMAN_WIDTHS.charTable[110] = 521;
		TIMES_ROMAN_WIDTHS.charTable[111] = 549;
		TIMES_ROMAN_WIDTHS.charTable[112] = 549;
		TIMES_ROMAN_WIDTHS.charTable[113] = 521;
		TIMES_ROMAN_WIDTHS.charTable[114] = 549;
		TIMES_ROMAN_WIDTHS.charTable[115] = 603;
		TIMES_ROMAN_WIDTHS.charTable[116] = 439;
		TIMES_ROMAN_WIDTHS.charTable[117] = 576;
		TIMES_ROMAN_WIDTHS.charTable[118] = 713;
		TIMES_ROMAN_WIDTHS.charTable[119] = 686;
		TIMES_ROMAN_WIDTHS.charTable[120] = 493;
		TIMES_ROMAN_WIDTHS.charTable[121] = 686;
		TIMES_ROMAN_WIDTHS.charTable[122] = 494;
		TIMES_ROMAN_WIDTHS.charTable[123] = 480;
		TIMES_ROMAN_WIDTHS.charTable[124] = 200;
		TIMES_ROMAN_WIDTHS.charTable[125] = 480;
		TIMES_ROMAN_WIDTHS.charTable[126] = 549;
		TIMES_ROMAN_WIDTHS.charTable[160] = 750;
		TIMES_ROMAN_WIDTHS.charTable[161] = 620;
		TIMES_ROMAN_WIDTHS.charTable[162] = 247;
		TIMES_ROMAN_WIDTHS.charTable[163] = 549;
		TIMES_ROMAN_WIDTHS.charTable[164] = 167;
		TIMES_ROMAN_WIDTHS.charTable[165] = 713;
		TIMES_ROMAN_WIDTHS.charTable[166] = 500;
		TIMES_ROMAN_WIDTHS.charTable[167] = 753;
		TIMES_ROMAN_WIDTHS.charTable[168] = 753;
		TIMES_ROMAN_WIDTHS.charTable[169] = 753;
		TIMES_ROMAN_WIDTHS.charTable[170] = 753;
		TIMES_ROMAN_WIDTHS.charTable[171] = 1042;
		TIMES_ROMAN_WIDTHS.charTable[172] = 987;
		TIMES_ROMAN_WIDTHS.charTable[173] = 603;
		TIMES_ROMAN_WIDTHS.charTable[174] = 987;
		TIMES_ROMAN_WIDTHS.charTable[175] = 603;
		TIMES_ROMAN_WIDTHS.charTable[176] = 400;
		TIMES_ROMAN_WIDTHS.charTable[177] = 549;
		TIMES_ROMAN_WIDTHS.charTable[178] = 411;
		TIMES_ROMAN_WIDTHS.charTable[179] = 549;
		TIMES_ROMAN_WIDTHS.charTable[180] = 549;
		TIMES_ROMAN_WIDTHS.charTable[181] = 713;
		TIMES_ROMAN_WIDTHS.charTable[182] = 494;
		TIMES_ROMAN_WIDTHS.charTable[183] = 460;
		TIMES_ROMAN_WIDTHS.charTable[184] = 549;
		TIMES_ROMAN_WIDTHS.charTable[185] = 549;
		TIMES_ROMAN_WIDTHS.charTable[186] = 549;
		TIMES_ROMAN_WIDTHS.charTable[187] = 549;
		TIMES_ROMAN_WIDTHS.charTable[188] = 1000;
		TIMES_ROMAN_WIDTHS.charTable[189] = 603;
		TIMES_ROMAN_WIDTHS.charTable[190] = 1000;
		TIMES_ROMAN_WIDTHS.charTable[191] = 658;
		TIMES_ROMAN_WIDTHS.charTable[192] = 823;
		TIMES_ROMAN_WIDTHS.charTable[193] = 686;
		TIMES_ROMAN_WIDTHS.charTable[194] = 795;
		TIMES_ROMAN_WIDTHS.charTable[195] = 987;
		TIMES_ROMAN_WIDTHS.charTable[196] = 768;
		TIMES_ROMAN_WIDTHS.charTable[197] = 768;
		TIMES_ROMAN_WIDTHS.charTable[198] = 823;
		TIMES_ROMAN_WIDTHS.charTable[199] = 768;
		TIMES_ROMAN_WIDTHS.charTable[200] = 768;
		TIMES_ROMAN_WIDTHS.charTable[201] = 713;
		TIMES_ROMAN_WIDTHS.charTable[202] = 713;
		TIMES_ROMAN_WIDTHS.charTable[203] = 713;
		TIMES_ROMAN_WIDTHS.charTable[204] = 713;
		TIMES_ROMAN_WIDTHS.charTable[205] = 713;
		TIMES_ROMAN_WIDTHS.charTable[206] = 713;
		TIMES_ROMAN_WIDTHS.charTable[207] = 713;
		TIMES_ROMAN_WIDTHS.charTable[208] = 768;
		TIMES_ROMAN_WIDTHS.charTable[209] = 713;
		TIMES_ROMAN_WIDTHS.charTable[210] = 790;
		TIMES_ROMAN_WIDTHS.charTable[211] = 790;
		TIMES_ROMAN_WIDTHS.charTable[212] = 890;
		TIMES_ROMAN_WIDTHS.charTable[213] = 823;
		TIMES_ROMAN_WIDTHS.charTable[214] = 549;
		TIMES_ROMAN_WIDTHS.charTable[215] = 250;
		TIMES_ROMAN_WIDTHS.charTable[216] = 713;
		TIMES_ROMAN_WIDTHS.charTable[217] = 603;
		TIMES_ROMAN_WIDTHS.charTable[218] = 603;
		TIMES_ROMAN_WIDTHS.charTable[219] = 1042;
		TIMES_ROMAN_WIDTHS.charTable[220] = 987;
		TIMES_ROMAN_WIDTHS.charTable[221] = 603;
		TIMES_ROMAN_WIDTHS.charTable[222] = 987;
		TIMES_ROMAN_WIDTHS.charTable[223] = 603;
		TIMES_ROMAN_WIDTHS.charTable[224] = 494;
		TIMES_ROMAN_WIDTHS.charTable[225] = 329;
		TIMES_ROMAN_WIDTHS.charTable[226] = 790;
		TIMES_ROMAN_WIDTHS.charTable[227] = 790;
		TIMES_ROMAN_WIDTHS.charTable[228] = 786;
		TIMES_ROMAN_WIDTHS.charTable[229] = 713;
		TIMES_ROMAN_WIDTHS.charTable[230] = 384;
		TIMES_ROMAN_WIDTHS.charTable[231] = 384;
		TIMES_ROMAN_WIDTHS.charTable[232] = 384;
		TIMES_ROMAN_WIDTHS.charTable[233] = 384;
		TIMES_ROMAN_WIDTHS.charTable[234] = 384;
		TIMES_ROMAN_WIDTHS.charTable[235] = 384;
		TIMES_ROMAN_WIDTHS.charTable[236] = 494;
		TIMES_ROMAN_WIDTHS.charTable[237] = 494;
		TIMES_ROMAN_WIDTHS.charTable[238] = 494;
		TIMES_ROMAN_WIDTHS.charTable[239] = 494;
		TIMES_ROMAN_WIDTHS.charTable[241] = 329;
		TIMES_ROMAN_WIDTHS.charTable[242] = 274;
		TIMES_ROMAN_WIDTHS.charTable[243] = 686;
		TIMES_ROMAN_WIDTHS.charTable[244] = 686;
		TIMES_ROMAN_WIDTHS.charTable[245] = 686;
		TIMES_ROMAN_WIDTHS.charTable[246] = 384;
		TIMES_ROMAN_WIDTHS.charTable[247] = 384;
		TIMES_ROMAN_WIDTHS.charTable[248] = 384;
		TIMES_ROMAN_WIDTHS.charTable[249] = 384;
		TIMES_ROMAN_WIDTHS.charTable[250] = 384;
		TIMES_ROMAN_WIDTHS.charTable[251] = 384;
		TIMES_ROMAN_WIDTHS.charTable[252] = 494;
		TIMES_ROMAN_WIDTHS.charTable[253] = 494;
		TIMES_ROMAN_WIDTHS.charTable[254] = 494;

		// TIMES BOLD
		TIMES_BOLD_WIDTHS = new FontMetricTable();
		TIMES_BOLD_WIDTHS.maxWidth = 962;
		TIMES_BOLD_WIDTHS.maxHeight = 228;
		TIMES_BOLD_WIDTHS.ascent = 718;
		TIMES_BOLD_WIDTHS.descent = 207;
		// The bold table holds no widths of its own: it points at the same array as Times Roman,
		// so writing to any entry changes all four styles.
		TIMES_BOLD_WIDTHS.charTable = TIMES_ROMAN_WIDTHS.charTable;

		// TIMES ITALIC
		TIMES_ITALIC_WIDTHS = new FontMetricTable();
		TIMES_ITALIC_WIDTHS.maxWidth = 931;
		TIMES_ITALIC_WIDTHS.maxHeight = 225;
		TIMES_ITALIC_WIDTHS.ascent = 718;
		TIMES_ITALIC_WIDTHS.descent = 207;
		// The same shared array again; only the maximums, ascent and descent differ from the other
		// styles.
		TIMES_ITALIC_WIDTHS.charTable = TIMES_ROMAN_WIDTHS.charTable;

		// TIMES BOLD ITALIC
		TIMES_BOLD_ITALIC_WIDTHS = new FontMetricTable();
		TIMES_BOLD_ITALIC_WIDTHS.maxWidth = 962;
		TIMES_BOLD_ITALIC_WIDTHS.maxHeight = 228;
		TIMES_BOLD_ITALIC_WIDTHS.ascent = 718;
		TIMES_BOLD_ITALIC_WIDTHS.descent = 207;
		// The bold italic values match plain bold; the widths come from the shared Times Roman
		// array.
		TIMES_BOLD_ITALIC_WIDTHS.charTable = TIMES_ROMAN_WIDTHS.charTable;
	}
}
