package com.solvalio.pdfProcess.fonts;

/**
 * Static tables of metrics for the Helvetica family, indexed by character code 0 to 255 and filled
 * once at class load.
 */
public class StandardFontMetrics
{
	public static FontMetricTable helvetica = new FontMetricTable ();
	
	public static FontMetricTable helveticaBold;

	public static FontMetricTable helveticaOblique;
				
	public static FontMetricTable helveticaBoldOblique;
		
	static
	{
		// The regular table is filled in place through this alias, so the field already holds the
		// finished table when the other styles copy from it.
		FontMetricTable ft = helvetica;
		ft.ascent = 820;
		ft.descent = 143;
		
		ft.capHeight = 820;

		ft.xHeight = 143;
		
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
		helveticaBold.ascent = 962;
		helveticaBold.descent = 228;
		
		helveticaBold.capHeight = 718;
	
		helveticaBold.xHeight = 207;
		
		// Shares one array with the regular table rather than a copy, so writing an entry through
		// any of the four tables changes all of them.
		helveticaBold.widths = helvetica.widths;
		
		helveticaOblique = new FontMetricTable();
		helveticaOblique.ascent = 931;
		helveticaOblique.descent = 225;
		
		helveticaOblique.capHeight = 718;
	
		helveticaOblique.xHeight = 207;
		
		helveticaOblique.widths = helvetica.widths;

		helveticaBoldOblique = new FontMetricTable();
		helveticaBoldOblique.ascent = 962;
		helveticaBoldOblique.descent = 228;
		
		helveticaBoldOblique.capHeight = 718;
	
		helveticaBoldOblique.xHeight = 207;
		
		helveticaBoldOblique.widths = helvetica.widths;
	}
}
