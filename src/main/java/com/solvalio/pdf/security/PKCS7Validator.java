package com.solvalio.pdf.security;

import com.solvalio.pdf.SignatureValidity;

import java.security.MessageDigest;
import java.security.cert.CertStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Checks a PKCS#7 signature against the bytes of the file that its ByteRange covers, then the
 * certificate chain of its signer. With adbe.pkcs7.detached the signedData has no content and signs
 * those bytes; with adbe.pkcs7.sha1 its content is the SHA-1 digest of those bytes.
 */
public class PKCS7Validator implements SignatureChecker {
	private byte[] contents;
	private Vector byteRanges;
	private SignatureValidity validity = new SignatureValidity();
	private CMSSignedData signedData;
	private SignerInformation signerInfo;
	private MessageDigest digest;

	/**
	 * @param contents the DER encoded PKCS#7 signedData of the signature's Contents; bytes after
	 *            it (the zero padding) are ignored
	 * @param byteRanges the ByteRangeEntry spans of the file that are signed, in file order
	 */
	public PKCS7Validator(byte[] contents, Vector byteRanges) {
		this.contents = contents;
		this.byteRanges = byteRanges;
	}

	/**
	 * Reads the signedData and readies the digest of its signer. A failure is recorded in the
	 * validity, which is then tested.
	 */
	public SignatureValidity start() {
		try {
			signedData = new CMSSignedData(contents);
			// Only the first signer is checked; with no signer next() throws and the failure is
			// recorded below.
			signerInfo = (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
			// Detached signatures digest the ranges with the signer's algorithm; sha1 ones always
			// with SHA-1, whose result is compared with the content.
			if (signedData.getSignedContent() == null)
				digest = MessageDigest.getInstance(SignatureAlgorithms.getDigestName(signerInfo.getDigestAlgOID()));
			else
				digest = MessageDigest.getInstance("SHA1");
		} catch (Throwable cause) {
			validity.setTested(true);
			validity.setException(cause, "Error Reading Signature.");
		}
		return validity;
	}

	/**
	 * Digests the part of data that lies in a signed byte range.
	 */
	public SignatureValidity update(byte[] data, int offset, int length) {
		if (digest == null)
			return validity;
		// Ranges are taken in list order, so the bytes reach the digest in file order only when
		// the ranges are sorted and chunks come in file order.
		for (int i = 0; i < byteRanges.size(); i++) {
			ByteRangeEntry range = (ByteRangeEntry) byteRanges.get(i);
			// Intersects the chunk with the range; e.g. chunk at 100 of length 100 and range 150
			// to 300 digest data[50..100).
			int from = Math.max(offset, range.getOffset());
			int to = Math.min(offset + length, range.getOffset() + range.getLength());
			if (from < to)
				digest.update(data, from - offset, to - from);
		}
		return validity;
	}

	/**
	 * Verifies the signature over the digest of the signed bytes; when it holds, validates the
	 * certificate chain of the signedData, the signer's certificate first.
	 */
	public void finish() {
		// Without a digest, start has already recorded why the signature cannot be read.
		if (digest == null)
			return;
		validity.setTested(true);
		Vector chain = new Vector();
		try {
			byte[] rangeDigest = digest.digest();
			CMSSignedData checked = signedData;
			boolean contentMatches = true;
			if (signedData.getSignedContent() == null) {
				Hashtable hashes = new Hashtable();
				hashes.put(signerInfo.getDigestAlgOID(), rangeDigest);
				// Rebuilding around the computed digest makes verify compare the signer's message
				// digest with the signed bytes.
				checked = new CMSSignedData(hashes, contents);
			} else {
				// For sha1 the encapsulated content must equal the SHA-1 of the signed bytes.
				contentMatches = Arrays.equals((byte[]) signedData.getSignedContent().getContent(), rangeDigest);
			}
			SignerInformation signer = (SignerInformation) checked.getSignerInfos().getSigners().iterator().next();

			CertStore certs = checked.getCertificatesAndCRLs("Collection", (String) null);
			// Found by the signer's issuer and serial; none throws, which is recorded as an
			// invalid signature.
			X509Certificate signerCert = (X509Certificate) certs.getCertificates(signer.getSID()).iterator().next();
			validity.setValidSignature(contentMatches
					&& signer.verify(signerCert.getPublicKey(), new BouncyCastleProvider()));

			chain.add(signerCert);
			// A null selector returns every certificate; all but the signer's follow it in the
			// chain.
			Collection others = certs.getCertificates(null);
			for (Iterator it = others.iterator(); it.hasNext();) {
				Object cert = it.next();
				if (!cert.equals(signerCert))
					chain.add(cert);
			}
		} catch (Throwable cause) {
			validity.setValidSignature(false);
			validity.setException(cause, "Error Validating Signature.");
			return;
		}

		// The chain is checked only for a matching signature, so a mismatch shows as invalid
		// rather than a warning.
		if (!validity.isValidSignature())
			return;

		try {
			// Null trust store and date: the JDK's default trusted certificates, at the current
			// time.
			CertificateValidator.validate(chain, null, null, validity);
		} catch (Throwable cause) {
			validity.setValidCertificateChain(false);
			validity.setException(cause, "Error Validating Certificate Chain.");
		}
	}

	public SignatureValidity getResult() {
		return validity;
	}

	public SignatureValidity getValidity() {
		return validity;
	}

	/**
	 * Unknown until checked, then invalid when the signature does not match the signed bytes, a
	 * warning when it does but the chain is not trusted, and valid otherwise.
	 */
	public SignatureIcon getIcon() {
		if (!validity.isTested())
			return SignatureIcon.UNKNOWN;
		if (!validity.isValidSignature())
			return SignatureIcon.INVALID;
		if (!validity.isValidCertificateChain())
			return SignatureIcon.WARNING;
		return SignatureIcon.VALID;
	}
}
