/*
 * Collects chars one at a time into a growing array and returns a copy trimmed to the exact count.
 */
package com.solvalio.pdf.ui;

public class CharBuilder {
	private int count;
	private char[] chars;
	
	public CharBuilder() {
		chars = new char[16];
		count = 0;
	}

	public void append(char chr) {
		if (count == chars.length) {
			// When the array is full it grows by a quarter, for example from 16 to 20 and then to
			// 25.
			char[] temp = new char[chars.length + chars.length / 4];
			System.arraycopy(chars, 0, temp, 0, chars.length);
			
			chars = temp;
		}

		chars[count] = chr;
		count++;
	}
	
	public char[] toCharArray() {
		char[] result = new char[count];
		System.arraycopy(chars, 0, result, 0, count);
		
		return result;
	}	
}
