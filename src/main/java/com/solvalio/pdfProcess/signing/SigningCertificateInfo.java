package com.solvalio.pdfProcess.signing;

import java.util.Date;

/**
 * What KeyStores.listSigningCertificates tells about one key entry: its alias, the common names
 * of its certificate's subject and issuer (null when the name has no CN) and the certificate's
 * expiry date.
 */
public class SigningCertificateInfo
{
	public String alias;
	/**
	 * Holds just the CN value, not the full distinguished name.
	 */
	public String subjectName;
	public String issuerName;
	public Date notAfter;
}
