package com.solvalio.pdf.decode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds an MD5 digest from bytes fed to it piece by piece, as the standard security handler's key
 * algorithms do. digest() ends one digest and starts the next afresh.
 */
public class DigestBuilder {
	private final MessageDigest md5;

	public DigestBuilder() {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException x) {
			// Every Java platform is required to provide MD5.
			throw new IllegalStateException("MD5 is not available", x);
		}
	}

	public void update(byte[] data) {
		md5.update(data);
	}

	public void update(byte[] data, int offset, int length) {
		md5.update(data, offset, length);
	}

	public void updateByte(byte b) {
		md5.update(b);
	}

	/**
	 * Feeds the low nBytes bytes of value, low byte first, as the PDF key algorithm adds object
	 * numbers (3 bytes) and generation numbers (2 bytes).
	 */
	public void updateInt(int value, int nBytes) {
		for (int i = 0; i < nBytes; i++) {
			// Example: value 0x012345 with nBytes 3 feeds 0x45, 0x23, 0x01.
			md5.update((byte) (value >> (8 * i)));
		}
	}

	/**
	 * Returns the 16-byte digest of everything fed since the last call, and resets.
	 */
	public byte[] digest() {
		// MessageDigest.digest resets the instance, so the next update starts a new digest.
		return md5.digest();
	}
}
