package com.solvalio.pdf;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * What a document is signed with: the signer's private key and certificate chain (the signer's
 * certificate first), and the location, reason and contact information written into the
 * signature. Handed to PDFDocument.signDocument.
 */
public class SigningInformation {
	private PrivateKey privateKey;
	private Certificate[] certificateChain;
	private String location;
	private String reason;
	private String contactInformation;

	public SigningInformation(PrivateKey privateKey, Certificate[] certificateChain, String location, String reason,
			String contactInformation) {
		this.privateKey = privateKey;
		// The array is stored as given, not copied, so later changes to it show here.
		this.certificateChain = certificateChain;
		this.location = location;
		this.reason = reason;
		this.contactInformation = contactInformation;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public Certificate[] getCertificateChain() {
		return certificateChain;
	}

	/**
	 * @return the first certificate of the chain
	 */
	public Certificate getSignerCertificate() {
		// Throws on a null or empty chain; the signer's certificate must be first.
		return certificateChain[0];
	}

	public String getLocation() {
		return location;
	}

	public String getReason() {
		return reason;
	}

	public String getContactInformation() {
		return contactInformation;
	}
}
