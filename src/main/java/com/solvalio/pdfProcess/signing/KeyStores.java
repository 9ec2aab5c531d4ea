/*
 * Loads a PKCS#12 key store from a file and summarises the certificate of each private-key entry:
 * its alias, the common names of subject and issuer, and its expiry date. The names are taken from
 * the certificate's distinguished-name strings, which DistinguishedNameParser parses.
 */
package com.solvalio.pdfProcess.signing;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.InvalidNameException;

public class KeyStores {

	public static KeyStore loadPkcs12(File keystoreFile, String keystorePassword) throws IOException,
			GeneralSecurityException {
		FileInputStream fis = new FileInputStream(keystoreFile);
		KeyStore ks = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		ks.load(fis, keystorePassword.toCharArray());
		fis.close();

		return ks;
	}

	public static Vector listSigningCertificates(KeyStore ks) throws GeneralSecurityException, InvalidNameException {
		Vector certInfo = new Vector();
		Enumeration e = ks.aliases();
		while (e.hasMoreElements()) {
			String alias = (String) e.nextElement();
			// Only key entries are listed, and their certificate is cast to X509Certificate.
			if (ks.isKeyEntry(alias)) {
				X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
				SigningCertificateInfo scertinfo = new SigningCertificateInfo();
				scertinfo.alias = alias;
				
				String subjectName = cert.getSubjectDN().getName();
				scertinfo.subjectName = extractCommonName(subjectName);
				
				String issuerName = cert.getIssuerDN().getName();
				scertinfo.issuerName = extractCommonName(issuerName);
				
				scertinfo.notAfter = cert.getNotAfter();
				
				certInfo.add(scertinfo);
			}
		}
		
		return certInfo;
	}

	/**
	 * Parsed RDNs come back in reverse written order, so the last CN in the string wins: "CN=a,
	 * CN=b" gives "b". Returns null when there is no CN; a malformed name throws.
	 */
	private static String extractCommonName(String subjectName) throws InvalidNameException {
		DistinguishedNameParser dnp = new DistinguishedNameParser(subjectName, false);
		Vector rdns = dnp.parseRdns();
		for (int i = 0; i < rdns.size(); i++) {
			DistinguishedNameParser.Rdn rdn = (DistinguishedNameParser.Rdn)rdns.get(i);
			String value = rdn.getValue("cn"); //$NON-NLS-1$
			if (value != null)
				return value;
		}

		return null;
	}
}
