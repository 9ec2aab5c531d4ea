package com.solvalio.pdf.security;

import com.solvalio.pdf.SignatureValidity;

/**
 * Stands for a signature that cannot be checked: every call does nothing and the validity stays
 * untested.
 */
public class NullValidator implements SignatureChecker {
	/**
	 * One shared validity that is never marked tested, so every call returns the same untested
	 * result.
	 */
	private SignatureValidity validity = new SignatureValidity();

	public SignatureValidity start() {
		return validity;
	}

	public SignatureValidity update(byte[] data, int offset, int length) {
		return validity;
	}

	public void finish() {
	}

	public SignatureValidity getResult() {
		return validity;
	}

	public SignatureValidity getValidity() {
		return validity;
	}

	public SignatureIcon getIcon() {
		return SignatureIcon.UNKNOWN;
	}
}
