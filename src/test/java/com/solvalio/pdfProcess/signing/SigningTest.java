/*
 * Tests signing support: a PKCS#7 signature made over byte ranges and checked in 64-byte chunks by
 * PKCS7Validator, a distinguished-name parser given a backslash escape, and listing the signing
 * certificates of a PKCS#12 store. makeCertificate builds two RSA key pairs and a chain of two
 * certificates with BouncyCastle, storing them in static fields that every test here uses.
 * identity rebuilds that chain and wraps it for other signing tests.
 */
package com.solvalio.pdfProcess.signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.security.ByteRangeEntry;
import com.solvalio.pdf.security.PKCS7Validator;
import com.solvalio.pdf.security.SignatureIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SigningTest {
	/**
	 * keys belong to the self-signed issuer and signerKeys to the certificate that issuer signed.
	 */
	static KeyPair keys, signerKeys;
	static X509Certificate cert, signerCert;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A key whose certificate "CN=Signer, O=Solvalio" is issued by the self-signed "CN=Test Signer, O=Solvalio", with
	 * that chain of two; the other signing tests share it.
	 */
	public static SigningInformation identity() throws Exception {
		// Calling makeCertificate again makes fresh keys and replaces the shared static fields.
		makeCertificate();
		return new SigningInformation(signerKeys.getPrivate(), new Certificate[] { signerCert, cert }, "Berlin", "Approved", "me@example.com");
	}

	@BeforeClass
	public static void makeCertificate() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		keys = kpg.generateKeyPair();
		signerKeys = kpg.generateKeyPair();
		X500Principal name = new X500Principal("CN=Test Signer, O=Solvalio");
		cert = certificate(name, keys, name);
		signerCert = certificate(new X500Principal("CN=Signer, O=Solvalio"), signerKeys, name);
	}

	/**
	 * Every certificate is signed with keys' private key. With subject equal to issuer this gives
	 * the self-signed root, and otherwise a certificate issued by it.
	 */
	private static X509Certificate certificate(X500Principal subject, KeyPair subjectKeys, X500Principal issuer) throws Exception {
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		// Serial 1 marks the self-issued root and 2 marks the other certificate.
		gen.setSerialNumber(BigInteger.valueOf(subject.equals(issuer) ? 1 : 2));
		gen.setIssuerDN(issuer);
		gen.setSubjectDN(subject);
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		// Valid from a minute before now until 86400000 ms, that is 24 hours, later.
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(subjectKeys.getPublic());
		gen.setSignatureAlgorithm("SHA256withRSA");
		return gen.generate(keys.getPrivate());
	}

	/** Checks file as AcroFormImpl.checkSignatures does: start, 64-byte chunks with their offsets, finish. */
	private static PKCS7Validator check(byte[] contents, Vector ranges, byte[] file) {
		PKCS7Validator v = new PKCS7Validator(contents, ranges);
		v.start();
		for (int off = 0; off < file.length; off += 64) {
			byte[] chunk = new byte[Math.min(64, file.length - off)];
			System.arraycopy(file, off, chunk, 0, chunk.length);
			// The chunk's absolute offset lets the validator keep only the bytes inside the
			// ranges. A 300-byte file arrives as four chunks of 64 and a last chunk of 300 - 256 =
			// 44.
			v.update(chunk, off, chunk.length);
		}
		v.finish();
		return v;
	}

	@Test
	public void signatureOverByteRangesValidatesAndDetectsChange() throws Exception {
		byte[] file = new byte[300];
		for (int i = 0; i < file.length; i++)
			file[i] = (byte) ('a' + i % 26);
		// signed: [0,100) and [140,300); the Contents placeholder [100,140) is left out
		SigningInformation info = new SigningInformation(keys.getPrivate(), new Certificate[] { cert }, "Here", "Test", null);
		Pkcs7Signer signer = new Pkcs7Signer(info, null, "SHA256", false);
		// The signer is fed exactly the bytes of the two ranges, 0 to 100 and 140 to 300.
		signer.update(file, 0, 100);
		signer.update(file, 140, 160);
		byte[] sig = signer.sign();

		// Contents is read back zero padded, as SignatureContext reserves it
		byte[] contents = new byte[8192];
		System.arraycopy(sig, 0, contents, 0, sig.length);
		Vector ranges = new Vector();
		ranges.add(new ByteRangeEntry(0, 100));
		// Each entry is an offset and a length, so 140 + 160 ends at the file's 300 bytes.
		ranges.add(new ByteRangeEntry(140, 160));
		file[120] = 'X'; // outside the ranges: no effect

		PKCS7Validator ok = check(contents, ranges, file);
		assertTrue(ok.getValidity().isValidSignature());
		// self-signed, not in the default trust store
		assertFalse(ok.getValidity().isValidCertificateChain());
		// A valid signature with an untrusted chain gets the warning icon.
		assertSame(SignatureIcon.WARNING, ok.getIcon());

		// Flipping one bit at 200, inside the second range, changes the digest.
		file[200] ^= 1;
		PKCS7Validator bad = check(contents, ranges, file);
		assertFalse(bad.getValidity().isValidSignature());
		assertSame(SignatureIcon.INVALID, bad.getIcon());

		// unreadable contents: the error that start records stays
		PKCS7Validator unreadable = check(new byte[] { 1, 2, 3 }, ranges, file);
		// The failure is reported as the error that start recorded rather than a
		// NullPointerException from the later calls.
		assertFalse(unreadable.getValidity().getException() instanceof NullPointerException);
		assertSame(SignatureIcon.INVALID, unreadable.getIcon());
	}

	/**
	 * The timeout fails the test instead of letting it hang if parsing never ends.
	 */
	@Test(timeout = 10000)
	public void nameWithABackslashBeforeALetterIsRead() throws Exception {
		Vector rdns = new DistinguishedNameParser("CN=a\\zb", false).parseRdns();
		// The backslash is dropped and the letter after it kept.
		assertEquals("azb", ((DistinguishedNameParser.Rdn) rdns.get(0)).getValue("cn"));
	}

	@Test
	public void listsCommonNameFromPkcs12() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// One key entry, alias "me", carries the self-signed certificate, and both the key and the
		// store use the password "pw".
		ks.setKeyEntry("me", keys.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
		File f = tmp.newFile("id.p12");
		FileOutputStream out = new FileOutputStream(f);
		ks.store(out, "pw".toCharArray());
		out.close();

		Vector list = KeyStores.listSigningCertificates(KeyStores.loadPkcs12(f, "pw"));
		assertEquals(1, list.size());
		SigningCertificateInfo info = (SigningCertificateInfo) list.get(0);
		assertEquals("me", info.alias);
		assertEquals("Test Signer", info.subjectName);
		// For the self-signed certificate the subject and issuer common names are the same.
		assertEquals("Test Signer", info.issuerName);
	}
}
