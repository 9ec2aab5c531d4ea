package com.solvalio.jbig2.error;

/**
 * Thrown when JBIG2 (or other bit-level coded) data cannot be decoded.
 */
public class DecodeException extends Exception {

	/**
	 * Carries a message only; there is no constructor taking a cause.
	 */
	public DecodeException(String message) {
		super(message);
	}
}
