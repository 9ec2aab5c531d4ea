/*
 * Maps signature-related OIDs to algorithm names and back, for digests and for key algorithms. A
 * static initializer fills the four lookup maps once, before any method can run, and the four
 * static methods only read them afterwards. The OID-to-name maps take many OIDs per name, so
 * combined signature OIDs also resolve to a family or digest name. The name-to-OID maps hold one
 * OID per name, and each of those OIDs maps back to the same name. Name lookups need exact
 * spelling: "sha1" finds nothing, only "SHA1" does.
 */
package com.solvalio.pdf.security;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedDataGenerator;

/**
 * Contains common OIDs and algorithm names used for digital signatures.
 */
public class SignatureAlgorithms {
	// Attribute OIDs
	public static final String messageDigestOid = "1.2.840.113549.1.9.4";
	
	// Adobe private OID
	public static final String adobePdfOid = "1.2.840.113583.1.1.8";
	
	// CMS type OIDs
	public static final String pkcs7DataOid = "1.2.840.113549.1.7.1";
	public static final String pkcs7SignedDataOid = "1.2.840.113549.1.7.2";
	
	public static final String contentTypeOid = "1.2.840.113549.1.9.3";
	public static final String signingTimeOid = "1.2.840.113549.1.9.5";
	
	/**
	 * A map of Key algorithm OIDs to Key algorithm names
	 */
	private static final Map keyAlgorithmsByOid = new HashMap();
	
	/**
	 * A map of Key algorithm names to key algorithm OIDs
	 */
	private static final Map keyOidsByName = new HashMap();

	/**
	 * A map of Digest algorithm OIDs to Digest algorithm names
	 */
	private static final Map digestNamesByOid = new HashMap();
	
	/**
	 * A map of Digest algorithm names to digest algorithm OIDs
	 */
	private static final Map digestOidsByName = new HashMap();
	
	static {
		// Combined signature OIDs such as DSA with SHA-1 are filed under their key family, so
		// getKeyAlgorithmName returns "DSA" for both a key OID and a signature OID.
		keyAlgorithmsByOid.put(X9ObjectIdentifiers.id_dsa_with_sha1.getId(), "DSA");
		keyAlgorithmsByOid.put(X9ObjectIdentifiers.id_dsa.getId(), "DSA");
		keyAlgorithmsByOid.put(OIWObjectIdentifiers.dsaWithSHA1.getId(), "DSA");

		keyAlgorithmsByOid.put(PKCSObjectIdentifiers.rsaEncryption.getId(),"RSA");
		keyAlgorithmsByOid.put(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId(), "RSA");
		keyAlgorithmsByOid.put("1.3.36.3.3.1", "RSA");
		keyAlgorithmsByOid.put(X509ObjectIdentifiers.id_ea_rsa.getId(), "RSA");
		
		// All ECDSA-with-digest OIDs collapse to the single name "ECDSA"; the digest part is not
		// recoverable from this map.
		keyAlgorithmsByOid.put(CMSSignedDataGenerator.ENCRYPTION_ECDSA, "ECDSA");
		keyAlgorithmsByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA2.getId(), "ECDSA");
		keyAlgorithmsByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA224.getId(), "ECDSA");
		keyAlgorithmsByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA256.getId(), "ECDSA");
		keyAlgorithmsByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA384.getId(), "ECDSA");
		keyAlgorithmsByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA512.getId(), "ECDSA");
		
		// RSA-PSS gets its own name, distinct from plain "RSA".
		keyAlgorithmsByOid.put(CMSSignedDataGenerator.ENCRYPTION_RSA_PSS, "RSAandMGF1");

		keyAlgorithmsByOid.put(CryptoProObjectIdentifiers.gostR3410_94.getId(), "GOST3410");
		keyAlgorithmsByOid.put(CryptoProObjectIdentifiers.gostR3410_2001.getId(), "ECGOST3410");

		keyAlgorithmsByOid.put("1.3.6.1.4.1.5849.1.6.2", "ECGOST3410");
		keyAlgorithmsByOid.put("1.3.6.1.4.1.5849.1.1.5", "GOST3410");
		
		// Each name gets exactly one OID here, the plain key OID rather than a combined signature
		// OID, so getKeyAlgorithmOid("DSA") yields id_dsa.
		keyOidsByName.put("DSA", X9ObjectIdentifiers.id_dsa.getId());
		keyOidsByName.put("RSA", PKCSObjectIdentifiers.rsaEncryption.getId());
		keyOidsByName.put("ECDSA", CMSSignedDataGenerator.ENCRYPTION_ECDSA);
		keyOidsByName.put("RSAandMGF1", CMSSignedDataGenerator.ENCRYPTION_RSA_PSS);
		keyOidsByName.put("GOST3410", CryptoProObjectIdentifiers.gostR3410_94.getId());
		keyOidsByName.put("ECGOST3410", CryptoProObjectIdentifiers.gostR3410_2001.getId());
		
		// HashMap.put replaces the value stored for this key on the line above, so
		// getKeyAlgorithmOid("ECGOST3410") returns this string.
		keyOidsByName.put("ECGOST3410", "1.3.6.1.4.1.5849.1.6.2");

		// Plain digest OIDs; the reverse map below uses exactly these, so getDigestOid("SHA256")
		// then getDigestName gives "SHA256" again.
		digestNamesByOid.put(PKCSObjectIdentifiers.md5.getId(), "MD5");
		digestNamesByOid.put(OIWObjectIdentifiers.idSHA1.getId(), "SHA1");
		digestNamesByOid.put(NISTObjectIdentifiers.id_sha224.getId(), "SHA224");
		digestNamesByOid.put(NISTObjectIdentifiers.id_sha256.getId(), "SHA256");
		digestNamesByOid.put(NISTObjectIdentifiers.id_sha384.getId(), "SHA384");
		digestNamesByOid.put(NISTObjectIdentifiers.id_sha512.getId(), "SHA512");

		// RSA signature OIDs resolve to their digest name, so a signature algorithm OID passed as
		// a digest OID still yields, for example, "SHA256".
		digestNamesByOid.put(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId(), "SHA1");
		digestNamesByOid.put(PKCSObjectIdentifiers.sha224WithRSAEncryption.getId(), "SHA224");
		digestNamesByOid.put(PKCSObjectIdentifiers.sha256WithRSAEncryption.getId(),"SHA256");
		digestNamesByOid.put(PKCSObjectIdentifiers.sha384WithRSAEncryption.getId(),"SHA384");
		digestNamesByOid.put(PKCSObjectIdentifiers.sha512WithRSAEncryption.getId(),"SHA512");

		digestNamesByOid.put(TeleTrusTObjectIdentifiers.ripemd128.getId(), "RIPEMD128");
		digestNamesByOid.put(TeleTrusTObjectIdentifiers.ripemd160.getId(), "RIPEMD160");
		digestNamesByOid.put(TeleTrusTObjectIdentifiers.ripemd256.getId(), "RIPEMD256");
		digestNamesByOid.put(CryptoProObjectIdentifiers.gostR3411.getId(), "GOST3411");
		
		digestNamesByOid.put("1.3.6.1.4.1.5849.1.2.1", "GOST3411");

		// Only plain digest OIDs are stored here, never the RSA signature OIDs that map to the
		// same names.
		digestOidsByName.put("MD5", PKCSObjectIdentifiers.md5.getId());
		digestOidsByName.put("SHA1", OIWObjectIdentifiers.idSHA1.getId());
		digestOidsByName.put("SHA224", NISTObjectIdentifiers.id_sha224.getId());
		digestOidsByName.put("SHA256", NISTObjectIdentifiers.id_sha256.getId());
		digestOidsByName.put("SHA384", NISTObjectIdentifiers.id_sha384.getId());
		digestOidsByName.put("SHA512", NISTObjectIdentifiers.id_sha512.getId());

		digestOidsByName.put("RIPEMD128", TeleTrusTObjectIdentifiers.ripemd128.getId());
		digestOidsByName.put("RIPEMD160", TeleTrusTObjectIdentifiers.ripemd160.getId());
		digestOidsByName.put("RIPEMD256", TeleTrusTObjectIdentifiers.ripemd256.getId());
		digestOidsByName.put("GOST3411", CryptoProObjectIdentifiers.gostR3411.getId());
		
	}
	
	/**
	 * Returns the name of the given digest OID, or the OID itself if it is unknown.
	 * @param digestAlgorithmOid
	 */
	public static String getDigestName(String digestAlgorithmOid) {
		// A null argument finds no entry, since no null key is stored, and so is returned
		// unchanged as null.
		String digestName = (String)digestNamesByOid.get(digestAlgorithmOid);
		if (digestName != null) {
			return digestName;
		}
		// Unknown OIDs come back as themselves, so callers get a printable value and cannot tell a
		// miss from a hit by a null check.
		return digestAlgorithmOid;
	}

	/**
	 * Returns the name of the given key algorithm OID, or the OID itself if it is unknown.
	 * @param keyAlgOid
	 */
	public static String getKeyAlgorithmName(String keyAlgOid) {
		// Same fallback as getDigestName: an unknown key OID is returned unchanged rather than
		// null.
		String keyName = (String)keyAlgorithmsByOid.get(keyAlgOid);
		if (keyName != null) {
			return keyName;
		}
		return keyAlgOid;
	}

	/**
	 * Returns the digest OID for the given digest algorithm name.
	 * @param digestAlgorithmName
	 */
	public static String getDigestOid(String digestAlgorithmName) {
		// Unlike the OID lookups, an unknown or wrongly cased name gives null, so callers must
		// check the result.
		return (String)digestOidsByName.get(digestAlgorithmName);
	}

	/**
	 * Returns the key algorithm OID for the given key algorithm name.
	 * @param keyAlgName
	 */
	public static String getKeyAlgorithmOid(String keyAlgName) {
		// Returns null for names not listed, including "RSA" spelled in lower case.
		return (String)keyOidsByName.get(keyAlgName);
	}
}
