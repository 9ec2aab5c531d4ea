/*
 * Sets up four Times metric tables when the class loads, each a FontMetricTable with bounding-box
 * top and bottom, ascent, descent and a width array of 256 slots. Only the Roman table fills its
 * widths; Bold, Italic and Bold Italic point at that same array and differ only in their four
 * vertical figures. The fields are public, static and not final, so any code can read or replace
 * them, and a write into the shared width array shows in all four tables.
 */
package com.solvalio.pdfProcess.fonts;

public class FontWidths {
	/**
	 * All four are assigned in the static block before any code can read them, since Java runs it
	 * on first use of the class; being non-final, a later reassignment replaces the table for
	 * every reader from then on.
	 */
	public static FontMetricTable TIMES_ROMAN_WIDTHS;
	public static FontMetricTable TIMES_BOLD_WIDTHS;
	public static FontMetricTable TIMES_ITALIC_WIDTHS;
	public static FontMetricTable TIMES_BOLD_ITALIC_WIDTHS;
	
	/**
	 * Has nothing to set: the tables belong to the class and are ready once it loads, whether or
	 * not an instance is ever made.
	 */
	public FontWidths() {
	}

	static {
		// The Roman table is built first because the other three copy its widths reference; moving
		// their blocks ahead of this one would dereference a null field and throw
		// NullPointerException.
		TIMES_ROMAN_WIDTHS = new FontMetricTable();
		TIMES_ROMAN_WIDTHS.fontBBoxTop = 1010;
		TIMES_ROMAN_WIDTHS.fontBBoxBottom = 293;
		// Unlike the other three tables, Roman's ascent and descent equal its box top and bottom
		// (1010 and 293); all four store the downward figures as positive numbers.
		TIMES_ROMAN_WIDTHS.ascent = 1010;
		TIMES_ROMAN_WIDTHS.descent = 293;
		// A fresh int array is all zeros, so every index not assigned below (0 to 31, 127 to 159,
		// 240 and 255) reads as width 0 rather than failing; an index outside 0 to 255 throws
		// ArrayIndexOutOfBoundsException.
		TIMES_ROMAN_WIDTHS.widths = new int[256];
		// Indices 32 through 126 are set in unbroken ascending order, one assignment each.
		TIMES_ROMAN_WIDTHS.widths[32] = 250;
		TIMES_ROMAN_WIDTHS.widths[33] = 333;
		TIMES_ROMAN_WIDTHS.widths[34] = 713;
		TIMES_ROMAN_WIDTHS.widths[35] = 500;
		TIMES_ROMAN_WIDTHS.widths[36] = 549;
		TIMES_ROMAN_WIDTHS.widths[37] = 833;
		TIMES_ROMAN_WIDTHS.widths[38] = 778;
		TIMES_ROMAN_WIDTHS.widths[39] = 439;
		TIMES_ROMAN_WIDTHS.widths[40] = 333;
		TIMES_ROMAN_WIDTHS.widths[41] = 333;
		TIMES_ROMAN_WIDTHS.widths[42] = 500;
		TIMES_ROMAN_WIDTHS.widths[43] = 549;
		TIMES_ROMAN_WIDTHS.widths[44] = 250;
		TIMES_ROMAN_WIDTHS.widths[45] = 549;
		TIMES_ROMAN_WIDTHS.widths[46] = 250;
		TIMES_ROMAN_WIDTHS.widths[47] = 278;
		TIMES_ROMAN_WIDTHS.widths[48] = 500;
		TIMES_ROMAN_WIDTHS.widths[49] = 500;
		TIMES_ROMAN_WIDTHS.widths[50] = 500;
		TIMES_ROMAN_WIDTHS.widths[51] = 500;
		TIMES_ROMAN_WIDTHS.widths[52] = 500;
		TIMES_ROMAN_WIDTHS.widths[53] = 500;
		TIMES_ROMAN_WIDTHS.widths[54] = 500;
		TIMES_ROMAN_WIDTHS.widths[55] = 500;
		TIMES_ROMAN_WIDTHS.widths[56] = 500;
		TIMES_ROMAN_WIDTHS.widths[57] = 500;
		TIMES_ROMAN_WIDTHS.widths[58] = 278;
		TIMES_ROMAN_WIDTHS.widths[59] = 278;
		TIMES_ROMAN_WIDTHS.widths[60] = 549;
		TIMES_ROMAN_WIDTHS.widths[61] = 549;
		TIMES_ROMAN_WIDTHS.widths[62] = 549;
		TIMES_ROMAN_WIDTHS.widths[63] = 444;
		TIMES_ROMAN_WIDTHS.widths[64] = 549;
		TIMES_ROMAN_WIDTHS.widths[65] = 722;
		TIMES_ROMAN_WIDTHS.widths[66] = 667;
		TIMES_ROMAN_WIDTHS.widths[67] = 722;
		TIMES_ROMAN_WIDTHS.widths[68] = 612;
		TIMES_ROMAN_WIDTHS.widths[69] = 611;
		TIMES_ROMAN_WIDTHS.widths[70] = 763;
		TIMES_ROMAN_WIDTHS.widths[71] = 603;
		TIMES_ROMAN_WIDTHS.widths[72] = 722;
		TIMES_ROMAN_WIDTHS.widths[73] = 333;
		TIMES_ROMAN_WIDTHS.widths[74] = 631;
		TIMES_ROMAN_WIDTHS.widths[75] = 722;
		TIMES_ROMAN_WIDTHS.widths[76] = 686;
		TIMES_ROMAN_WIDTHS.widths[77] = 889;
		TIMES_ROMAN_WIDTHS.widths[78] = 722;
		TIMES_ROMAN_WIDTHS.widths[79] = 722;
		TIMES_ROMAN_WIDTHS.widths[80] = 768;
		TIMES_ROMAN_WIDTHS.widths[81] = 741;
		TIMES_ROMAN_WIDTHS.widths[82] = 556;
		TIMES_ROMAN_WIDTHS.widths[83] = 592;
		TIMES_ROMAN_WIDTHS.widths[84] = 611;
		TIMES_ROMAN_WIDTHS.widths[85] = 690;
		TIMES_ROMAN_WIDTHS.widths[86] = 439;
		TIMES_ROMAN_WIDTHS.widths[87] = 768;
		TIMES_ROMAN_WIDTHS.widths[88] = 645;
		TIMES_ROMAN_WIDTHS.widths[89] = 795;
		TIMES_ROMAN_WIDTHS.widths[90] = 611;
		TIMES_ROMAN_WIDTHS.widths[91] = 333;
		TIMES_ROMAN_WIDTHS.widths[92] = 863;
		TIMES_ROMAN_WIDTHS.widths[93] = 333;
		TIMES_ROMAN_WIDTHS.widths[94] = 658;
		TIMES_ROMAN_WIDTHS.widths[95] = 500;
		TIMES_ROMAN_WIDTHS.widths[96] = 500;
		TIMES_ROMAN_WIDTHS.widths[97] = 631;
		TIMES_ROMAN_WIDTHS.widths[98] = 549;
		TIMES_ROMAN_WIDTHS.widths[99] = 549;
		TIMES_ROMAN_WIDTHS.widths[100] = 494;
		TIMES_ROMAN_WIDTHS.widths[101] = 439;
		TIMES_ROMAN_WIDTHS.widths[102] = 521;
		TIMES_ROMAN_WIDTHS.widths[103] = 411;
		TIMES_ROMAN_WIDTHS.widths[104] = 603;
		TIMES_ROMAN_WIDTHS.widths[105] = 329;
		TIMES_ROMAN_WIDTHS.widths[106] = 603;
		TIMES_ROMAN_WIDTHS.widths[107] = 549;
		TIMES_ROMAN_WIDTHS.widths[108] = 549;
		TIMES_ROMAN_WIDTHS.widths[109] = 576;
		TIMES_ROMAN_WIDTHS.widths[110] = 521;
		TIMES_ROMAN_WIDTHS.widths[111] = 549;
		TIMES_ROMAN_WIDTHS.widths[112] = 549;
		TIMES_ROMAN_WIDTHS.widths[113] = 521;
		TIMES_ROMAN_WIDTHS.widths[114] = 549;
		TIMES_ROMAN_WIDTHS.widths[115] = 603;
		TIMES_ROMAN_WIDTHS.widths[116] = 439;
		TIMES_ROMAN_WIDTHS.widths[117] = 576;
		TIMES_ROMAN_WIDTHS.widths[118] = 713;
		TIMES_ROMAN_WIDTHS.widths[119] = 686;
		TIMES_ROMAN_WIDTHS.widths[120] = 493;
		TIMES_ROMAN_WIDTHS.widths[121] = 686;
		TIMES_ROMAN_WIDTHS.widths[122] = 494;
		TIMES_ROMAN_WIDTHS.widths[123] = 480;
		TIMES_ROMAN_WIDTHS.widths[124] = 200;
		TIMES_ROMAN_WIDTHS.widths[125] = 480;
		TIMES_ROMAN_WIDTHS.widths[126] = 549;
		// After the unset 127 to 159 stretch the run resumes at 160 and continues without a gap to
		// 239.
		TIMES_ROMAN_WIDTHS.widths[160] = 750;
		TIMES_ROMAN_WIDTHS.widths[161] = 620;
		TIMES_ROMAN_WIDTHS.widths[162] = 247;
		TIMES_ROMAN_WIDTHS.widths[163] = 549;
		TIMES_ROMAN_WIDTHS.widths[164] = 167;
		TIMES_ROMAN_WIDTHS.widths[165] = 713;
		TIMES_ROMAN_WIDTHS.widths[166] = 500;
		TIMES_ROMAN_WIDTHS.widths[167] = 753;
		TIMES_ROMAN_WIDTHS.widths[168] = 753;
		TIMES_ROMAN_WIDTHS.widths[169] = 753;
		TIMES_ROMAN_WIDTHS.widths[170] = 753;
		// Entries are not capped at 1000: index 171 here and 219 below hold 1042, the largest
		// value in the table.
		TIMES_ROMAN_WIDTHS.widths[171] = 1042;
		TIMES_ROMAN_WIDTHS.widths[172] = 987;
		TIMES_ROMAN_WIDTHS.widths[173] = 603;
		TIMES_ROMAN_WIDTHS.widths[174] = 987;
		TIMES_ROMAN_WIDTHS.widths[175] = 603;
		TIMES_ROMAN_WIDTHS.widths[176] = 400;
		TIMES_ROMAN_WIDTHS.widths[177] = 549;
		TIMES_ROMAN_WIDTHS.widths[178] = 411;
		TIMES_ROMAN_WIDTHS.widths[179] = 549;
		TIMES_ROMAN_WIDTHS.widths[180] = 549;
		TIMES_ROMAN_WIDTHS.widths[181] = 713;
		TIMES_ROMAN_WIDTHS.widths[182] = 494;
		TIMES_ROMAN_WIDTHS.widths[183] = 460;
		TIMES_ROMAN_WIDTHS.widths[184] = 549;
		TIMES_ROMAN_WIDTHS.widths[185] = 549;
		TIMES_ROMAN_WIDTHS.widths[186] = 549;
		TIMES_ROMAN_WIDTHS.widths[187] = 549;
		TIMES_ROMAN_WIDTHS.widths[188] = 1000;
		TIMES_ROMAN_WIDTHS.widths[189] = 603;
		TIMES_ROMAN_WIDTHS.widths[190] = 1000;
		TIMES_ROMAN_WIDTHS.widths[191] = 658;
		TIMES_ROMAN_WIDTHS.widths[192] = 823;
		TIMES_ROMAN_WIDTHS.widths[193] = 686;
		TIMES_ROMAN_WIDTHS.widths[194] = 795;
		TIMES_ROMAN_WIDTHS.widths[195] = 987;
		TIMES_ROMAN_WIDTHS.widths[196] = 768;
		TIMES_ROMAN_WIDTHS.widths[197] = 768;
		TIMES_ROMAN_WIDTHS.widths[198] = 823;
		TIMES_ROMAN_WIDTHS.widths[199] = 768;
		TIMES_ROMAN_WIDTHS.widths[200] = 768;
		TIMES_ROMAN_WIDTHS.widths[201] = 713;
		TIMES_ROMAN_WIDTHS.widths[202] = 713;
		TIMES_ROMAN_WIDTHS.widths[203] = 713;
		TIMES_ROMAN_WIDTHS.widths[204] = 713;
		TIMES_ROMAN_WIDTHS.widths[205] = 713;
		TIMES_ROMAN_WIDTHS.widths[206] = 713;
		TIMES_ROMAN_WIDTHS.widths[207] = 713;
		TIMES_ROMAN_WIDTHS.widths[208] = 768;
		TIMES_ROMAN_WIDTHS.widths[209] = 713;
		TIMES_ROMAN_WIDTHS.widths[210] = 790;
		TIMES_ROMAN_WIDTHS.widths[211] = 790;
		TIMES_ROMAN_WIDTHS.widths[212] = 890;
		TIMES_ROMAN_WIDTHS.widths[213] = 823;
		TIMES_ROMAN_WIDTHS.widths[214] = 549;
		TIMES_ROMAN_WIDTHS.widths[215] = 250;
		TIMES_ROMAN_WIDTHS.widths[216] = 713;
		TIMES_ROMAN_WIDTHS.widths[217] = 603;
		TIMES_ROMAN_WIDTHS.widths[218] = 603;
		TIMES_ROMAN_WIDTHS.widths[219] = 1042;
		TIMES_ROMAN_WIDTHS.widths[220] = 987;
		TIMES_ROMAN_WIDTHS.widths[221] = 603;
		TIMES_ROMAN_WIDTHS.widths[222] = 987;
		TIMES_ROMAN_WIDTHS.widths[223] = 603;
		TIMES_ROMAN_WIDTHS.widths[224] = 494;
		TIMES_ROMAN_WIDTHS.widths[225] = 329;
		TIMES_ROMAN_WIDTHS.widths[226] = 790;
		TIMES_ROMAN_WIDTHS.widths[227] = 790;
		TIMES_ROMAN_WIDTHS.widths[228] = 786;
		TIMES_ROMAN_WIDTHS.widths[229] = 713;
		TIMES_ROMAN_WIDTHS.widths[230] = 384;
		TIMES_ROMAN_WIDTHS.widths[231] = 384;
		TIMES_ROMAN_WIDTHS.widths[232] = 384;
		TIMES_ROMAN_WIDTHS.widths[233] = 384;
		TIMES_ROMAN_WIDTHS.widths[234] = 384;
		TIMES_ROMAN_WIDTHS.widths[235] = 384;
		TIMES_ROMAN_WIDTHS.widths[236] = 494;
		TIMES_ROMAN_WIDTHS.widths[237] = 494;
		TIMES_ROMAN_WIDTHS.widths[238] = 494;
		TIMES_ROMAN_WIDTHS.widths[239] = 494;
		// Index 240 is skipped, so it stays 0; the run then covers 241 to 254, and 255 is never
		// set either.
		TIMES_ROMAN_WIDTHS.widths[241] = 329;
		TIMES_ROMAN_WIDTHS.widths[242] = 274;
		TIMES_ROMAN_WIDTHS.widths[243] = 686;
		TIMES_ROMAN_WIDTHS.widths[244] = 686;
		TIMES_ROMAN_WIDTHS.widths[245] = 686;
		TIMES_ROMAN_WIDTHS.widths[246] = 384;
		TIMES_ROMAN_WIDTHS.widths[247] = 384;
		TIMES_ROMAN_WIDTHS.widths[248] = 384;
		TIMES_ROMAN_WIDTHS.widths[249] = 384;
		TIMES_ROMAN_WIDTHS.widths[250] = 384;
		TIMES_ROMAN_WIDTHS.widths[251] = 384;
		TIMES_ROMAN_WIDTHS.widths[252] = 494;
		TIMES_ROMAN_WIDTHS.widths[253] = 494;
		TIMES_ROMAN_WIDTHS.widths[254] = 494;

		// TIMES BOLD
		TIMES_BOLD_WIDTHS = new FontMetricTable();
		// Bold reads the Roman widths, so a string measures the same width in both; only the box,
		// ascent and descent differ, with ascent 718 and descent 207 lying inside the 962 and 228
		// box.
		TIMES_BOLD_WIDTHS.fontBBoxTop = 962;
		TIMES_BOLD_WIDTHS.fontBBoxBottom = 228;
		TIMES_BOLD_WIDTHS.ascent = 718;
		TIMES_BOLD_WIDTHS.descent = 207;
		// Shares the reference, not a copy: a write through TIMES_BOLD_WIDTHS.widths changes the
		// Roman, Italic and Bold Italic tables at once.
		TIMES_BOLD_WIDTHS.widths = TIMES_ROMAN_WIDTHS.widths;

		// TIMES ITALIC
		TIMES_ITALIC_WIDTHS = new FontMetricTable();
		// Italic has a smaller box than Bold, 931 and 225, but the same ascent 718 and descent
		// 207.
		TIMES_ITALIC_WIDTHS.fontBBoxTop = 931;
		TIMES_ITALIC_WIDTHS.fontBBoxBottom = 225;
		TIMES_ITALIC_WIDTHS.ascent = 718;
		TIMES_ITALIC_WIDTHS.descent = 207;
		TIMES_ITALIC_WIDTHS.widths = TIMES_ROMAN_WIDTHS.widths;

		// TIMES BOLD ITALIC
		TIMES_BOLD_ITALIC_WIDTHS = new FontMetricTable();
		// Bold Italic repeats Bold's four vertical values exactly, so the two tables hold equal
		// contents as separate objects.
		TIMES_BOLD_ITALIC_WIDTHS.fontBBoxTop = 962;
		TIMES_BOLD_ITALIC_WIDTHS.fontBBoxBottom = 228;
		TIMES_BOLD_ITALIC_WIDTHS.ascent = 718;
		TIMES_BOLD_ITALIC_WIDTHS.descent = 207;
		// Needs the Roman array already built above; the same shared reference means all four
		// tables report identical widths.
		TIMES_BOLD_ITALIC_WIDTHS.widths = TIMES_ROMAN_WIDTHS.widths;
	}
}
