/*
 * Holds lookup data shared by the decode package as members of one interface: a 256-entry
 * bit-reversal table, a 256-entry byte table, a 336-entry short table and a set of named byte and
 * int constants. Each array is built once by its static builder when the interface is initialized,
 * and every class that reads the field gets that same array. The builders use literals only and
 * read no other member, so their order does not matter. Nothing here changes after initialization.
 */
package com.solvalio.pdf.decode;

public interface FilterTables {
	/**
	 * Interface fields are implicitly public, static and final, but final fixes only the array
	 * reference: an element written by any user would be seen by every other, so all three tables
	 * have to be treated as read-only.
	 */
	static final byte[] reverseBitsTable = buildReverseBitsTable();
	/**
	 * Both 256-entry tables are indexed 0..255, so a Java byte used as an index must be masked
	 * first: (byte) 0xC0 is -64 and would throw ArrayIndexOutOfBoundsException, while -64 & 0xff
	 * gives 192.
	 */
	static final byte[] lengthTable = buildLengthTable();
	/**
	 * Primitive static finals with literal initializers are compile-time constants, so classes
	 * that use them embed the value when compiled; changing one here takes effect elsewhere only
	 * after those classes are recompiled.
	 */
	static final byte limitF64 = 64;
	static final byte offsetB40 = 40;
	static final byte valueH104 = 104;
	static final byte valueW105 = 105;
	static final byte valueI106 = 106;
	static final byte valueG107 = 107;
	static final byte valueM108 = 108;
	/**
	 * Together with the five above, the byte constants cover every integer from 95 to 108, with
	 * 103 held by valueY103, valueX103 and valueT103 and 108 by valueM108 and valueC108; each name
	 * is its own constant, so changing one leaves its equal-valued twins as they are.
	 */
	static final byte valueD95 = 95;
	static final byte valueZ96 = 96;
	static final byte valueU97 = 97;
	static final byte valueN98 = 98;
	static final byte valueO99 = 99;
	static final byte valueQ100 = 100;
	static final byte valueV101 = 101;
	static final byte valueE102 = 102;
	static final byte valueY103 = 103;
	static final byte valueX103 = 103;
	static final byte valueT103 = 103;
	static final byte valueC108 = 108;
	/**
	 * These are int rather than byte; valueC216, valueL228 and valueR145 exceed 127 and would wrap
	 * negative as bytes, e.g. (byte) 216 is -40. valueP108 holds the same 108 as valueM108, but as
	 * an int.
	 */
	static final int zeroK = 0;
	static final int valueP108 = 108;
	static final int valueC216 = 216;
	static final int valueL228 = 228;
	static final int valueR145 = 145;
	
	/**
	 * Interface fields are initialized in textual order, so this table is built after all the
	 * constants above and after the other two tables.
	 */
	static final short[] codeTable = buildCodeTable();
	
	// Maps every byte value to the same byte with its bit order reversed
	static byte[] buildReverseBitsTable() {
		// All 255 nonzero indexes are set below; index 0 is left to Java's default 0, which is
		// also its own reversal.
		byte[] reverseBits = new byte[256];
				
		// The (byte) cast stores results above 0x7F as negative values, e.g. 0x80 as -128, so a
		// reader wanting 0..255 must mask with & 0xff.
		reverseBits[0x01] = (byte)0x80;
		reverseBits[0x02] = (byte)0x40;
		reverseBits[0x03] = (byte)0xC0;
		reverseBits[0x04] = (byte)0x20;
		reverseBits[0x05] = (byte)0xA0;
		reverseBits[0x06] = (byte)0x60;
		reverseBits[0x07] = (byte)0xE0;
		reverseBits[0x08] = (byte)0x10;
		reverseBits[0x09] = (byte)0x90;
		reverseBits[0x0A] = (byte)0x50;
		reverseBits[0x0B] = (byte)0xD0;
		reverseBits[0x0C] = (byte)0x30;
		reverseBits[0x0D] = (byte)0xB0;
		reverseBits[0x0E] = (byte)0x70;
		reverseBits[0x0F] = (byte)0xF0;
		// Reversal swaps the nibbles and reverses each, so the index's low nibble, reversed,
		// becomes the result's high nibble: 0x12 (00010010) maps to 0x48 (01001000), and every
		// entry in this 0x10-0x1F row ends in 8, the reversal of 1.
		reverseBits[0x10] = (byte)0x08;
		reverseBits[0x11] = (byte)0x88;
		reverseBits[0x12] = (byte)0x48;
		reverseBits[0x13] = (byte)0xC8;
		reverseBits[0x14] = (byte)0x28;
		reverseBits[0x15] = (byte)0xA8;
		reverseBits[0x16] = (byte)0x68;
		reverseBits[0x17] = (byte)0xE8;
		reverseBits[0x18] = (byte)0x18;
		reverseBits[0x19] = (byte)0x98;
		reverseBits[0x1A] = (byte)0x58;
		reverseBits[0x1B] = (byte)0xD8;
		reverseBits[0x1C] = (byte)0x38;
		reverseBits[0x1D] = (byte)0xB8;
		reverseBits[0x1E] = (byte)0x78;
		reverseBits[0x1F] = (byte)0xF8;
		reverseBits[0x20] = (byte)0x04;
		reverseBits[0x21] = (byte)0x84;
		reverseBits[0x22] = (byte)0x44;
		reverseBits[0x23] = (byte)0xC4;
		reverseBits[0x24] = (byte)0x24;
		reverseBits[0x25] = (byte)0xA4;
		reverseBits[0x26] = (byte)0x64;
		reverseBits[0x27] = (byte)0xE4;
		reverseBits[0x28] = (byte)0x14;
		reverseBits[0x29] = (byte)0x94;
		reverseBits[0x2A] = (byte)0x54;
		reverseBits[0x2B] = (byte)0xD4;
		reverseBits[0x2C] = (byte)0x34;
		reverseBits[0x2D] = (byte)0xB4;
		reverseBits[0x2E] = (byte)0x74;
		reverseBits[0x2F] = (byte)0xF4;
		reverseBits[0x30] = (byte)0x0C;
		reverseBits[0x31] = (byte)0x8C;
		reverseBits[0x32] = (byte)0x4C;
		reverseBits[0x33] = (byte)0xCC;
		reverseBits[0x34] = (byte)0x2C;
		reverseBits[0x35] = (byte)0xAC;
		reverseBits[0x36] = (byte)0x6C;
		reverseBits[0x37] = (byte)0xEC;
		reverseBits[0x38] = (byte)0x1C;
		reverseBits[0x39] = (byte)0x9C;
		reverseBits[0x3A] = (byte)0x5C;
		reverseBits[0x3B] = (byte)0xDC;
		reverseBits[0x3C] = (byte)0x3C;
		reverseBits[0x3D] = (byte)0xBC;
		reverseBits[0x3E] = (byte)0x7C;
		reverseBits[0x3F] = (byte)0xFC;
		reverseBits[0x40] = (byte)0x02;
		reverseBits[0x41] = (byte)0x82;
		reverseBits[0x42] = (byte)0x42;
		reverseBits[0x43] = (byte)0xC2;
		reverseBits[0x44] = (byte)0x22;
		reverseBits[0x45] = (byte)0xA2;
		reverseBits[0x46] = (byte)0x62;
		reverseBits[0x47] = (byte)0xE2;
		// The table is its own inverse: 0x48 maps back to 0x12, matching the entry for 0x12 above,
		// so an edit to one entry must be mirrored at its partner index.
		reverseBits[0x48] = (byte)0x12;
		reverseBits[0x49] = (byte)0x92;
		reverseBits[0x4A] = (byte)0x52;
		reverseBits[0x4B] = (byte)0xD2;
		reverseBits[0x4C] = (byte)0x32;
		reverseBits[0x4D] = (byte)0xB2;
		reverseBits[0x4E] = (byte)0x72;
		reverseBits[0x4F] = (byte)0xF2;
		reverseBits[0x50] = (byte)0x0A;
		reverseBits[0x51] = (byte)0x8A;
		reverseBits[0x52] = (byte)0x4A;
		reverseBits[0x53] = (byte)0xCA;
		reverseBits[0x54] = (byte)0x2A;
		reverseBits[0x55] = (byte)0xAA;
		reverseBits[0x56] = (byte)0x6A;
		reverseBits[0x57] = (byte)0xEA;
		reverseBits[0x58] = (byte)0x1A;
		reverseBits[0x59] = (byte)0x9A;
		// Bit patterns that read the same both ways, such as 0x5A (01011010), map to themselves.
		reverseBits[0x5A] = (byte)0x5A;
		reverseBits[0x5B] = (byte)0xDA;
		reverseBits[0x5C] = (byte)0x3A;
		reverseBits[0x5D] = (byte)0xBA;
		reverseBits[0x5E] = (byte)0x7A;
		reverseBits[0x5F] = (byte)0xFA;
		reverseBits[0x60] = (byte)0x06;
		reverseBits[0x61] = (byte)0x86;
		reverseBits[0x62] = (byte)0x46;
		reverseBits[0x63] = (byte)0xC6;
		reverseBits[0x64] = (byte)0x26;
		reverseBits[0x65] = (byte)0xA6;
		reverseBits[0x66] = (byte)0x66;
		reverseBits[0x67] = (byte)0xE6;
		reverseBits[0x68] = (byte)0x16;
		reverseBits[0x69] = (byte)0x96;
		reverseBits[0x6A] = (byte)0x56;
		reverseBits[0x6B] = (byte)0xD6;
		reverseBits[0x6C] = (byte)0x36;
		reverseBits[0x6D] = (byte)0xB6;
		reverseBits[0x6E] = (byte)0x76;
		reverseBits[0x6F] = (byte)0xF6;
		reverseBits[0x70] = (byte)0x0E;
		reverseBits[0x71] = (byte)0x8E;
		reverseBits[0x72] = (byte)0x4E;
		reverseBits[0x73] = (byte)0xCE;
		reverseBits[0x74] = (byte)0x2E;
		reverseBits[0x75] = (byte)0xAE;
		reverseBits[0x76] = (byte)0x6E;
		reverseBits[0x77] = (byte)0xEE;
		reverseBits[0x78] = (byte)0x1E;
		reverseBits[0x79] = (byte)0x9E;
		reverseBits[0x7A] = (byte)0x5E;
		reverseBits[0x7B] = (byte)0xDE;
		reverseBits[0x7C] = (byte)0x3E;
		reverseBits[0x7D] = (byte)0xBE;
		reverseBits[0x7E] = (byte)0x7E;
		reverseBits[0x7F] = (byte)0xFE;
		// The index's top bit becomes bit 0 of the result, so every entry from 0x80 to 0xFF is
		// odd, e.g. 0x82 gives 0x41.
		reverseBits[0x80] = (byte)0x01;
		reverseBits[0x81] = (byte)0x81;
		reverseBits[0x82] = (byte)0x41;
		reverseBits[0x83] = (byte)0xC1;
		reverseBits[0x84] = (byte)0x21;
		reverseBits[0x85] = (byte)0xA1;
		reverseBits[0x86] = (byte)0x61;
		reverseBits[0x87] = (byte)0xE1;
		reverseBits[0x88] = (byte)0x11;
		reverseBits[0x89] = (byte)0x91;
		reverseBits[0x8A] = (byte)0x51;
		reverseBits[0x8B] = (byte)0xD1;
		reverseBits[0x8C] = (byte)0x31;
		reverseBits[0x8D] = (byte)0xB1;
		reverseBits[0x8E] = (byte)0x71;
		reverseBits[0x8F] = (byte)0xF1;
		reverseBits[0x90] = (byte)0x09;
		reverseBits[0x91] = (byte)0x89;
		reverseBits[0x92] = (byte)0x49;
		reverseBits[0x93] = (byte)0xC9;
		reverseBits[0x94] = (byte)0x29;
		reverseBits[0x95] = (byte)0xA9;
		reverseBits[0x96] = (byte)0x69;
		reverseBits[0x97] = (byte)0xE9;
		reverseBits[0x98] = (byte)0x19;
		reverseBits[0x99] = (byte)0x99;
		reverseBits[0x9A] = (byte)0x59;
		reverseBits[0x9B] = (byte)0xD9;
		reverseBits[0x9C] = (byte)0x39;
		reverseBits[0x9D] = (byte)0xB9;
		reverseBits[0x9E] = (byte)0x79;
		reverseBits[0x9F] = (byte)0xF9;
		reverseBits[0xA0] = (byte)0x05;
		reverseBits[0xA1] = (byte)0x85;
		reverseBits[0xA2] = (byte)0x45;
		reverseBits[0xA3] = (byte)0xC5;
		reverseBits[0xA4] = (byte)0x25;
		reverseBits[0xA5] = (byte)0xA5;
		reverseBits[0xA6] = (byte)0x65;
		reverseBits[0xA7] = (byte)0xE5;
		reverseBits[0xA8] = (byte)0x15;
		reverseBits[0xA9] = (byte)0x95;
		reverseBits[0xAA] = (byte)0x55;
		reverseBits[0xAB] = (byte)0xD5;
		reverseBits[0xAC] = (byte)0x35;
		reverseBits[0xAD] = (byte)0xB5;
		reverseBits[0xAE] = (byte)0x75;
		reverseBits[0xAF] = (byte)0xF5;
		reverseBits[0xB0] = (byte)0x0D;
		reverseBits[0xB1] = (byte)0x8D;
		reverseBits[0xB2] = (byte)0x4D;
		reverseBits[0xB3] = (byte)0xCD;
		reverseBits[0xB4] = (byte)0x2D;
		reverseBits[0xB5] = (byte)0xAD;
		reverseBits[0xB6] = (byte)0x6D;
		reverseBits[0xB7] = (byte)0xED;
		reverseBits[0xB8] = (byte)0x1D;
		reverseBits[0xB9] = (byte)0x9D;
		reverseBits[0xBA] = (byte)0x5D;
		reverseBits[0xBB] = (byte)0xDD;
		reverseBits[0xBC] = (byte)0x3D;
		reverseBits[0xBD] = (byte)0xBD;
		reverseBits[0xBE] = (byte)0x7D;
		reverseBits[0xBF] = (byte)0xFD;
		reverseBits[0xC0] = (byte)0x03;
		reverseBits[0xC1] = (byte)0x83;
		reverseBits[0xC2] = (byte)0x43;
		reverseBits[0xC3] = (byte)0xC3;
		reverseBits[0xC4] = (byte)0x23;
		reverseBits[0xC5] = (byte)0xA3;
		reverseBits[0xC6] = (byte)0x63;
		reverseBits[0xC7] = (byte)0xE3;
		reverseBits[0xC8] = (byte)0x13;
		reverseBits[0xC9] = (byte)0x93;
		reverseBits[0xCA] = (byte)0x53;
		reverseBits[0xCB] = (byte)0xD3;
		reverseBits[0xCC] = (byte)0x33;
		reverseBits[0xCD] = (byte)0xB3;
		reverseBits[0xCE] = (byte)0x73;
		reverseBits[0xCF] = (byte)0xF3;
		reverseBits[0xD0] = (byte)0x0B;
		reverseBits[0xD1] = (byte)0x8B;
		reverseBits[0xD2] = (byte)0x4B;
		reverseBits[0xD3] = (byte)0xCB;
		reverseBits[0xD4] = (byte)0x2B;
		reverseBits[0xD5] = (byte)0xAB;
		reverseBits[0xD6] = (byte)0x6B;
		reverseBits[0xD7] = (byte)0xEB;
		reverseBits[0xD8] = (byte)0x1B;
		reverseBits[0xD9] = (byte)0x9B;
		reverseBits[0xDA] = (byte)0x5B;
		reverseBits[0xDB] = (byte)0xDB;
		reverseBits[0xDC] = (byte)0x3B;
		reverseBits[0xDD] = (byte)0xBB;
		reverseBits[0xDE] = (byte)0x7B;
		reverseBits[0xDF] = (byte)0xFB;
		reverseBits[0xE0] = (byte)0x07;
		reverseBits[0xE1] = (byte)0x87;
		reverseBits[0xE2] = (byte)0x47;
		reverseBits[0xE3] = (byte)0xC7;
		reverseBits[0xE4] = (byte)0x27;
		reverseBits[0xE5] = (byte)0xA7;
		reverseBits[0xE6] = (byte)0x67;
		reverseBits[0xE7] = (byte)0xE7;
		reverseBits[0xE8] = (byte)0x17;
		reverseBits[0xE9] = (byte)0x97;
		reverseBits[0xEA] = (byte)0x57;
		reverseBits[0xEB] = (byte)0xD7;
		reverseBits[0xEC] = (byte)0x37;
		reverseBits[0xED] = (byte)0xB7;
		reverseBits[0xEE] = (byte)0x77;
		reverseBits[0xEF] = (byte)0xF7;
		reverseBits[0xF0] = (byte)0x0F;
		reverseBits[0xF1] = (byte)0x8F;
		reverseBits[0xF2] = (byte)0x4F;
		reverseBits[0xF3] = (byte)0xCF;
		reverseBits[0xF4] = (byte)0x2F;
		reverseBits[0xF5] = (byte)0xAF;
		reverseBits[0xF6] = (byte)0x6F;
		reverseBits[0xF7] = (byte)0xEF;
		reverseBits[0xF8] = (byte)0x1F;
		reverseBits[0xF9] = (byte)0x9F;
		reverseBits[0xFA] = (byte)0x5F;
		reverseBits[0xFB] = (byte)0xDF;
		reverseBits[0xFC] = (byte)0x3F;
		reverseBits[0xFD] = (byte)0xBF;
		reverseBits[0xFE] = (byte)0x7F;
		reverseBits[0xFF] = (byte)0xFF;
		
		// Each call builds a new array; the one shared by users is the copy stored in
		// reverseBitsTable.
		return reverseBits;
	}

	/**
	 * Builds a 256-entry byte table in which only indexes 0x00-0x83 and the four indexes 0xA0,
	 * 0xC0, 0xC1 and 0xE0 are assigned; every other index, such as 0x84-0x9F or 0xFF, keeps Java's
	 * default 0, so a lookup there returns 0 rather than failing.
	 */
	static byte[] buildLengthTable() {
		byte[] lengths = new byte[256];
		
		// Int literals go into byte slots without a cast only because each value lies in
		// -128..127; a value such as 200 would need a (byte) cast and would then read back as -56.
		lengths[0x00] = 24;
		lengths[0x01] = 23;
		lengths[0x02] = 22;
		lengths[0x03] = 22;

		lengths[0x04] = 21;
		lengths[0x05] = 21;
		lengths[0x06] = 21;
		lengths[0x07] = 21;
		
		lengths[0x08] = 4;
		lengths[0x09] = 4;
		lengths[0x0A] = 4;
		lengths[0x0B] = 4;
		lengths[0x0C] = 4;
		lengths[0x0D] = 4;
		lengths[0x0E] = 4;
		lengths[0x0F] = 4;
		
		lengths[0x10] = 3;
		lengths[0x11] = 3;
		lengths[0x12] = 3;
		lengths[0x13] = 3;
		lengths[0x14] = 3;
		lengths[0x15] = 3;
		lengths[0x16] = 3;
		lengths[0x17] = 3;
		lengths[0x18] = 3;
		lengths[0x19] = 3;
		lengths[0x1A] = 3;
		lengths[0x1B] = 3;
		lengths[0x1C] = 3;
		lengths[0x1D] = 3;
		lengths[0x1E] = 3;
		lengths[0x1F] = 3;
		
		// Index 0x20 breaks the run of 2s that fills 0x21-0x3F, just as 0x40, 0x41 and 0x60 break
		// the runs of 1s below; rewriting a run as a block would overwrite these single entries.
		lengths[0x20] = 66;
		lengths[0x21] = 2;
		lengths[0x22] = 2;
		lengths[0x23] = 2;
		
		lengths[0x24] = 2;
		lengths[0x25] = 2;
		lengths[0x26] = 2;
		lengths[0x27] = 2;
		
		lengths[0x28] = 2;
		lengths[0x29] = 2;
		lengths[0x2A] = 2;
		lengths[0x2B] = 2;
		
		lengths[0x2C] = 2;
		lengths[0x2D] = 2;
		lengths[0x2E] = 2;
		lengths[0x2F] = 2;
		
		lengths[0x30] = 2;
		lengths[0x31] = 2;
		lengths[0x32] = 2;
		lengths[0x33] = 2;
		
		lengths[0x34] = 2;
		lengths[0x35] = 2;
		lengths[0x36] = 2;
		lengths[0x37] = 2;
		
		lengths[0x38] = 2;
		lengths[0x39] = 2;
		lengths[0x3A] = 2;
		lengths[0x3B] = 2;
		
		lengths[0x3C] = 2;
		lengths[0x3D] = 2;
		lengths[0x3E] = 2;
		lengths[0x3F] = 2;
		
		lengths[0x40] = 49;
		lengths[0x41] = 49;
		lengths[0x42] = 1;
		lengths[0x43] = 1;
		lengths[0x44] = 1;
		lengths[0x45] = 1;
		lengths[0x46] = 1;
		lengths[0x47] = 1;
		lengths[0x48] = 1;
		lengths[0x49] = 1;
		lengths[0x4A] = 1;
		lengths[0x4B] = 1;
		lengths[0x4C] = 1;
		lengths[0x4D] = 1;
		lengths[0x4E] = 1;
		lengths[0x4F] = 1;
		lengths[0x50] = 1;
		lengths[0x51] = 1;
		lengths[0x52] = 1;
		lengths[0x53] = 1;
		lengths[0x54] = 1;
		lengths[0x55] = 1;
		lengths[0x56] = 1;
		lengths[0x57] = 1;
		lengths[0x58] = 1;
		lengths[0x59] = 1;
		lengths[0x5A] = 1;
		lengths[0x5B] = 1;
		lengths[0x5C] = 1;
		lengths[0x5D] = 1;
		lengths[0x5E] = 1;
		lengths[0x5F] = 1;
		
		lengths[0x60] = 65;
		lengths[0x61] = 1;
		lengths[0x62] = 1;
		lengths[0x63] = 1;
		
		lengths[0x64] = 1;
		lengths[0x65] = 1;
		lengths[0x66] = 1;
		lengths[0x67] = 1;
		
		lengths[0x68] = 1;
		lengths[0x69] = 1;
		lengths[0x6A] = 1;
		lengths[0x6B] = 1;
		
		lengths[0x6C] = 1;
		lengths[0x6D] = 1;
		lengths[0x6E] = 1;
		lengths[0x6F] = 1;
		
		lengths[0x70] = 1;
		lengths[0x71] = 1;
		lengths[0x72] = 1;
		lengths[0x73] = 1;
		
		lengths[0x74] = 1;
		lengths[0x75] = 1;
		lengths[0x76] = 1;
		lengths[0x77] = 1;
		
		lengths[0x78] = 1;
		lengths[0x79] = 1;
		lengths[0x7A] = 1;
		lengths[0x7B] = 1;
		
		lengths[0x7C] = 1;
		lengths[0x7D] = 1;
		lengths[0x7E] = 1;
		lengths[0x7F] = 1;
		
		lengths[0x80] = 32;
		lengths[0x81] = 32;
		lengths[0x82] = 32;
		lengths[0x83] = 32;
		
		lengths[0xA0] = 64;
		
		lengths[0xC0] = 48;
		lengths[0xC1] = 48;
		
		lengths[0xE0] = 64;
		
		// Returns a new array each call; the shared instance is lengthTable.
		return lengths;
	}
	
	/**
	 * Builds a 336-entry short table, indexes 0..335, whose unassigned slots 107, 215, 216, 228,
	 * 252-318, 323-330 and 335 keep the default 0; an index of 336 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static short[] buildCodeTable() {
		short[] codes = new short[336];
		
		// Every value fits a short without a cast; the largest, 32763, is just under the 32767
		// limit, and a larger entry would need an explicit (short) cast and would wrap negative,
		// e.g. (short) 32768 is -32768.
		codes[0] = 6792;
		codes[1] = 3590;
		codes[2] = 14340;
		codes[3] = 16388;
		
		codes[4] = 22532;
		codes[5] = 24580;
		codes[6] = 28676;
		codes[7] = 30724;
		
		codes[8] = 19461;
		codes[9] = 20485;
		codes[10] = 7173;
		codes[11] = 8197;
		
		codes[12] = 4102;
		codes[13] = 1542;
		codes[14] = 26630;
		codes[15] = 27142;
		
		codes[16] = 21510;
		codes[17] = 22022;
		codes[18] = 9991;
		codes[19] = 3079;
		
		codes[20] = 2055;
		codes[21] = 5895;
		codes[22] = 775;
		codes[23] = 1031;
		
		codes[24] = 10247;
		codes[25] = 11015;
		codes[26] = 4871;
		codes[27] = 9223;
		
		codes[28] = 6151;
		codes[29] = 264;
		codes[30] = 392;
		codes[31] = 3336;
		
		codes[32] = 3464;
		codes[33] = 2312;
		codes[34] = 2440;
		codes[35] = 2568;
		
		codes[36] = 2696;
		codes[37] = 2824;
		codes[38] = 2952;
		codes[39] = 5128;
		
		codes[40] = 5256;
		codes[41] = 5384;
		codes[42] = 5512;
		codes[43] = 5640;
		
		codes[44] = 5768;
		codes[45] = 520;
		codes[46] = 648;
		codes[47] = 1288;
		
		codes[48] = 1416;
		codes[49] = 10504;
		codes[50] = 10632;
		codes[51] = 10760;
		
		codes[52] = 10888;
		codes[53] = 4616;
		codes[54] = 4744;
		codes[55] = 11272;
		
		codes[56] = 11400;
		codes[57] = 11528;
		codes[58] = 11656;
		codes[59] = 9480;
		
		codes[60] = 9608;
		codes[61] = 6408;
		codes[62] = 6536;
		codes[63] = 6664;
		
		codes[64] = 27653;
		codes[65] = 18437;
		codes[66] = 11782;
		codes[67] = 14087;
	
		codes[68] = 6920;
		codes[69] = 7048;
		codes[70] = 12808;
		codes[71] = 12936;
		
		codes[72] = 13320;
		codes[73] = 13192;
		codes[74] = 13065;
		codes[75] = 13129;
		
		codes[76] = 13449;
		codes[77] = 13513;
		codes[78] = 13577;
		codes[79] = 13641;
		
		codes[80] = 13705;
		codes[81] = 13769;
		codes[82] = 13833;
		codes[83] = 13897;
		
		codes[84] = 13961;
		codes[85] = 14025;
		codes[86] = 9737;
		codes[87] = 9801;
		
		codes[88] = 9865;
		codes[89] = 12294;
		codes[90] = 9929;
		// Indexes 91-106 hold the same sixteen values as 199-214 further down, so a change meant
		// for both runs has to be made in each.
		codes[91] = 139;
		
		codes[92] = 203;
		codes[93] = 219;
		codes[94] = 300;
		codes[95] = 316;
		
		codes[96] = 332;
		codes[97] = 348;
		codes[98] = 364;
		codes[99] = 380;
		
		codes[100] = 460;
		codes[101] = 476;
		codes[102] = 492;
		codes[103] = 508;
		
		codes[104] = 11;
		codes[105] = 252;
		codes[106] = 252;
		
		codes[108] = 1770;
		codes[109] = 8195;
		codes[110] = 24578;
		codes[111] = 16386;
		
		codes[112] = 12291;
		codes[113] = 6148;
		codes[114] = 4100;
		codes[115] = 3077;
		
		codes[116] = 2566;
		codes[117] = 2054;
		codes[118] = 1031;
		codes[119] = 1287;
		
		codes[120] = 1799;
		codes[121] = 520;
		codes[122] = 904;
		codes[123] = 1545;
		
		codes[124] = 746;
		codes[125] = 778;
		codes[126] = 266;
		codes[127] = 1659;
		
		codes[128] = 1675;
		codes[129] = 1739;
		codes[130] = 891;
		codes[131] = 651;
		
		codes[132] = 379;
		codes[133] = 395;
		codes[134] = 3244;
		codes[135] = 3260;
		
		codes[136] = 3276;
		codes[137] = 3292;
		codes[138] = 1676;
		codes[139] = 1692;
		
		codes[140] = 1708;
		codes[141] = 1724;
		codes[142] = 3372;
		codes[143] = 3388;
		
		codes[144] = 3404;
		codes[145] = 3420;
		codes[146] = 3436;
		codes[147] = 3452;
		
		codes[148] = 1740;
		codes[149] = 1756;
		codes[150] = 3500;
		codes[151] = 3516;
		
		codes[152] = 1356;
		codes[153] = 1372;
		codes[154] = 1388;
		codes[155] = 1404;
		
		codes[156] = 1612;
		codes[157] = 1628;
		codes[158] = 1324;
		codes[159] = 1340;
		
		codes[160] = 588;
		codes[161] = 892;
		codes[162] = 908;
		codes[163] = 636;
		
		codes[164] = 652;
		codes[165] = 1420;
		codes[166] = 1436;
		codes[167] = 700;
		
		codes[168] = 716;
		codes[169] = 1452;
		codes[170] = 1644;
		codes[171] = 1660;
		
		codes[172] = 490;
		codes[173] = 3212;
		codes[174] = 3228;
		codes[175] = 1468;
		
		codes[176] = 828;
		codes[177] = 844;
		codes[178] = 860;
		codes[179] = 1741;
		
		codes[180] = 1757;
		codes[181] = 1197;
		codes[182] = 1213;
		codes[183] = 1229;
		
		codes[184] = 1245;
		codes[185] = 1837;
		codes[186] = 1853;
		codes[187] = 1869;
		
		codes[188] = 1885;
		codes[189] = 1901;
		codes[190] = 1917;
		codes[191] = 1325;
		
		codes[192] = 1341;
		codes[193] = 1357;
		codes[194] = 1373;
		codes[195] = 1453;
		
		codes[196] = 1469;
		codes[197] = 1613;
		codes[198] = 1629;
		codes[199] = 139;
		
		codes[200] = 203;
		codes[201] = 219;
		codes[202] = 300;
		codes[203] = 316;
		
		codes[204] = 332;
		codes[205] = 348;
		codes[206] = 364;
		codes[207] = 380;
		
		codes[208] = 460;
		codes[209] = 476;
		codes[210] = 492;
		codes[211] = 508;
		
		codes[212] = 11;
		codes[213] = 252;
		codes[214] = 252;
		
		codes[217] = 1;
		codes[218] = 2;
		codes[219] = 3;
		
		codes[220] = 4;
		codes[221] = 518;
		codes[222] = 519;
		codes[223] = 520;
		
		codes[224] = 521;
		codes[225] = 522;
		codes[226] = 1052;
		codes[227] = 2093;
		
		// From here to index 239 the values rise strictly, from 16385 to 32763.
		codes[229] = 16385;
		codes[230] = 24578;
		codes[231] = 28675;
		
		codes[232] = 30724;
		codes[233] = 31749;
		codes[234] = 32262;
		codes[235] = 32519;
		
		codes[236] = 32648;
		codes[237] = 32713;
		codes[238] = 32746;
		codes[239] = 32763;
		
		codes[240] = 519;
		codes[241] = 1030;
		codes[242] = 8195;
		codes[243] = 16385;
		
		codes[244] = 12291;
		codes[245] = 1542;
		codes[246] = 775;
		codes[247] = 2052;
		
		codes[248] = 4099;
		codes[249] = 11;
		codes[250] = 490;
		codes[251] = 490;
		
		// The values 11, 264 and 392 at 320-322 repeat at 332-334, and 264 and 392 also appear at
		// 29 and 30.
		codes[319] = 518;
		codes[320] = 11;
		codes[321] = 264;
		codes[322] = 392;
		
		codes[331] = 32763;
		codes[332] = 11;
		codes[333] = 264;
		codes[334] = 392;
		
		// Returns a new array each call; the shared instance is codeTable.
		return codes;		
	}	
}
