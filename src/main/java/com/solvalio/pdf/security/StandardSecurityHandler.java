package com.solvalio.pdf.security;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.objects.BooleanObject;
import com.solvalio.pdf.objects.NumberObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.decode.DigestBuilder;
import com.solvalio.license.RC4Cipher;
import com.solvalio.pdf.ui.Messages;
import com.solvalio.pdf.ui.PdfCrossRefWriter;
import com.solvalio.pdf.ui.PdfUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Random;

/**
 * Implements the "standard" PDF security handler.  The security handler uses RC4.
 */

public class StandardSecurityHandler extends PdfDictionary {
	
	/**
	 * Keys and values of the encryption dictionary
	 */
	private final static String filterKey = "Filter";
	private final static PdfName standardFilterName = new PdfName("Standard");
	private final static String versionKey = "V";
	private final static NumberObject version2 = new NumberObject(2);
	private final static String revisionKey = "R";
	private final static NumberObject revision3 = new NumberObject(3);
	private final static String encryptMetadataKey = "EncryptMetadata";
	
	private final static String ownerKey = "O";
	private final static String userKey = "U";
	private final static String permissionsKey = "P";
	private final static String lengthKey = "Length";
	
	private final static NumberObject length128 = new NumberObject(128);
	
	/**
	 * The document identifier that is mixed into the key computation.
	 */
	private char[] userPassword;
	
	/**
	 * The encryption key to use (after the user password has been authenticated)
	 */
	private byte[] fileKey;
	
	/**
	 * This is set to true if the owner password has been entered
	 */
	private boolean ownerPasswordUsed;
	
	/**
	 * This is the standard padding for encryption.
	 */
	private final byte[] padding = new byte[]{
			(byte)0x28, (byte)0xBF, (byte)0x4E, (byte)0x5E,
			(byte)0x4E, (byte)0x75, (byte)0x8A, (byte)0x41,
			(byte)0x64, (byte)0x00, (byte)0x4E, (byte)0x56,
			(byte)0xFF, (byte)0xFA, (byte)0x01, (byte)0x08,
			(byte)0x2E, (byte)0x2E, (byte)0x00, (byte)0xB6,
			(byte)0xD0, (byte)0x68, (byte)0x3E, (byte)0x80,
			(byte)0x2F, (byte)0x0C, (byte)0xA9, (byte)0xFE,
			(byte)0x64, (byte)0x53, (byte)0x69, (byte)0x7A
	};
	
	/**
	 * Create a new Standard Security Handler from the given Encryption Dictionary.  If a document
	 * identifier is given, the supplied passwords are authenticated so that the data can be decrypted.
	 * @param encryptionDict the encryption dictionary
	 * @param passwords the passwords to try
	 * @param userPassword the document identifier
	 * @throws PDFException
	 */
	public StandardSecurityHandler(PdfDictionary encryptionDict, IPassword passwords, char[] userPassword) throws PDFException {
		this.userPassword = userPassword;
		ownerPasswordUsed = false;
		
		PdfObject filterObj = encryptionDict.getObject(filterKey);
		if (filterObj.matches(standardFilterName.getName()) == false) {
			throw new PDFException("Unsupported encryption filter: " + filterObj.toString());
		}

		// Copy all entries from the encryption dictionary to us
		Enumeration<String> keys = encryptionDict.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			put(key, encryptionDict.get(key));
		}
		
		if (this.userPassword != null) {
			authenticate(passwords);
		}
	}
	
	/**
	 * Create a new Standard Security Handler that generates the encryption entries for the
	 * given passwords and permissions.
	 * 
	 * @param ownerPasswordStr the owner password to use
	 * @param userPasswordStr the user password to use
	 * @param permissions which permissions to turn on or off
	 * @param userPassword the document identifier
	 */
	public StandardSecurityHandler(String ownerPasswordStr, String userPasswordStr, PDFPermissions permissions, char[] userPassword) {
		this.ownerPasswordUsed = true;
		this.userPassword = userPassword;
		
		if (permissions == null) {
			permissions = new PDFPermissions();
		}
		
		// Reserved bits are set and bits 1 and 2 are cleared
		int permissionsFlag = permissions.getPermFlag();
		// Setting 0xFFFFF0C0 turns on bits 7, 8 and 13 to 32, and clearing 3 turns off bits 1 and
		// 2. For example, a flag of 0x4 becomes 0xFFFFF0C4.
		permissionsFlag = (permissionsFlag | 0xFFFFF0C0) & (~3);

		put(permissionsKey, new NumberObject(permissionsFlag));
		put(filterKey, standardFilterName);
		put(versionKey, version2);
		put(revisionKey, revision3);
		put(lengthKey, length128);

		// This runs after P is stored, and the same permissionsFlag is hashed into the file key.
		// The value checked later is the stored P, so the two must match.
		computeKeys(ownerPasswordStr, userPasswordStr, permissionsFlag, userPassword);		

	}
	
	/**
	 * This will compute the O, U and EncryptKey values.  These values will be used to encrypt the document.
	 * @param ownerPassword
	 * @param userPassword
	 * @param permissions
	 * @param docID
	 */
	private void computeKeys(String ownerPassword, String userPassword, int permissions, char[] docID) {
		// A null password falls back to the padding alone, which is the padded form of an empty
		// password.
		byte[] padOwnerPassword = padding;
		if (ownerPassword != null) {
			padOwnerPassword = padPassword(ownerPassword.getBytes(), padding);
		}
		byte[] padUserPassword = padding;
		if (userPassword != null) {
			padUserPassword = padPassword(userPassword.getBytes(), padding);
		}

		// Take the passed in owner password and turn it into a key.
		DigestBuilder md5 = new DigestBuilder();
		md5.update(padOwnerPassword);
		byte[] ownerKey = md5.digest(); 
		// The 16-byte digest goes through 50 more MD5 rounds, each over its full 16 bytes.
		ownerKey = hashRepeatedly(ownerKey, 16, 50);
		
		// Encrypt the padded user password with the owner key
		byte[] result = new byte[32];
		// This RC4 pass is the first of 20. hashWithKey adds the other 19 with the key XORed by 1
		// to 19, and checkOwnerPassword undoes them in reverse order.
		RC4Cipher rc4 = new RC4Cipher(ownerKey, 0, 16);
		rc4.crypt(padUserPassword, result);
		
		byte[] oValue = hashWithKey(result, ownerKey, 16, 19);

		// Store O
		put(StandardSecurityHandler.ownerKey, new PdfString(PdfUtils.toChars(oValue), PdfString.LITERAL));
		
		// Now we can generate the File Encryption Key for this user
		md5 = new DigestBuilder();
		// Pad the incoming user password
		md5.update(padUserPassword);
		
		// Add O string
		md5.update(oValue);
		
		// Add P
		md5.updateByte((byte)(permissions & 0x000000FF));
		// P is fed low byte first. The mask and shift keep exactly one byte per call, so the casts
		// lose nothing.
		md5.updateByte((byte)((permissions & 0x0000FF00) >> 8));
		md5.updateByte((byte)((permissions & 0x00FF0000) >> 16));
		// The shift is arithmetic and may carry sign bits, but the byte cast keeps only the low 8
		// bits.
		md5.updateByte((byte)((permissions & 0xFF000000) >> 24));

		// Now we add the doc ID
		md5.update(PdfUtils.toBytes(docID));
		
		// The file key is 16 bytes, which matches the Length of 128 bits written by the
		// constructor.
		fileKey = hashRepeatedly(md5.digest(), 16, 50); 
		
		// Compute U value using fileKey
		md5 = new DigestBuilder();
		md5.update(padding);
		md5.update(PdfUtils.toBytes(docID)); 
		
		result = new byte[16];
		rc4 = new RC4Cipher(fileKey, 0, 16);
		rc4.crypt(md5.digest(), result);
		byte[] computedUValueInit = hashWithKey(result, fileKey, 16, 19);

		// Only the first 16 bytes of U are compared in checkUserPasswordRev3. The remaining 16
		// bytes are filled here only so U has 32 bytes.
		byte[] uValue = new byte[32];
		Random r = new Random(System.currentTimeMillis());
		r.nextBytes(uValue);
		
		System.arraycopy(computedUValueInit, 0, uValue, 0, 16);
		// And store the U value for the user
		put(userKey, new PdfString(PdfUtils.toChars(uValue), PdfString.LITERAL));
	}

	private byte[] padPassword(byte[] password, byte[] padding) {
		byte[] pass = new byte[32];
		// Passwords longer than 32 bytes are cut to 32. Shorter ones are filled from the start of
		// the padding.
		if (password.length >= 32) {
			System.arraycopy(password, 0, pass, 0, 32);
		} else {
			// Copy on the data given
			System.arraycopy(password, 0, pass, 0, password.length);
			// Make up the padding
			System.arraycopy(padding, 0, pass, password.length, 32 - password.length);
		}
		return pass;
		
	}
	
	/**
	 * Encrypt the given data with the specific object and generation number.
	 * @param objNum
	 * @param genNum
	 * @param data
	 */
	public byte[] encryptBytes(int objNum, int genNum, byte[] data) {
		// Encrypt
		int lengthInBytes = PdfUtils.toInt(get(lengthKey)) / 8;
		// A Length below 8 bits gives 0 bytes, so the 5-byte (40-bit) key size is used.
		if (lengthInBytes == 0) {
			lengthInBytes = 5;
		}
		
		// The object key is the file key length plus 5, capped at 16. For example, 5 bytes gives
		// 10 and 16 bytes gives 16.
		int keyLength = Math.min(16, lengthInBytes + 5);

		// Generate the key by appending the doc key with the obj number and gen number.
		DigestBuilder md5 = new DigestBuilder();
		// fileKey must hold at least lengthInBytes bytes, so it has to be set by authenticate or
		// computeKeys before this is called.
		md5.update(fileKey, 0, lengthInBytes);
		// Only the low 3 bytes of the object number and the low 2 bytes of the generation number
		// go into the key.
		md5.updateInt(objNum, 3);
		md5.updateInt(genNum, 2);
		
		byte[] decryptedData = new byte[data.length];
		RC4Cipher rc4 = new RC4Cipher(md5.digest(), 0, keyLength);
		// RC4 is symmetric, so this same method also decrypts.
		rc4.crypt(data, decryptedData);
		return decryptedData;
		
	}
	
	/**
	 * Each char is cut to its low 8 bits before encryption, so values above 0xFF lose their high
	 * byte. The result chars are all in the range 0 to 255.
	 */
	public char[] encryptChars(int objNum, int genNum, char[] data) {
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			bytes[i] = (byte)data[i];
		}
		
		bytes = encryptBytes(objNum, genNum, bytes);
		
		char[] chars = new char[data.length];
		for (int i = 0; i < data.length; i++) {
			chars[i] = (char)(bytes[i] & 0xFF);
		}
		return chars;
	}
	
	/**
	 * Returns true if the empty user password does not open the document
	 */
	public boolean hasUserPassword() {
		// Passing the padding itself is the same as an empty password, because padPassword returns
		// a 32-byte input unchanged.
		return (checkUserPassword(padding) == null ? true : false);
	}
	
	/**
	 * Returns true if the empty owner password does not match the encryption dictionary
	 */
	public boolean hasOwnerPassword() {
		return (checkOwnerPassword(padding) == null ? true : false);
	}
	
	/**
	 * Returns the permissions set on the document
	 */
	public PDFPermissions getPermissions() {
		PDFPermissions permissions = null;

		// We are getting the appropriate object to match the int flag we get back for permissions
		// If the revision is 3, we should support the additional permissions.
		if (getRevision() >= 3) {
			// Revision 3 and later use the full flag set. Older revisions use the legacy meaning
			// of the bits.
			permissions = new PDFPermissions(getPermissionFlag(), ownerPasswordUsed); 
		} else {
			permissions = new LegacyPermissions(getPermissionFlag(), ownerPasswordUsed);
		}
		
		return permissions;
	}
	
	/**
	 * Returns the int value of the permission flag
	 */
	public int getPermissionFlag() {
		return PdfUtils.toInt(getObject(permissionsKey));
	}
	
	public int getRevision() {
		return PdfUtils.toInt(getObject(revisionKey));
	}
		
	
	/**
	 * Authenticate the document with the given passwords.
	 * @param passwords
	 * @throws PDFException 
	 */
	private void authenticate(IPassword passwords) throws PDFException {
		// Try the empty user password first
		fileKey = checkUserPassword(padding);

		// A null key means the empty user password failed, so explicit passwords are required.
		if (fileKey == null) {
			
			// We've got no password
			if (passwords == null) {
				throw new PDFException(Messages.bundle.getString("DocumentProtected"));
			}
			
			// Have the password set by the user
			String pass[] = passwords.getPasswords();
			if ( pass != null ) {
				// The loop stops at the first password that produces a key. Null and empty entries
				// are skipped.
				for (int i=0; i < pass.length && fileKey == null; i++){
					if ( pass[i] != null && pass[i].length() > 0){

						// Try the owner password
						 fileKey = checkOwnerPassword(pass[i].getBytes());

						if (fileKey != null) {
							// Store that the owner was used
							ownerPasswordUsed = true;
						} else {
							fileKey = checkUserPassword(pass[i].getBytes());
						} 

					}
				}
			}
			if (fileKey == null) {
				throw new PDFException(Messages.bundle.getString("InvalidPassword"));
			}
		}
	}
	
	/**
	 * Returns true if the owner password was used to open the file.
	 */
	public final boolean isOwnerPassword() {
		return ownerPasswordUsed;
	}
	
	public void checkPermissionsPassword(String permPasswd) throws PDFException{
		
		// The permissions password is only needed when the owner password is not empty.
		if ( hasOwnerPassword() ) {
			
			// Check whether permPasswd is the owner password. If not, throw an exception.
			
			if ( permPasswd == null ) {
				throw new PDFException("Invalid permissions password.");
			}
			
			if ( checkOwnerPassword(permPasswd.getBytes()) == null ){
				throw new PDFException("Invalid permissions password.");
			}
		}
		
	}
	
	/**
	 * Check the owner password
	 * @param passwordBytes
	 * @return The decryption key or null if the password was unsuccessful
	 */
	private byte[] checkOwnerPassword(byte[] passwordBytes) {
		
		int keyLength = PdfUtils.toInt(get(lengthKey))/8;
		if (keyLength == 0) {
			keyLength = 5;
		}

		// Pad the password we're using to get a decryption key
		byte[] paddedPassword = padPassword(passwordBytes, padding);
		
		DigestBuilder md5 = new DigestBuilder();
		md5.update(paddedPassword, 0, 32);
		byte[] result = md5.digest();
			
		// If revision is 3 or above, iterate
		int revision = PdfUtils.toInt(getObject(revisionKey));
		if (revision >= 3) {
			// The rounds hash only keyLength bytes each, so the key is truncated to the document's
			// key size.
			result = hashRepeatedly(result, keyLength, 50);				
		}
		
		// Apply RC4 key to the O value
		char[] oValue = ((PdfString)getObject(ownerKey)).getChars();
		
		// Revision 2 uses a single RC4 pass. The output is the padded user password, which is then
		// checked as a user password.
		if (revision == 2) {
			RC4Cipher rc4 = new RC4Cipher(result, 0, keyLength);
			byte[] userPass = new byte[oValue.length];
			rc4.crypt(PdfUtils.toBytes(oValue), userPass);
			
			return checkUserPasswordRev2(userPass);
		} else {
			byte[] data = PdfUtils.toBytes(oValue);

			// Counting down from 19 to 0 reverses the passes made by computeKeys and hashWithKey,
			// which run from 0 up to 19. data is decrypted in place.
			for (int i = 19; i >= 0; i--) {
				byte[] key = new byte[result.length];
				for (int j = 0; j < result.length; j++) {
					key[j] = (byte)((result[j] & 0x00FF) ^ i);
				}
				RC4Cipher rc4 = new RC4Cipher(key, 0, keyLength);
				rc4.crypt(data, data);
			}
			// Check the result as a revision 3 user password
			return checkUserPasswordRev3(data);			
		}
	}
	

	public byte[] getFileKey() {
		return fileKey;
	}
	
	public int getKeyLength() {
		return PdfUtils.toInt(get(lengthKey));
	}
	
	@Override
    public void writeTo(PdfCrossRefWriter writer, int objNum, int genNum) throws IOException, PDFException {
    	// The encryption dictionary itself is written with -1 as object and generation number
		super.writeTo(writer, -1, -1);
    }
	
	public void skip(StandardSecurityHandler standardSecurityHandler, int lastObjNum, int genNum) {
		
	}
	
	/**
	 * lengthBytes must not exceed the length of d. After the first round data is a 16-byte digest,
	 * so lengthBytes must be 16 or less.
	 */
	private byte[] hashRepeatedly(byte[] d, int lengthBytes, int iterations) {
		byte[] data = d;
		for (int i = 0; i < iterations; i++) {
			DigestBuilder md5 = new DigestBuilder();
			md5.update(data, 0, lengthBytes);
			data = md5.digest();
		}
		return data;
	
	}
	
	/**
	 * data is copied first so the caller's array is not changed. Each pass XORs every key byte
	 * with the pass number, from 1 to iterations.
	 */
	private byte[] hashWithKey(byte[] data, byte[] key, int lengthBytes, int iterations) {
		byte[] result = new byte[data.length];
		System.arraycopy(data, 0, result, 0, data.length);
		for (int i = 1; i <= iterations; i++) {
			byte[] ykey = new byte[key.length];
			for (int j = 0; j < key.length; j++) {
				ykey[j] = (byte)((key[j] & 0x00FF) ^ i);
			}
			RC4Cipher rc4 = new RC4Cipher(ykey, 0, lengthBytes);
			rc4.crypt(result, result);
		}
		return result;
	}
	
	/**
	 * Check the given user password and see if it unencrypts the doc
	 * @param passwordBytes
	 * @return The decryption key or null if the password was unsuccessful
	 */
	private byte[] checkUserPassword(byte[] passwordBytes) {
		if (PdfUtils.toInt(getObject(revisionKey)) >= 3) {
			return checkUserPasswordRev3(passwordBytes);
		} else {
			return checkUserPasswordRev2(passwordBytes);
		}
	}

	/**
	 * This returns the full 16-byte digest as the key, but only its first 5 bytes are used for
	 * RC4.
	 */
	private byte[] checkUserPasswordRev2(byte[] decryptedUserPass) {
		int i;
	    
		DigestBuilder md5 = new DigestBuilder();
	    
	    md5.update(padPassword(decryptedUserPass, padding), 0, 32);
	    
	    md5.update(padPassword(PdfUtils.toBytes(((PdfString)getObject(ownerKey)).getChars()), padding));
	    
	    int val = PdfUtils.toInt(getObject(permissionsKey));
	    for (i = 0; i < 4; i++) {
	      // The unsigned shift feeds P low byte first, giving the same order as computeKeys.
	      md5.updateByte((byte)val);
	      val >>>= 8;
	    }
	    
	    // Add the docID
	    md5.update(PdfUtils.toBytes(userPassword));
	    
	    // The RC4 key uses the first 5 bytes of the hash
	    byte[] key = md5.digest();
	    
	    char[] uValue = ((PdfString)getObject(userKey)).getChars(); 
	    byte[] passCheck = new byte[uValue.length];
	    RC4Cipher rc4 = new RC4Cipher(key, 0, 5);
	    rc4.crypt(PdfUtils.toBytes(uValue), passCheck); 
	    // A correct password decrypts U to exactly the 32 padding bytes. A U of any other length
	    // can never match.
	    if (Arrays.equals(passCheck, padding)) {
	    	return key;
	    } else {
	    	return null;
	    }
	}
	
	private byte[] checkUserPasswordRev3(byte[] decryptedUserPass) {
		
		byte[] decryptedPassword = padPassword(decryptedUserPass, padding);
	
		DigestBuilder md5 = new DigestBuilder();
	    md5.update(decryptedPassword, 0, 32);
	   
	    md5.update(padPassword(PdfUtils.toBytes(((PdfString)getObject(ownerKey)).getChars()), padding));
	    
	    int val = PdfUtils.toInt(getObject(permissionsKey));
	    md5.updateByte((byte)(val & 0x000000FF));
	    md5.updateByte((byte)((val >> 8) & 0x000000FF));
	    md5.updateByte((byte)((val >> 16) & 0x000000FF));
	    // The byte cast keeps only the low 8 bits, so the missing mask does not matter.
	    md5.updateByte((byte)(val >> 24));
	    
	    // Add the docID
	    md5.update(PdfUtils.toBytes(userPassword));
	    
        // If EncryptMetadata is absent it counts as true. Only an explicit false adds the four
        // 0xFF bytes.
        BooleanObject encryptMetadata = (BooleanObject)getObject(encryptMetadataKey);
        boolean encryptMeta = true;
        if (encryptMetadata != null) {
        	encryptMeta = encryptMetadata.getValue();
        }
        
        if (!encryptMeta) {
        	md5.updateByte((byte)0xFF);
    	    md5.updateByte((byte)0xFF);
    	    md5.updateByte((byte)0xFF);
    	    md5.updateByte((byte)0xFF);
        }
        
	    byte[] intermediateKey = md5.digest();
	    
		int keyLength = PdfUtils.toInt(get(lengthKey))/8;
		if (keyLength == 0) {
			keyLength = 5;
		}

	    intermediateKey = hashRepeatedly(intermediateKey, keyLength, 50);
	    
	    // The key is the first keyLength bytes of the hash
	    byte[] key = new byte[keyLength];

	    // Only the first keyLength bytes of the 16-byte hash form the key.
	    System.arraycopy(intermediateKey, 0, key, 0, keyLength);
	    
	    md5 = new DigestBuilder();
	    md5.update(padding);
	    
	    // Add the docID
	    md5.update(PdfUtils.toBytes(userPassword));
	    byte[] hash = md5.digest(); 
	    
	    RC4Cipher rc4 = new RC4Cipher(key, 0, keyLength);
	    byte[] result = new byte[16];
	    rc4.crypt(hash, result);
	    byte[] computedUValueInit = hashWithKey(result, key, keyLength, 19);
	    
	    char[] uValue = ((PdfString)getObject(userKey)).getChars();
	    byte[] passCheck = new byte[16];
	    // Only the first 16 bytes of U are compared, so U must be at least 16 bytes long.
	    System.arraycopy(PdfUtils.toBytes(uValue), 0, passCheck, 0, 16);
	    if (Arrays.equals(computedUValueInit, passCheck)) {
	    	return key;
	    } else {
	    	return null;
	    }
	}
}
