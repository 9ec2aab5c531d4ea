package com.solvalio.pdf.security;

import com.solvalio.pdf.SignatureValidity;

/**
 * Checks one signature of a document. start is called first; then the whole file is passed to
 * update in order, each chunk with the file offset of its first byte; finish completes the check.
 */
public interface SignatureChecker {
	/**
	 * Called once, before any update.
	 */
	public SignatureValidity start();

	/**
	 * @param data the bytes read
	 * @param offset the position in the file of data[0]
	 * @param length the number of bytes of data to use
	 */
	public SignatureValidity update(byte[] data, int offset, int length);

	/**
	 * Called after the last chunk; the result is final only then.
	 */
	public void finish();

	public SignatureValidity getResult();

	public SignatureValidity getValidity();

	/**
	 * The icon that shows the state of the check.
	 */
	public SignatureIcon getIcon();
}
