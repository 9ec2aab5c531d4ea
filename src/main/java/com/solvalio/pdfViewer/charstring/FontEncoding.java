/*
 * Keeps a registry of shared 256-entry code tables, built once in the static block from string
 * tables, plus a glyph-name-to-Unicode map parsed from a packed name list. getEncoding hands out
 * the shared registry instances, so callers that change codes with setCode must clone first; clone
 * gives the copy its own code array. mapCode turns a byte code into its character, and encode goes
 * the other way by searching the table. codeForName resolves glyph names through the parsed list
 * first, then the uniXXXX and uXXXX forms, then a private code that stays fixed for that name
 * while the class is loaded.
 */
package com.solvalio.pdfViewer.charstring;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A font encoding: it maps each single-byte character code to the character that stands for the
 * code's glyph. Glyph names map to characters by their Unicode values after the Adobe Glyph List; a name without one (a suffixed name such as "a.sc", a ligature such as "f_i", or a
 * name of the font's own) gets a code of its own from the private use area, so that each glyph
 * name keeps a character of its own in every font.
 */
public class FontEncoding implements Cloneable {
	/**
	 * Glyph name to Unicode value (Integer).
	 */
	public static Hashtable glyphCodes = new Hashtable();
	/**
	 * Names without a Unicode value to the private code they were given.
	 */
	private static Hashtable privateCodes = new Hashtable();
	/**
	 * The next private-use value to hand out. codeForName increments it once for each new unknown
	 * name, so the values follow the order in which names are first seen across all fonts: the
	 * first unknown name gets 0xE000, the second 0xE001.
	 */
	private static int nextPrivateCode = 0xE000;
	/**
	 * Maps each name to its shared instance and is filled only in the static block. That block
	 * must stay after this declaration, because static initializers run in textual order and the
	 * block would otherwise find null.
	 */
	private static Hashtable encodings = new Hashtable();

	/**
	 * Set by the constructors and by setName. The getEncoding keys do not depend on it, so
	 * renaming a clone does not register it under the new name.
	 */
	private String name;
	/**
	 * The index is the byte code and the value is the character it selects. Java zero-fills the
	 * array, so an encoding from the public constructor maps every code to 0 (no glyph) until
	 * setCode or a table fills it.
	 */
	private char[] codes = new char[256];

	// Codes 0 to 255 of each encoding as the Unicode value of the glyph (0: no glyph), from the
	// glyph names of the PDF specification, Appendix D.
	private static final String STANDARD =
		"\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" +
		" !\"#$%&\u2019()*+,-./0123456789:;<=>?" +
		"@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_" +
		"\u2018abcdefghijklmnopqrstuvwxyz{|}~\0" +
		"\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" +
		"\0\u00a1\u00a2\u00a3\u2044\u00a5\u0192\u00a7\u00a4'\u201c\u00ab\u2039\u203a\ufb01\ufb02\0\u2013\u2020\u2021\u00b7\0\u00b6\u2022\u201a\u201e\u201d\u00bb\u2026\u2030\0\u00bf" +
		"\0`\u00b4\u02c6\u02dc\u00af\u02d8\u02d9\u00a8\0\u02da\u00b8\0\u02dd\u02db\u02c7\u2014\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" +
		"\0\u00c6\0\u00aa\0\0\0\0\u0141\u00d8\u0152\u00ba\0\0\0\0\0\u00e6\0\0\0\u0131\0\0\u0142\u00f8\u0153\u00df\0\0\0\0";
	/**
	 * Laid out like STANDARD, where the position in the string is the code, so this table must be
	 * at least 256 chars long for getChars in the table constructor.
	 */
	private static final String WIN_ANSI =
		"\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" +
		" !\"#$%&'()*+,-./0123456789:;<=>?" +
		"@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_" +
		"`abcdefghijklmnopqrstuvwxyz{|}~\u2022" +
		"\u20ac\u2022\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u2039\u0152\u2022\u017d\u2022\u2022\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u203a\u0153\u2022\u017e\u0178" +
		" \u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a8\u00a9\u00aa\u00ab\u00ac-\u00ae\u00af\u00b0\u00b1\u00b2\u00b3\u00b4\u00b5\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf" +
		"\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df" +
		"\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f7\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff";
	/**
	 * Same layout as the tables above: 256 entries indexed by code, with 0 for a code that selects
	 * no glyph.
	 */
	private static final String MAC_ROMAN =
		"\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" +
		" !\"#$%&'()*+,-./0123456789:;<=>?" +
		"@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_" +
		"`abcdefghijklmnopqrstuvwxyz{|}~\0" +
		"\u00c4\u00c5\u00c7\u00c9\u00d1\u00d6\u00dc\u00e1\u00e0\u00e2\u00e4\u00e3\u00e5\u00e7\u00e9\u00e8\u00ea\u00eb\u00ed\u00ec\u00ee\u00ef\u00f1\u00f3\u00f2\u00f4\u00f6\u00f5\u00fa\u00f9\u00fb\u00fc" +
		"\u2020\u00b0\u00a2\u00a3\u00a7\u2022\u00b6\u00df\u00ae\u00a9\u2122\u00b4\u00a8\0\u00c6\u00d8\0\u00b1\0\0\u00a5\u00b5\0\0\0\0\0\u00aa\u00ba\0\u00e6\u00f8" +
		"\u00bf\u00a1\u00ac\0\u0192\0\0\u00ab\u00bb\u2026 \u00c0\u00c3\u00d5\u0152\u0153\u2013\u2014\u201c\u201d\u2018\u2019\u00f7\0\u00ff\u0178\u2044\u00a4\u2039\u203a\ufb01\ufb02" +
		"\u2021\u00b7\u201a\u201e\u2030\u00c2\u00ca\u00c1\u00cb\u00c8\u00cd\u00ce\u00cf\u00cc\u00d3\u00d4\0\u00d2\u00da\u00db\u00d9\u0131\u02c6\u02dc\u00af\u02d8\u02d9\u02da\u00b8\u02dd\u02db\u02c7";
	private static final String SYMBOL =
		"\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" +
		" !\u2200#\u2203%&\u220b()\u2217+,\u2212./0123456789:;<=>?" +
		"\u2245\u0391\u0392\u03a7\u2206\u0395\u03a6\u0393\u0397\u0399\u03d1\u039a\u039b\u039c\u039d\u039f\u03a0\u0398\u03a1\u03a3\u03a4\u03a5\u03c2\u2126\u039e\u03a8\u0396[\u2234]\u22a5_" +
		"\uf8e5\u03b1\u03b2\u03c7\u03b4\u03b5\u03c6\u03b3\u03b7\u03b9\u03d5\u03ba\u03bb\u00b5\u03bd\u03bf\u03c0\u03b8\u03c1\u03c3\u03c4\u03c5\u03d6\u03c9\u03be\u03c8\u03b6{|}\u223c\0" +
		"\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" +
		"\u20ac\u03d2\u2032\u2264\u2044\u221e\u0192\u2663\u2666\u2665\u2660\u2194\u2190\u2191\u2192\u2193\u00b0\u00b1\u2033\u2265\u00d7\u221d\u2202\u2022\u00f7\u2260\u2261\u2248\u2026\uf8e6\uf8e7\u21b5" +
		"\u2135\u2111\u211c\u2118\u2297\u2295\u2205\u2229\u222a\u2283\u2287\u2284\u2282\u2286\u2208\u2209\u2220\u2207\uf6da\uf6d9\uf6db\u220f\u221a\u22c5\u00ac\u2227\u2228\u21d4\u21d0\u21d1\u21d2\u21d3" +
		"\u25ca\u2329\uf8e8\uf8e9\uf8ea\u2211\uf8eb\uf8ec\uf8ed\uf8ee\uf8ef\uf8f0\uf8f1\uf8f2\uf8f3\uf8f4\0\u232a\u222b\u2320\uf8f5\u2321\uf8f6\uf8f7\uf8f8\uf8f9\uf8fa\uf8fb\uf8fc\uf8fd\uf8fe\0";
	private static final String ZAPF_DINGBATS =
		"\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" +
		" \u2701\u2702\u2703\u2704\u260e\u2706\u2707\u2708\u2709\u261b\u261e\u270c\u270d\u270e\u270f\u2710\u2711\u2712\u2713\u2714\u2715\u2716\u2717\u2718\u2719\u271a\u271b\u271c\u271d\u271e\u271f" +
		"\u2720\u2721\u2722\u2723\u2724\u2725\u2726\u2727\u2605\u2729\u272a\u272b\u272c\u272d\u272e\u272f\u2730\u2731\u2732\u2733\u2734\u2735\u2736\u2737\u2738\u2739\u273a\u273b\u273c\u273d\u273e\u273f" +
		"\u2740\u2741\u2742\u2743\u2744\u2745\u2746\u2747\u2748\u2749\u274a\u274b\u25cf\u274d\u25a0\u274f\u2750\u2751\u2752\u25b2\u25bc\u25c6\u2756\u25d7\u2758\u2759\u275a\u275b\u275c\u275d\u275e\0" +
		"\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0" +
		"\0\u2761\u2762\u2763\u2764\u2765\u2766\u2767\u2663\u2666\u2665\u2660\u2460\u2461\u2462\u2463\u2464\u2465\u2466\u2467\u2468\u2469\u2776\u2777\u2778\u2779\u277a\u277b\u277c\u277d\u277e\u277f" +
		"\u2780\u2781\u2782\u2783\u2784\u2785\u2786\u2787\u2788\u2789\u278a\u278b\u278c\u278d\u278e\u278f\u2790\u2791\u2792\u2793\u2794\u2192\u2194\u2195\u2798\u2799\u279a\u279b\u279c\u279d\u279e\u279f" +
		"\u27a0\u27a1\u27a2\u27a3\u27a4\u27a5\u27a6\u27a7\u27a8\u27a9\u27aa\u27ab\u27ac\u27ad\u27ae\u27af\0\u27b1\u27b2\u27b3\u27b4\u27b5\u27b6\u27b7\u27b8\u27b9\u27ba\u27bb\u27bc\u27bd\u27be\0";
	// Glyph names and their Unicode values (hex), after the Adobe Glyph List.
	private static final String GLYPH_NAMES =
		"space:20 exclam quotedbl numbersign dollar percent ampersand quotesingle parenleft parenright " +
		"asterisk plus comma hyphen period slash zero one two three four five six seven eight nine colon " +
		"semicolon less equal greater question at A B C D E F G H I J K L M N O P Q R S T U V W X Y Z " +
		"bracketleft backslash bracketright asciicircum underscore grave a b c d e f g h i j k l m n o p q r " +
		"s t u v w x y z braceleft bar braceright asciitilde exclamdown:a1 cent sterling currency yen " +
		"brokenbar section dieresis copyright ordfeminine guillemotleft logicalnot registered:ae macron " +
		"degree plusminus twosuperior threesuperior acute mu paragraph periodcentered cedilla onesuperior " +
		"ordmasculine guillemotright onequarter onehalf threequarters questiondown Agrave Aacute Acircumflex " +
		"Atilde Adieresis Aring AE Ccedilla Egrave Eacute Ecircumflex Edieresis Igrave Iacute Icircumflex " +
		"Idieresis Eth Ntilde Ograve Oacute Ocircumflex Otilde Odieresis multiply Oslash Ugrave Uacute " +
		"Ucircumflex Udieresis Yacute Thorn germandbls agrave aacute acircumflex atilde adieresis aring ae " +
		"ccedilla egrave eacute ecircumflex edieresis igrave iacute icircumflex idieresis eth ntilde ograve " +
		"oacute ocircumflex otilde odieresis divide oslash ugrave uacute ucircumflex udieresis yacute thorn " +
		"ydieresis Amacron amacron Abreve abreve Aogonek aogonek Cacute cacute Ccircumflex ccircumflex " +
		"Cdotaccent cdotaccent Ccaron ccaron Dcaron dcaron Dcroat dcroat Emacron emacron Ebreve ebreve " +
		"Edotaccent edotaccent Eogonek eogonek Ecaron ecaron Gcircumflex gcircumflex Gbreve gbreve " +
		"Gdotaccent gdotaccent Hcircumflex:124 hcircumflex Hbar hbar Itilde itilde Imacron imacron Ibreve " +
		"ibreve Iogonek iogonek Idotaccent dotlessi IJ ij Jcircumflex jcircumflex kgreenlandic:138 Lacute " +
		"lacute Lcaron:13d lcaron Ldot ldot Lslash lslash Nacute nacute Ncaron:147 ncaron napostrophe Eng " +
		"eng Omacron omacron Obreve obreve Ohungarumlaut ohungarumlaut OE oe Racute racute Rcaron:158 rcaron " +
		"Sacute sacute Scircumflex scircumflex Scedilla scedilla Scaron scaron Tcaron:164 tcaron Tbar tbar " +
		"Utilde utilde Umacron umacron Ubreve ubreve Uring uring Uhungarumlaut uhungarumlaut Uogonek uogonek " +
		"Wcircumflex wcircumflex Ycircumflex ycircumflex Ydieresis Zacute zacute Zdotaccent zdotaccent " +
		"Zcaron zcaron longs florin:192 Ohorn:1a0 ohorn Uhorn:1af uhorn Gcaron:1e6 gcaron Aringacute:1fa " +
		"aringacute AEacute aeacute Oslashacute oslashacute circumflex:2c6 caron breve:2d8 dotaccent ring " +
		"ogonek tilde hungarumlaut gravecomb:300 acutecomb tildecomb:303 hookabovecomb:309 dotbelowcomb:323 " +
		"tonos:384 dieresistonos Alphatonos anoteleia Epsilontonos Etatonos Iotatonos Omicrontonos:38c " +
		"Upsilontonos:38e Omegatonos iotadieresistonos Alpha Beta Gamma Epsilon:395 Zeta Eta Theta Iota " +
		"Kappa Lambda Mu Nu Xi Omicron Pi Rho Sigma:3a3 Tau Upsilon Phi Chi Psi Iotadieresis:3aa " +
		"Upsilondieresis alphatonos epsilontonos etatonos iotatonos upsilondieresistonos alpha beta gamma " +
		"delta epsilon zeta eta theta iota kappa lambda nu:3bd xi omicron pi rho sigma1 sigma tau upsilon " +
		"phi chi psi omega iotadieresis upsilondieresis omicrontonos upsilontonos omegatonos theta1:3d1 " +
		"Upsilon1 phi1:3d5 omega1 afii10023:401 afii10051 afii10052 afii10053 afii10054 afii10055 afii10056 " +
		"afii10057 afii10058 afii10059 afii10060 afii10061 afii10062:40e afii10145 afii10017 afii10018 " +
		"afii10019 afii10020 afii10021 afii10022 afii10024 afii10025 afii10026 afii10027 afii10028 afii10029 " +
		"afii10030 afii10031 afii10032 afii10033 afii10034 afii10035 afii10036 afii10037 afii10038 afii10039 " +
		"afii10040 afii10041 afii10042 afii10043 afii10044 afii10045 afii10046 afii10047 afii10048 afii10049 " +
		"afii10065 afii10066 afii10067 afii10068 afii10069 afii10070 afii10072 afii10073 afii10074 afii10075 " +
		"afii10076 afii10077 afii10078 afii10079 afii10080 afii10081 afii10082 afii10083 afii10084 afii10085 " +
		"afii10086 afii10087 afii10088 afii10089 afii10090 afii10091 afii10092 afii10093 afii10094 afii10095 " +
		"afii10096 afii10097 afii10071:451 afii10099 afii10100 afii10101 afii10102 afii10103 afii10104 " +
		"afii10105 afii10106 afii10107 afii10108 afii10109 afii10110:45e afii10193 afii10146:462 afii10194 " +
		"afii10147:472 afii10195 afii10148 afii10196 afii10050:490 afii10098 afii10846:4d9 Wgrave:1e80 " +
		"wgrave Wacute wacute Wdieresis wdieresis Ygrave:1ef2 ygrave figuredash:2012 endash emdash " +
		"underscoredbl:2017 quoteleft quoteright quotesinglbase quotereversed quotedblleft quotedblright " +
		"quotedblbase dagger:2020 daggerdbl bullet onedotenleader:2024 twodotenleader ellipsis " +
		"perthousand:2030 minute:2032 second guilsinglleft:2039 guilsinglright exclamdbl:203c fraction:2044 " +
		"colonmonetary:20a1 franc:20a3 lira peseta:20a7 dong:20ab Euro Ifraktur:2111 weierstrass:2118 " +
		"Rfraktur:211c prescription:211e trademark:2122 Omega:2126 estimated:212e aleph:2135 onethird:2153 " +
		"twothirds oneeighth:215b threeeighths fiveeighths seveneighths arrowleft:2190 arrowup a161 " +
		"arrowright:2192 arrowdown a163 arrowboth:2194 a164 arrowupdn:2195 arrowupdnbse:21a8 " +
		"carriagereturn:21b5 arrowdblleft:21d0 arrowdblup arrowdblright arrowdbldown arrowdblboth " +
		"universal:2200 partialdiff:2202 existential emptyset:2205 Delta gradient element notelement " +
		"suchthat:220b product:220f summation:2211 minus asteriskmath:2217 radical:221a proportional:221d " +
		"infinity orthogonal angle logicaland:2227 logicalor intersection union integral therefore:2234 " +
		"similar:223c congruent:2245 approxequal:2248 notequal:2260 equivalence lessequal:2264 greaterequal " +
		"propersubset:2282 propersuperset notsubset reflexsubset:2286 reflexsuperset circleplus:2295 " +
		"circlemultiply:2297 perpendicular:22a5 dotmath:22c5 house:2302 revlogicalnot:2310 integraltp:2320 " +
		"integralbt angleleft:2329 angleright a120:2460 a121 a122 a123 a124 a125 a126 a127 a128 a129 " +
		"SF100000:2500 SF110000:2502 SF010000:250c SF030000:2510 SF020000:2514 SF040000:2518 SF080000:251c " +
		"SF090000:2524 SF060000:252c SF070000:2534 SF050000:253c SF430000:2550 SF240000 SF510000 SF520000 " +
		"SF390000 SF220000 SF210000 SF250000 SF500000 SF490000 SF380000 SF280000 SF270000 SF260000 SF360000 " +
		"SF370000 SF420000 SF190000 SF200000 SF230000 SF470000 SF480000 SF410000 SF450000 SF460000 SF400000 " +
		"SF540000 SF530000 SF440000 upblock:2580 dnblock:2584 block:2588 lfblock:258c rtblock:2590 ltshade " +
		"shade dkshade a73:25a0 filledbox:25a0 H22073 H18543:25aa H18551 filledrect a76:25b2 triagup:25b2 " +
		"triagrt:25ba a77:25bc triagdn:25bc triaglf:25c4 a78:25c6 lozenge:25ca circle H18533:25cf a71:25cf " +
		"a81:25d7 invbullet invcircle openbullet:25e6 a35:2605 a4:260e a11:261b a12:261e smileface:263a " +
		"invsmileface sun female:2640 male:2642 a109:2660 spade:2660 a112:2663 club:2663 a110:2665 " +
		"heart:2665 a111 diamond:2666 musicalnote:266a musicalnotedbl a1:2701 a2 a202 a3 a5:2706 a119 a118 " +
		"a117 a13:270c a14 a15 a16 a105 a17 a18 a19 a20 a21 a22 a23 a24 a25 a26 a27 a28 a6 a7 a8 a9 a10 a29 " +
		"a30 a31 a32 a33 a34 a36:2729 a37 a38 a39 a40 a41 a42 a43 a44 a45 a46 a47 a48 a49 a50 a51 a52 a53 " +
		"a54 a55 a56 a57 a58 a59 a60 a61 a62 a63 a64 a65 a66 a67 a68 a69 a70 a72:274d a74:274f a203 a75 a204 " +
		"a79:2756 a82:2758 a83 a84 a97 a98 a99 a100 a101:2761 a102 a103 a104 a106 a107 a108 a130:2776 a131 " +
		"a132 a133 a134 a135 a136 a137 a138 a139 a140 a141 a142 a143 a144 a145 a146 a147 a148 a149 a150 a151 " +
		"a152 a153 a154 a155 a156 a157 a158 a159 a160 a196:2798 a165 a192 a166 a167 a168 a169 a170 a171 a172 " +
		"a173 a162 a174 a175 a176 a177 a178 a179 a193 a180 a199 a181 a200 a182 a201:27b1 a183 a184 a197 a185 " +
		"a194 a198 a186 a195 a187 a188 a189 a190 a191 copyrightserif:f6d9 registerserif trademarkserif " +
		"radicalex:f8e5 arrowvertex arrowhorizex registersans copyrightsans trademarksans parenlefttp " +
		"parenleftex parenleftbt bracketlefttp bracketleftex bracketleftbt bracelefttp braceleftmid " +
		"braceleftbt braceex integralex parenrighttp parenrightex parenrightbt bracketrighttp bracketrightex " +
		"bracketrightbt bracerighttp bracerightmid bracerightbt fi:fb01 fl";

	static {
		// Tokens are split on whitespace. Each token is either name:hex, which sets the value, or
		// a bare name, which takes the previous value plus one.
		StringTokenizer st = new StringTokenizer(GLYPH_NAMES);
		// Carries across tokens, so bare names count on from the last explicit value.
		int code = 0;
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int colon = entry.indexOf(':');
			// The test is colon > 0 rather than >= 0, so a token that starts with a colon is kept
			// whole as a name and counted on.
			if (colon > 0) {
				// Hex without a prefix: "space:20" gives 0x20, and the next tokens "exclam" and
				// "quotedbl" then get 0x21 and 0x22 through the else branch.
				code = Integer.parseInt(entry.substring(colon + 1), 16);
				entry = entry.substring(0, colon);
			} else {
				code++;
			}
			// put replaces any earlier entry of the same name, and different names may share one
			// value, as "a73:25a0" and "filledbox:25a0" do, so this map cannot be inverted.
			glyphCodes.put(entry, new Integer(code));
		}
		// Each table string becomes one fixed instance; these are the instances getEncoding
		// returns and every caller shares.
		encodings.put("StandardEncoding", new FontEncoding("StandardEncoding", STANDARD));
		encodings.put("WinAnsiEncoding", new FontEncoding("WinAnsiEncoding", WIN_ANSI));
		encodings.put("MacRomanEncoding", new FontEncoding("MacRomanEncoding", MAC_ROMAN));
		encodings.put("Symbol", new FontEncoding("Symbol", SYMBOL));
		encodings.put("ZapfDingbats", new FontEncoding("ZapfDingbats", ZAPF_DINGBATS));
		// Built through the public constructor and filled here because it has no table string.
		// Code i maps to character i for all 256 codes.
		FontEncoding identity = new FontEncoding("identity");
		for (int i = 0; i < 256; i++) {
			identity.codes[i] = (char) i;
		}
		encodings.put("identity", identity);
	}

	/**
	 * An encoding with no code assigned.
	 */
	public FontEncoding(String name) {
		this.name = name;
	}

	private FontEncoding(String name, String table) {
		this(name);
		// Copies chars 0 to 255 into codes. A shorter table throws
		// StringIndexOutOfBoundsException, and a longer one is cut at 256.
		table.getChars(0, 256, codes, 0);
	}

	/**
	 * The encoding of the given name: StandardEncoding, WinAnsiEncoding, MacRomanEncoding, Symbol,
	 * ZapfDingbats or identity (each code stands for itself). Any other name gives
	 * StandardEncoding. The instances are shared: clone one before changing it.
	 */
	public static FontEncoding getEncoding(String name) {
		// Hashtable.get throws NullPointerException on a null name, so callers must pass a name.
		FontEncoding enc = (FontEncoding) encodings.get(name);
		if (enc == null) {
			// Unknown names fall back without notice: for example, "FooEncoding" returns the
			// shared StandardEncoding instance, whose getName still reports StandardEncoding.
			enc = (FontEncoding) encodings.get("StandardEncoding");
		}
		return enc;
	}

	/**
	 * The character a glyph name stands for: the Adobe Glyph List value, the value of a uniXXXX
	 * or uXXXX name, or else a private code given to this name for good.
	 */
	public static synchronized int codeForName(String glyphName) {
		// Listed names win over every other form, so a name in the list is never parsed as hex.
		Integer code = (Integer) glyphCodes.get(glyphName);
		if (code != null) {
			return code.intValue();
		}
		try {
			// Matches uni followed by exactly four hex digits, so "uni0041" gives 0x41. Non-hex
			// digits throw, which jumps to the catch and skips the next test.
			if (glyphName.length() == 7 && glyphName.startsWith("uni")) {
				return Integer.parseInt(glyphName.substring(3), 16);
			}
			// Matches u followed by four to six hex digits, so "u00E9" gives 0xE9. "u1F600" parses
			// to 0x1F600, which does not fit a char, so it falls through to a private code.
			if (glyphName.length() >= 5 && glyphName.length() <= 7 && glyphName.charAt(0) == 'u') {
				int value = Integer.parseInt(glyphName.substring(1), 16);
				if (value <= 0xFFFF) {
					return value;
				}
			}
		} catch (NumberFormatException e) {
			// not a Unicode value name
		}
		// Reached only for names that are neither listed nor a valid hex form. The first call
		// stores a new value and later calls for the same name return it; the synchronized
		// modifier keeps the map and the counter consistent across threads.
		code = (Integer) privateCodes.get(glyphName);
		if (code == null) {
			code = new Integer(nextPrivateCode++);
			privateCodes.put(glyphName, code);
		}
		return code.intValue();
	}

	public String getName() {
		return name;
	}

	/**
	 * Changes only the reported name; the code table and any registry entry stay as they were.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The character of the glyph a code selects; 0 when the code selects no glyph. Codes above
	 * 255 stand for themselves.
	 */
	public char mapCode(char code) {
		// Only codes below 256 go through the table: code 65 returns codes[65], while 0x4E00 is
		// returned unchanged.
		if (code < 256) {
			return codes[code];
		}
		return code;
	}

	public char[] mapCodes(char[] in) {
		// Returns a new array of the same length and leaves the input untouched.
		char[] out = new char[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = mapCode(in[i]);
		}
		return out;
	}

	/**
	 * The codes of this encoding for a text: each character becomes the lowest code whose glyph
	 * it stands for. A character without a code is left out, or with keepUnmapped written as its
	 * low byte.
	 */
	public byte[] encode(String text, boolean keepUnmapped) {
		// Sized to the text length, which equals the output length when every character has a
		// code.
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The search starts at 1, so a mapped character is never written as code 0. When a
			// character appears at several codes, the lowest one wins.
			int code = 1;
			// A linear scan of the table for each character, so encoding costs up to 255
			// comparisons per character.
			while (code < 256 && codes[code] != c) {
				code++;
			}
			if (code < 256) {
				out.write(code);
			} else if (keepUnmapped) {
				// Writes only the low byte: a character 0x1234 becomes byte 0x34, which may select
				// an unrelated glyph.
				out.write(c & 0xFF);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Makes the code select the glyph of the given name; c is the character that name stands for
	 * (see codeForName).
	 */
	public void setCode(int code, char c, String glyphName) {
		// Codes outside 0 to 255 are ignored without error; only c decides what mapCode later
		// returns for the code.
		if (code >= 0 && code < 256) {
			codes[code] = c;
		}
	}

	public Object clone() {
		try {
			// super.clone copies only the reference to codes, so the array is cloned as well;
			// without this, setCode on a copy would change the shared instance from getEncoding.
			FontEncoding copy = (FontEncoding) super.clone();
			copy.codes = (char[]) codes.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable. It is turned into an unchecked
			// error so that clone need not declare the exception.
			throw new InternalError(e.getMessage());
		}
	}
}
