/*
 * Builds a detached PKCS#7/CMS SignedData blob for a document that arrives piece by piece. The
 * constructor chooses a digest and a matching digest-with-key Signature, and copies the
 * certificate chain and CRLs. The update overloads feed document bytes only into the
 * MessageDigest. sign() then finishes that hash, stores it in a message-digest signed attribute,
 * signs the DER encoding of the signed attributes with the private key, and wraps the result
 * together with the certificates and any CRLs. Every update must come before sign(), because
 * sign() completes the digest.
 */
package com.solvalio.pdfProcess.signing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.security.SignatureAlgorithms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Accumulates the bytes of a document, then signs them.
 */
public class Pkcs7Signer {
	/**
	 * Signs only the encoded signed attributes inside sign(); it never sees the document bytes
	 * directly.
	 */
	private Signature signer;
	/**
	 * Hashes the document bytes, and its result becomes the message-digest attribute value.
	 */
	private MessageDigest digest;
	private Certificate signerCertificate;
	private Certificate [] certificateChain;
	private CRL [] crls;
	/**
	 * Kept as a bare name such as "SHA256" so sign() can look up its OID; it is also the first
	 * half of the Signature algorithm name.
	 */
	private String digestAlgorithm;
	private String keyAlgorithm;
	
	/**
	 * Unpacks the key, the chain and the signer certificate from the signing information and
	 * delegates to the full constructor.
	 */
	public Pkcs7Signer(SigningInformation si, CRL [] certificateRevocationLists, String digestAlgorithm, boolean detached) throws GeneralSecurityException {
		this(si.getPrivateKey(), si.getCertificateChain(), si.getSignerCertificate(), certificateRevocationLists, digestAlgorithm, detached);
	}

	public Pkcs7Signer(PrivateKey privateKey, Certificate[] certChain,
			Certificate signerCertificate, CRL[] certificateRevocationLists, String digestAlgorithm,
			boolean includeCertificates) throws GeneralSecurityException {
		this.digestAlgorithm = digestAlgorithm;
		keyAlgorithm = privateKey.getAlgorithm();
		
		digest = MessageDigest.getInstance(digestAlgorithm);
		// The JCA name is built by joining strings, so "SHA256" + "with" + "RSA" gives
		// "SHA256withRSA"; an unknown pairing fails here with a GeneralSecurityException rather
		// than later in sign().
		signer = Signature.getInstance(digestAlgorithm + "with" + privateKey.getAlgorithm());
		signer.initSign(privateKey);

		this.signerCertificate = signerCertificate;
		// The array is copied, so later changes to the caller's array do not change what sign()
		// embeds; certChain must not be null.
		certificateChain = new Certificate[certChain.length];
		System.arraycopy(certChain, 0, certificateChain, 0, certChain.length);
		
		// A null CRL array becomes an empty one, so the crls.length checks in sign() skip both CRL
		// blocks instead of failing.
		if (certificateRevocationLists == null) {
			crls = new CRL[0];
		} else {
			crls = new CRL[certificateRevocationLists.length];
			System.arraycopy(certificateRevocationLists, 0, crls, 0, certificateRevocationLists.length);
		}
	}

	/**
	 * Only the digest is fed here; the Signature object is untouched until sign.
	 */
	public void update(byte[] buf) throws SignatureException {
		digest.update(buf);
	}

	public void update(byte[] buf, int off, int len) throws SignatureException {
		digest.update(buf, off, len);
	}

	public void update (byte buf) throws SignatureException {
		digest.update(buf);
	}

	/**
	 * Create the signature based on the accumulated data.
	 * 
	 * @return a signature embodying the document's data, signing certificate chain, and certificate revocation lists.
	 * @throws GeneralSecurityException if there is a failure in the crypto layer.
	 */
	public byte[] sign() throws GeneralSecurityException, PDFException {
		try {
			final int CMS_VERSION = 1;
			
			// digest() finishes the hash over everything passed to update and resets the
			// MessageDigest.
			byte[] hashBytes = digest.digest();

			// digest algorithms
			ASN1EncodableVector digestAlgVect = new ASN1EncodableVector();
			// The same OID is used both in the SignedData digest-algorithm set and in the
			// SignerInfo digest algorithm.
			String digestOid = SignatureAlgorithms.getDigestOid(digestAlgorithm);
			digestAlgVect.add(new AlgorithmIdentifier(new DERObjectIdentifier(digestOid), null));
			DERSet digestAlgorithms = new DERSet(digestAlgVect);

			// content info
			DERSequence contentInfo = new DERSequence(new DERObjectIdentifier("1.2.840.113549.1.7.1"));

			// certificates
			ASN1EncodableVector c = new ASN1EncodableVector();
			// Each certificate is parsed back from its encoded bytes into an ASN.1 object so it
			// can sit in the DER set.
			for (int i = 0; i < certificateChain.length; i++) {
				byte [] encCertificate = certificateChain[i].getEncoded();
				DERObject o = new ASN1InputStream(
						new ByteArrayInputStream(encCertificate)).readObject();
				c.add(o);
			}
			DERSet certificates = new DERSet(c);

			// signer infos
			ASN1EncodableVector signerInfos = new ASN1EncodableVector();

			// version
			signerInfos.add(new DERInteger(CMS_VERSION));
			
			// issuer and serial number of the signer certificate
			IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(new X509Name((ASN1Sequence)getIssuer(((X509Certificate)signerCertificate).getTBSCertificate())), new DERInteger(((X509Certificate)signerCertificate).getSerialNumber()));
			// The signer is named by issuer and serial number; getIssuer pulls the issuer field
			// out of the raw TBSCertificate bytes.
			signerInfos.add(iasn);
			
			// digest alg
			signerInfos.add(new AlgorithmIdentifier(new DERObjectIdentifier(digestOid), new DERNull()));
			
			// authenticated attributes
			ASN1EncodableVector signedAttrsList = new ASN1EncodableVector();

			// Content-Type authenticated attribute
			ASN1EncodableVector contentTypeVect = new ASN1EncodableVector();
			contentTypeVect.add(new DERObjectIdentifier("1.2.840.113549.1.9.3"));
			ASN1EncodableVector contenTypes = new ASN1EncodableVector();
			contenTypes.add(new DERObjectIdentifier("1.2.840.113549.1.7.1"));
			contentTypeVect.add(new DERSet(contenTypes));
			signedAttrsList.add(new DERSequence(contentTypeVect));

			// signing-time authenticated attribute
			ASN1EncodableVector signingTimeVect = new ASN1EncodableVector();
			signingTimeVect.add(new DERObjectIdentifier("1.2.840.113549.1.9.5"));
			ASN1EncodableVector signingTimes = new ASN1EncodableVector();
			signingTimes.add(new DERUTCTime(new Date()));
			signingTimeVect.add(new DERSet(signingTimes));
			signedAttrsList.add(new DERSequence(signingTimeVect));

			// message-digest authenticated attribute
			ASN1EncodableVector messageDigestVect = new ASN1EncodableVector();
			messageDigestVect.add(new DERObjectIdentifier(
					"1.2.840.113549.1.9.4"));
			ASN1EncodableVector messageDigests = new ASN1EncodableVector();
			messageDigests.add(new DEROctetString(hashBytes));
			messageDigestVect.add(new DERSet(messageDigests));
			signedAttrsList.add(new DERSequence(messageDigestVect));

			// CRL authenticated attribute
			if (crls.length > 0) {
				// This attribute is added only when CRLs were supplied; they go into a set holding
				// a sequence that wraps an explicit [0] tag around the sequence of CRLs.
				ASN1EncodableVector crlVect = new ASN1EncodableVector();
				crlVect.add(new DERObjectIdentifier("1.2.840.113583.1.1.8"));
				ASN1EncodableVector toHash = new ASN1EncodableVector();
				for (int i = 0; i < crls.length; i++) {
					byte[] enc = ((X509CRL) crls[i]).getEncoded();
					DERObject o = new ASN1InputStream(
							new ByteArrayInputStream(enc)).readObject();
					toHash.add(o);
				}
				DERSequence seq1 = new DERSequence(toHash);
				DERTaggedObject seq2 = new DERTaggedObject(true, 0, seq1);
				crlVect.add(new DERSet(new DERSequence(seq2)));
				signedAttrsList.add(new DERSequence(crlVect));
			}
			// Inside the SignerInfo the attributes sit under an implicit [0] tag, but CMS computes
			// the signature over the same set encoded as a plain DER SET, which the re-encoding
			// below produces.
			DERTaggedObject signedAttrs = new DERTaggedObject(false, 0, new DERSet(signedAttrsList));
			signerInfos.add(signedAttrs);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DEROutputStream dos = new DEROutputStream(baos);
			dos.writeObject(new DERSet(signedAttrsList));
			dos.close();
			byte[] sattrsbuf = baos.toByteArray();
			
			// Only the signed attributes pass through the Signature object; the document is bound
			// in through the message-digest attribute.
			signer.update(sattrsbuf);

			// encryption algorithm
			String algOid = SignatureAlgorithms.getKeyAlgorithmOid(keyAlgorithm);
			// The OID is looked up from the private key's algorithm name, which the constructor
			// saved.
			signerInfos.add(new AlgorithmIdentifier(new DERObjectIdentifier(algOid), new DERNull()));
			
			// signature
			byte[] signedData = signer.sign();
			DEROctetString das = new DEROctetString(signedData);
			signerInfos.add(das);

			// content
			ASN1EncodableVector cont1 = new ASN1EncodableVector();
			// The SignedData body follows CMS order: version, digest algorithms, content info,
			// certificates under implicit [0], optional CRLs under implicit [1], then a set
			// holding this single SignerInfo.
			cont1.add(new DERInteger(CMS_VERSION));

			// signing data
			cont1.add(digestAlgorithms);
			// The content info carries only a content type and no content, so the document bytes
			// are covered only through their hash.
			cont1.add(contentInfo);
			DERTaggedObject dta = new DERTaggedObject(false, 0, certificates);
			cont1.add(dta);

			// CRLs
			if (crls.length > 0) {
				ASN1EncodableVector v = new ASN1EncodableVector();
				for (int i = 0; i < crls.length; i++) {
					byte[] enc = ((X509CRL) crls[i]).getEncoded();
					DERObject o = new ASN1InputStream(
							new ByteArrayInputStream(enc)).readObject();
					v.add(o);
				}
				DERSet derCrls = new DERSet(v);
				DERTaggedObject dt = new DERTaggedObject(false, 1, derCrls);
				cont1.add(dt);
			}
			
			cont1.add(new DERSet(new DERSequence(signerInfos)));
			ASN1EncodableVector v = new ASN1EncodableVector();
			// The outer ContentInfo pairs a content-type OID with the body under an explicit [0]
			// tag, and its DER bytes are the return value.
			v.add(new DERObjectIdentifier("1.2.840.113549.1.7.2"));
			v.add(new DERTaggedObject(0, new DERSequence(cont1)));
			baos = new ByteArrayOutputStream();
			dos = new DEROutputStream(baos);
			dos.writeObject(new DERSequence(v));
			dos.close();
			
			return baos.toByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// Failures while parsing or encoding ASN.1 reach the caller as a PDFException that
			// carries the I/O message.
			throw new PDFException("Error creating PKCS#7 signature: " + ioe.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the issuer Name from an encoded TBSCertificate. In a v3 certificate the first
	 * element is the explicit [0] version, so the order is version, serial, signature algorithm,
	 * issuer, and the issuer is index 3. A v1 certificate has no version element, so the issuer is
	 * index 2.
	 */
	private DERObject getIssuer(byte[] enc) throws PDFException {
		try {
			ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(
					new ByteArrayInputStream(enc)).readObject();
			return (DERObject) seq.getObjectAt(seq.getObjectAt(0) instanceof DERTaggedObject ? 3 : 2);
		} catch (IOException ioe) {
			throw new PDFException("Error reading from byte array."); //$NON-NLS-1$
		}
	}
}
