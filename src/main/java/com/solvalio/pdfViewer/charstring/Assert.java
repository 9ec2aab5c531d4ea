/*
 * Static argument checks that throw IllegalArgumentException when a boolean condition is false or
 * a value is null. Each check comes in two forms: one with a fixed message and one with a message
 * from the caller.
 */
package com.solvalio.pdfViewer.charstring;

public class Assert {
	public static void isTrue(boolean expression) throws IllegalArgumentException {
		if (!expression) {
			throw new IllegalArgumentException("boolean expression false");
		}
	}
	
	public static void isTrue(boolean expression, String message) throws IllegalArgumentException  {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}
	
	public static void notNull(Object value) throws IllegalArgumentException  {
		if (value == null) {
			throw new IllegalArgumentException("null argument");
		}
	}
	
	public static void notNull(Object value,String message) throws IllegalArgumentException  {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
	}

}
