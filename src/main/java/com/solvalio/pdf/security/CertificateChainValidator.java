package com.solvalio.pdf.security;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.objects.ArrayObject;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * The Certificate chain Validator is used to verify if a certificate chain is
 * valid.
 */
public class CertificateChainValidator implements SignatureChecker {
	private Vector certificates = new Vector();
	private SignatureValidity validity = new SignatureValidity();
	
	/**
	 * Create a new Certificate Chain Validator from the given array of
	 * certificates.
	 * 
	 * @param certificate
	 *            the DER encoded certificate chain
	 * @param param unused
	 */
	public CertificateChainValidator(PdfObject certificate, byte[] param) throws PDFException {

		try {
			CertificateFactory cf = 
				CertificateFactory.getInstance("X.509");

			if ( certificate instanceof ArrayObject ) {
				ArrayObject certs = (ArrayObject)certificate;
				for(int i=0; i<certs.size(); i++){
					// Every array element must be a PdfString, or a ClassCastException escapes the
					// constructor.
					PdfString ps = (PdfString)(certs.getElement(i));
					X509Certificate cert = 
						(X509Certificate)cf.generateCertificate(new ByteArrayInputStream(ps.getBytes()));
					certificates.add(cert);
				}
			}
			else{
				PdfString ps = (PdfString) (certificate);
				Certificate cert = cf.generateCertificate(new ByteArrayInputStream(ps.getBytes()));
				certificates.add(cert);
			}

		} catch (CertificateException ce) {
			// Any parse failure, for any certificate, is reported as this single exception, and no
			// certificates are kept.
			throw new PDFException("Invalid Certificates.");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.SignatureChecker#getValidity()
	 */
	public SignatureValidity getValidity() {
		return validity;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.SignatureChecker#update(byte[], int, int)
	 */
	public SignatureValidity update(byte[] data, int offset, int length) {
		
		// This returns null when no error has been recorded yet, and returns validity only after
		// start stored an exception.
		if (validity.getException() != null) {
			return validity;
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.SignatureChecker#start()
	 */
	public SignatureValidity start() {
		validity.setTested(true);
		
		try {
			CertificateValidator.validate(certificates, null, null, validity);
		} catch (Throwable cause) {
			validity.setValidCertificateChain(false);
			validity.setException(cause, "Error Validating Certificate Chain.");
		}
		return validity;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.SignatureChecker#getResult()
	 */
	public SignatureValidity getResult() {
		return validity;
	}

	/**
	 * The chain is checked in start; nothing is left to do.
	 */
	public void finish() {
	}

	/**
	 * Only the certificate chain is checked, not the signed bytes: valid when the chain is.
	 */
	public SignatureIcon getIcon() {
		if (!validity.isTested())
			return SignatureIcon.UNKNOWN;
		return validity.isValidCertificateChain() ? SignatureIcon.VALID : SignatureIcon.INVALID;
	}
}
