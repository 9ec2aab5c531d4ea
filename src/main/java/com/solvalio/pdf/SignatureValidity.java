package com.solvalio.pdf;

/**
 * The outcome of checking a signature: whether it has been tested, whether it matches the signed
 * bytes, whether its certificate chain is valid, and the error met while checking, if any.
 */
public class SignatureValidity {
	/**
	 * Every flag starts false and the exception null until a setter is called.
	 */
	private boolean tested;
	private boolean validCertificateChain;
	private boolean validSignature;
	private Throwable exception;
	private String message;

	public SignatureValidity() {
	}

	/**
	 * The setters are independent; nothing keeps the flags consistent with each other.
	 */
	public void setTested(boolean tested) {
		this.tested = tested;
	}

	public void setValidCertificateChain(boolean valid) {
		this.validCertificateChain = valid;
	}

	public boolean isTested() {
		return tested;
	}

	public boolean isValidCertificateChain() {
		return validCertificateChain;
	}

	/**
	 * Whether the signature matches the signed bytes of the document.
	 */
	public void setValidSignature(boolean valid) {
		this.validSignature = valid;
	}

	public boolean isValidSignature() {
		return validSignature;
	}

	/**
	 * @return the error met while checking, or null when none was recorded
	 */
	public Throwable getException() {
		return exception;
	}

	/**
	 * Records the error met while checking, with a text saying what was being done.
	 */
	public void setException(Throwable exception, String message) {
		// Both are replaced together, so a later call drops the earlier error.
		this.exception = exception;
		this.message = message;
	}
}
