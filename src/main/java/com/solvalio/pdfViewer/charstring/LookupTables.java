/*
 * Public-field container with no behaviour. The constructor only gives tables three 16-entry int
 * arrays; bitWidth starts at 32, and the other arrays stay null.
 */
package com.solvalio.pdfViewer.charstring;

public class LookupTables {
	public CffIndex rootNode;
	public CffIndex[] nodes;
	public int[] codes;
	public int[] lengths;
	public int[] offsets;
	public int[] limits;
	public int[] bases;
	public int bitWidth = 32;
	public int[][] tables = new int[3][];
	public int count;
	public int[] symbols;
	int[] tempCodes;
	int[] tempLengths;
	
	public LookupTables() {
		tables[0] = new int[16];
		tables[1] = new int[16];
		tables[2] = new int[16];
	}

}
