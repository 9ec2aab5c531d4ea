package com.solvalio.pdf.security;

import com.solvalio.pdf.SignatureValidity;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks that a certificate chain leads from the signer's certificate to a trusted root.
 */
public class CertificateValidator {

	/**
	 * Builds a PKIX path from the first certificate of certs, using the others as intermediate
	 * certificates, to a certificate of trustStore; with a null trustStore the JDK's default
	 * trusted certificates are used. Revocation is not checked. On success validity is marked as
	 * having a valid chain; otherwise the exception of the path builder is thrown.
	 * 
	 * @param certs the X509Certificates, the signer's first
	 * @param trustStore the trusted certificates, or null
	 * @param date the time at which the certificates must be valid, or null for now
	 */
	public static void validate(Vector certs, KeyStore trustStore, Date date, SignatureValidity validity)
			throws GeneralSecurityException {
		X509CertSelector target = new X509CertSelector();
		// The signer's certificate is the path target; an empty certs vector makes get(0) throw.
		target.setCertificate((X509Certificate) certs.get(0));

		PKIXBuilderParameters params;
		if (trustStore != null) {
			params = new PKIXBuilderParameters(trustStore, target);
		} else {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising with a null KeyStore loads the JDK's default trusted certificates.
			tmf.init((KeyStore) null);
			Set anchors = new HashSet();
			TrustManager[] managers = tmf.getTrustManagers();
			for (int i = 0; i < managers.length; i++) {
				if (managers[i] instanceof X509TrustManager) {
					X509Certificate[] issuers = ((X509TrustManager) managers[i]).getAcceptedIssuers();
					for (int j = 0; j < issuers.length; j++)
						anchors.add(new TrustAnchor(issuers[j], null));
				}
			}
			params = new PKIXBuilderParameters(anchors, target);
		}
		// All given certificates, the signer's included, are offered to the builder as
		// intermediates.
		params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certs)));
		params.setRevocationEnabled(false);
		// Without a date the builder checks validity at the current time.
		if (date != null)
			params.setDate(date);

		// Throws when no path reaches an anchor; validity is then left unchanged.
		CertPathBuilder.getInstance("PKIX").build(params);
		validity.setValidCertificateChain(true);
	}
}
