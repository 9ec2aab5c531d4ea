package com.solvalio.pdfProcess.signing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.SignatureAlgorithms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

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
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * Builds a PKCS#7 signedData structure around a detached signature of the data passed to update.
 */
public class Pkcs7Signer
{
	/* The signature engine */
	private Signature signature;
	
	/* The certificate of the signer */
	private Certificate signerCertificate;
	
	/* The certificates included in the PKCS#7 signature */
	private Certificate[] certificates;
	
	private CRL[] crls;

	private String digestName;

	private String keyAlgorithm;

	/* Copy of all data passed to the signature engine */
	ByteArrayOutputStream buffer;
	public Pkcs7Signer(PrivateKey privateKey, Certificate[] certificates,
			Certificate signerCertificate, CRL[] crls, String digestName,
			boolean includeCertificates) throws GeneralSecurityException
	{
		this.digestName = digestName;
		this.keyAlgorithm = privateKey.getAlgorithm();
		
		/* Create the signature */
		signature = Signature.getInstance(digestName + "with" + privateKey.getAlgorithm());

		/* Init the signature for signing */
		signature.initSign(privateKey);

		/* All of the included certificates */
		this.signerCertificate = signerCertificate; 
		// Copies the arrays so later changes made by the caller do not reach this signer; a null
		// certificates array throws here.
		this.certificates = new Certificate[certificates.length];
		System.arraycopy(certificates, 0, this.certificates, 0, certificates.length);

		if (crls == null)
			this.crls = new CRL[0];
		else
		{
			this.crls = new CRL[crls.length];
			System.arraycopy(crls, 0, this.crls, 0, crls.length);
		}
		
		buffer = new ByteArrayOutputStream();
	}
	
	/**
	 * Add data to sign
	 * @param bytes
	 * @throws SignatureException
	 */
	public void update(byte[] bytes) throws SignatureException
	{
		signature.update(bytes);
		buffer.write(bytes, 0, bytes.length);
	}
	
	/**
	 * Add data to sign
	 * @param bytes
	 * @param offset
	 * @param length
	 * @throws SignatureException
	 */
	public void update(byte[] bytes, int offset, int length) throws SignatureException
	{
		signature.update(bytes, offset, length);
		buffer.write(bytes, offset, length);
	}

	/**
	 * Add data to sign
	 * @param b
	 * @throws SignatureException
	 */
	public void update(byte b) throws SignatureException
	{
		signature.update(b);
		buffer.write(b);
	}
	
	/**
	 * Perform the signature
	 * @throws GeneralSecurityException
	 * @throws PDFException 
	 */
	public byte[] sign() throws GeneralSecurityException, PDFException
	{
		try
		{
			String digestOid = SignatureAlgorithms.getDigestOid(digestName);
			
			ASN1EncodableVector signingAlgo = new ASN1EncodableVector();
			signingAlgo.add(new AlgorithmIdentifier(new DERObjectIdentifier(digestOid), null));
			
			DERSet algorithms = new DERSet(signingAlgo);
			
			// Version value written at the top of signedData.
			byte version = 1;
			
			// content type: data
			DERSequence contentTypeSeq = new DERSequence(new DERObjectIdentifier("1.2.840.113549.1.7.1"));
			
			// certificate tags (deserialization from bytes)
			ASN1EncodableVector v = new ASN1EncodableVector();
			for (int i = 0; i < certificates.length; i++){
				// Each certificate is parsed again from its encoding to get an ASN.1 object to put
				// in the set.
				v.add(new ASN1InputStream(new ByteArrayInputStream(certificates[i].getEncoded())).readObject());
			}
			
			DERSet certs = new DERSet(v);
			
			// signing info
			ASN1EncodableVector v2 = new ASN1EncodableVector();
			// Version value of the signer info.
			v2.add(new DERInteger(1));
			
			v2.add(new IssuerAndSerialNumber(new X509Name((ASN1Sequence)getIssuerName(((X509Certificate)signerCertificate).getTBSCertificate())), new DERInteger(((X509Certificate)signerCertificate).getSerialNumber())));
			
			v2.add(new AlgorithmIdentifier(new DERObjectIdentifier(digestOid), new DERNull()));
			String keyAlgoOid = SignatureAlgorithms.getKeyAlgorithmOid(keyAlgorithm);
			
			v2.add(new AlgorithmIdentifier(new DERObjectIdentifier(keyAlgoOid), new DERNull()));

			// Completes the signature over all updated data; the engine is reset afterwards, so a
			// second call signs fresh data.
			byte[] sig = signature.sign();
			v2.add(new DEROctetString(sig));
			
			ASN1EncodableVector v3 = new ASN1EncodableVector();
			v3.add(new DERInteger(version));
			v3.add(algorithms);
			
			v3.add(contentTypeSeq);
			
			// Certificates use implicit tag 0; CRLs, only when some are given, use tag 1.
			v3.add(new DERTaggedObject(false, 0, certs));
			
			if (crls.length > 0)
			{
				ASN1EncodableVector v4 = new ASN1EncodableVector();
				for (int i = 0; i < crls.length; i++){					
					v4.add(new ASN1InputStream(new ByteArrayInputStream(((X509CRL)crls[i]).getEncoded())).readObject());
				}
				
				DERSet crl = new DERSet(v4);
				v3.add(new DERTaggedObject(false, 1, crl));
			}
			
			v3.add(new DERSet(new DERSequence(v2)));
			
			ASN1EncodableVector v5 = new ASN1EncodableVector();
			v5.add(new DERObjectIdentifier("1.2.840.113549.1.7.2"));
		
			
			// The content type OID goes with the signedData under explicit tag 0.
			v5.add(new DERTaggedObject(0, new DERSequence(v3)));
			
			ByteArrayOutputStream myOut = new ByteArrayOutputStream();
			DEROutputStream derOut = new DEROutputStream(myOut);
			derOut.writeObject(new DERSequence(v5));
			derOut.close();
			
			// Writes every signed byte to a file in the working directory; failures are only
			// printed and do not stop signing.
			saveToFile(buffer.toByteArray(), "onsign.pdf");
			
			return myOut.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new PDFException("Error creating PKCS#7 signature: " + e.getMessage());
		}
	}
	
	public static void saveToFile(byte[] buffer, String name) {
	    try {
	      FileOutputStream fos = new FileOutputStream(name);
	      fos.write(buffer);
	      fos.close();
	    } catch (Throwable th) {
	      th.printStackTrace();
	    }

	}
	
	/*
	 * extracts the DERObject corresponding to the issuer from the TBSCertificate
	 */
	private DERObject getIssuerName(byte[] tbsCertificate) throws PDFException{
		try{
			ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(tbsCertificate));
			ASN1Sequence as = (ASN1Sequence)in.readObject();
			
			// Issuer is the third element of TBSCertificate, or the fourth when the optional
			// version field is tagged first.
			int pos = 2;
			
			if(as.getObjectAt(0) instanceof DERTaggedObject){
				pos = 3;
			}
			
			return (DERObject)as.getObjectAt(pos);
		}catch(IOException e){
			throw new PDFException("Error reading from byte array.");
		}
	}
}
