package com.solvalio.license;

import java.applet.Applet;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * Provides debug flags and verifies license keys.
 */
public final class DebugFlags {
    /** 
     * Number of rounds used for key generation.
     */
    public static final int KEY_ROUNDS = 10;

    public static final int KEY_VERSION = 2;
	
    /** 
     * Marker byte expected in a decoded license key. 
     */
    private static final byte MARKER = 50;
    
    /** 
     * Multiplier applied to the seed of the checksum generator. 
     */
    private static final int MULTIPLIER = 683423;

    /** 
     * License status; 0 when unlicensed. 
     */
    private static int licenseStatus = 0;

    /**
     * System property used to turn on or off the Debug mode.  
     */
    private static final String DEBUG_PROPERTY = "Debug"; //$NON-NLS-1$

    /**
     * Debug mode state, read from the Debug system property.
     */
    private static final boolean debugEnabled = "true".equals(System.getProperty(DEBUG_PROPERTY)); //$NON-NLS-1$

    
    /**
     * System property used to turn on content echoing in debug mode. 
     */
    private static final String ECHO_PROPERTY = "EchoContent"; //$NON-NLS-1$
    /**
     * Unlike debugEnabled, this field is public and not final, so code can switch echoing at
     * runtime. It only has effect while debugEnabled is also true.
     */
    public static boolean echoEnabled = "true".equals(System.getProperty(ECHO_PROPERTY)); //$NON-NLS-1$
    
    /**************************************************************************
	 * DEBUG * DEBUG * DEBUG * DEBUG * DEBUG * DEBUG * DEBUG * DEBUG * DEBUG *
	 **************************************************************************/

    public final static boolean isDebugEcho () {
    	return debugEnabled && echoEnabled;
    }
    

	/**************************************************************************
	* LICENSING * LICENSING * LICENSING * LICENSING * LICENSING * LICENSING *
	**************************************************************************/    
    
    public final static int getLicenseStatus (){
    	return licenseStatus;
    }
    
    /**
     * Returns the number of rounds used for key generation.
     * @return the number of rounds used for key generation.
     */
    public final static int getKeyRounds () {
    	return KEY_ROUNDS;
    }

    /** 
     * Checks whether the software is in trial mode.
     * @return true if the software was not registered
     */
    public static boolean isUnlicensed() {
        // Zero is the only unlicensed value. verifyKey also returns 0 for any failed check, so a
        // key whose status byte decodes to 0 counts as unlicensed too.
        return licenseStatus == 0;
    }
    
    /** 
     * Checks whether the software is in debug mode.
     * @return true if the debug mode is on.
     */
    public final static boolean isDebugEnabled() {
        return debugEnabled;
    }    

    /**
     * Decodes a license key and verifies its product type, marker and checksum.
     * @param licenseKey string representation of the license key bytes
     * @param type product type the key must be issued for
     * @return the license status encoded in the key, or 0 if the key does not verify
     */
    private final static int verifyKey (String licenseKey, byte type) {
        // Must be 16 characters long
        if ( licenseKey.length() != 16 )
            return 0;
        
        // Derive the cipher key from the product type
        byte [] keys = new byte [8];
        // The RC4 key depends only on the product type, so every key for one product type is
        // decrypted with the same cipher key.
        long seed = 0xa6d9f0000L;
		// type is masked to 0..255 before the shift, so a negative byte cannot set higher bits
		// through sign extension.
		seed |= (type & 0xff) << 8; // product type encoded in bits 8..15
		seed |= MARKER;
        Random r = new Random( seed );
        // The key depends on the KEY_ROUNDS discarded draws, so changing KEY_ROUNDS invalidates
        // every issued key.
        for ( int i = 0; i < KEY_ROUNDS; ++i )
            r.nextLong();
        long newSeed = r.nextLong();
        // The long is split big-endian: keys[0] gets bits 56..63 and keys[7] gets bits 0..7.
        keys[0] = (byte)((newSeed & 0xff00000000000000L) >> 56);
        keys[1] = (byte)((newSeed & 0x00ff000000000000L) >> 48);
        keys[2] = (byte)((newSeed & 0x0000ff0000000000L) >> 40);
        keys[3] = (byte)((newSeed & 0x000000ff00000000L) >> 32);
        keys[4] = (byte)((newSeed & 0x00000000ff000000L) >> 24);
        keys[5] = (byte)((newSeed & 0x0000000000ff0000L) >> 16);
        keys[6] = (byte)((newSeed & 0x000000000000ff00L) >> 8);
        keys[7] = (byte)(newSeed & 0x00000000000000ffL);
        
        // Generate a keystream
        RC4Cipher rc4 = new RC4Cipher( keys, 0, keys.length );
        
        // Reorder and decode the key
        byte [] data = new byte [8];
        // The 16 characters are eight hex pairs stored out of order; for example, data[1] comes
        // from characters 14..15. The cast wraps 128..255 to negative bytes, so "ff" becomes -1.
        // Non-hex characters throw NumberFormatException, which nothing here or in applyKey
        // catches.
        data[0] = (byte)Integer.parseInt(licenseKey.substring(0,2), 16);
        data[1] = (byte)Integer.parseInt(licenseKey.substring(14,16), 16);
        data[2] = (byte)Integer.parseInt(licenseKey.substring(4,6), 16);
        data[3] = (byte)Integer.parseInt(licenseKey.substring(12,14), 16);
        data[4] = (byte)Integer.parseInt(licenseKey.substring(2,4), 16);
        data[5] = (byte)Integer.parseInt(licenseKey.substring(10,12), 16);
        data[6] = (byte)Integer.parseInt(licenseKey.substring(6,8), 16);
        data[7] = (byte)Integer.parseInt(licenseKey.substring(8,10), 16);
        rc4.crypt(data, data);
        
        // Type check
        if( type != data[3] )
        	return 0;
        
        // Marker check
        if( MARKER != data[4] )
        	return 0;
        
        // Check the verification code
	    byte rounds = data[5];
	    // data[6] and data[7] form a 16-bit seed; for example, 0x01 and 0x02 give 0x0102 = 258.
	    int mangler = (data[6] & 0x000000ff) << 8;
        mangler |= data[7] & 0x000000ff;
        // The product can exceed the int range and wrap. The wrapped int is the seed, so this must
        // stay int arithmetic to keep matching issued keys.
        mangler *= MULTIPLIER;
        r = new Random( mangler );
        int code = 0;
        // Draws rounds values and discards them; only the draw after them is compared.
        for ( int i = 0; i < toUnsigned(rounds); ++i )
			code = (int)r.nextLong();
        code = (int)r.nextLong();
        // Only the low 24 bits are kept, matching the three checksum bytes data[0..2].
        code &= 0x00ffffff;
        int checksum = (data[0] & 0x000000ff) << 16;
        checksum |= (data[1] & 0x000000ff) << 8;
        checksum |= data[2] & 0x000000ff;
        if ( checksum != code )
        	return 0;
        
		// data[5] becomes the license status. A key that passes every check but carries 0 here
		// still leaves the product unlicensed.
		return toUnsigned(rounds);
    }
    
    /**
     * Checks whether the key matches the host the applet was loaded from.
     * If so, the license status is taken from the key.
     * @param licenseKey string representation of the license key bytes
     */
    public final static void checkAppletKey (String licenseKey, byte type, Applet applet) {
    	// Nothing is caught here: a null applet or key, a key shorter than four characters, or
    	// non-hex characters 2..3 all throw.
    	String host = applet.getDocumentBase().getHost();
    	byte keyType = (byte)Integer.parseInt(licenseKey.substring(2,4), 16);
    	String appletKey = deriveHostKey(host, keyType);
		// Characters 2..3 carry the status and are left out of the comparison; every other
		// character must match the key derived from the host. On a mismatch licenseStatus keeps
		// its previous value.
		if ( licenseKey.substring(0,2).equals(appletKey.substring(0,2)) && licenseKey.substring(4).equals(appletKey.substring(4)))
			licenseStatus = toUnsigned(keyType);
    }
    
    /**
     * Checks whether the key is trial or valid and sets licenseStatus appropriately.
     * @param licenseKey string representation of the hex key
     */
    public final static void applyKey (String licenseKey, byte type) {
    	// Resetting first makes a failed or null key leave the product unlicensed, even after an
    	// earlier successful registration.
    	licenseStatus = 0;
    	
    	if (licenseKey == null)
    	    return;
    	
    	// Three checks run in order: a product key, then a key bound to a local address, then a
    	// key bound to a host name. The first nonzero status wins.
    	licenseStatus = verifyKey( licenseKey, type );
    	if ( licenseStatus != 0 )
    		return;
    	
    	// Try a key bound to one of the local network addresses
    	licenseStatus = checkNetworkKey( licenseKey );
    	if ( licenseStatus != 0 )
    		return;
    	
    	// Try a key bound to a local host name
    	licenseStatus = checkHostKey( licenseKey );
    	if ( licenseStatus != 0 )
    		return;
    }
    
    /**
     * Checks whether the key is valid for the current or the previous date.
     * @param key the license key
     */
    public final static boolean isValidDateKey (String key) {
    	if (key == null)
    		return false;
    		
    	try {
	    	final long modulus = 42458L;
			final long code = 237251252677059L;
	    	GregorianCalendar c = new GregorianCalendar();
	    	// Encodes the date as year*1000 + day of year, so day 45 gives year*1000 + 45 and each
	    	// calendar day gets its own seed.
	    	long ldate = c.get(Calendar.YEAR)*1000L + c.get(Calendar.DAY_OF_YEAR);

			int n = KEY_ROUNDS;
			Random r = new Random(ldate);
	    	while( n-- > 0 )
	    		r.nextInt();
	    	
	    	// Java's % can return a negative remainder, but the test is for zero, which does not
	    	// depend on sign.
	    	if ((Long.parseLong(key, 16) - r.nextInt() - code) % modulus == 0) {
	    		// Status 3 marks a date key; no product type is checked on this path.
	    		licenseStatus = 3;
	    		return true;
	    	}
	
	    	// Check last day
	
	    	c.add(Calendar.DAY_OF_YEAR, -1);		
	    	// On the first day of a year, stepping back also rolls the year, giving (year-1)*1000
	    	// + 365 or 366.
	    	ldate = c.get(Calendar.YEAR)*1000L + c.get(Calendar.DAY_OF_YEAR);
	
			n = KEY_ROUNDS;
			r = new Random(ldate);
	    	while( n-- > 0 )
	    		r.nextInt();
	    	
	    	if ((Long.parseLong(key, 16) - r.nextInt() - code) % modulus == 0) {
	    		licenseStatus = 3;
	    		return true;
	    	}
	
	    	licenseStatus = 0;
    	} catch (Throwable t) {
    		// Any parse failure, such as non-hex characters or a value beyond the long range,
    		// counts as an invalid key and clears the status.
    		licenseStatus = 0;
    	}
    	return false;
    }
    
    /**
     * Checks the key against keys derived from the addresses of the local network interfaces.
     * @return the license status encoded in the key if an address matches, otherwise 0.
     */
    private final static int checkNetworkKey (String licenseKey) {
    	if ( licenseKey == null )
    		return 0;
    	try {
	    	
	    	// keyType comes from the key itself, so a match returns whatever characters 2..3
	    	// encode, independent of the product type given to applyKey.
	    	byte keyType = (byte)Integer.parseInt(licenseKey.substring(2,4), 16);
	    	// Any exception in the interface walk, including a null enumeration, is swallowed and
	    	// yields 0.
	    	Enumeration interfaceEnum = NetworkInterface.getNetworkInterfaces();
	        while (interfaceEnum.hasMoreElements())
	        {
	        	NetworkInterface intface = (NetworkInterface)interfaceEnum.nextElement();
	        	Enumeration addrs = intface.getInetAddresses();
	            while (addrs.hasMoreElements()) {
	            	InetAddress addr = (InetAddress) addrs.nextElement();
	            	// IPv4 addresses give 4 bytes and IPv6 addresses 16; deriveKey reads only the
	            	// first four of either.
	            	byte[] ipBytes = addr.getAddress();
	            	
	            	String generatedKey = deriveKey(ipBytes, keyType);
		            if ( licenseKey.substring(0,2).equals(generatedKey.substring(0,2)) && licenseKey.substring(4).equals(generatedKey.substring(4)))
		            {
		            	return toUnsigned(keyType);
		            }
	            }
	        }
    	} catch (Throwable t) {}    	
    	
    	return 0;
    }
    
    /**
     * Checks if the local host name or one of the host names of the local addresses matches the key. 
     * @param licenseKey
     * @return the license status encoded in the key if a host name matches, otherwise 0
     */
    private final static int checkHostKey (String licenseKey) {
    	try {
	    	// If the local host lookup throws, the exception is swallowed and the address loop
	    	// below is never reached.
	    	InetAddress inetAddr = InetAddress.getLocalHost();		
	    	String hostname = inetAddr.getHostName();
	    	byte keyType = (byte)Integer.parseInt(licenseKey.substring(2,4), 16);
	    	
	    	// Check the local host name.
	    	String generatedKey = deriveHostKey(hostname, keyType);
	    	
	    	if ( licenseKey.substring(0,2).equals(generatedKey.substring(0,2)) && 
	    		 licenseKey.substring(4).equals(generatedKey.substring(4)))
	        	return toUnsigned(keyType);
	    	
	    	// check other hostnames
	    	Enumeration interfaceEnum = NetworkInterface.getNetworkInterfaces();
	        while (interfaceEnum.hasMoreElements())
	        {
	        	NetworkInterface intface = (NetworkInterface)interfaceEnum.nextElement();
	        	Enumeration addrs = intface.getInetAddresses();
	            while (addrs.hasMoreElements()) {
	            	InetAddress addr = (InetAddress) addrs.nextElement();
	            	hostname = addr.getHostName(); // If the hostname was not resolved by a reverse-lookup, hostname will be a dotted-string representation of the IP address.
	            	keyType = (byte)Integer.parseInt(licenseKey.substring(2,4), 16);
	            	generatedKey = deriveHostKey(hostname, keyType);
	            	if ( licenseKey.substring(0,2).equals(generatedKey.substring(0,2)) && 
	    		         licenseKey.substring(4).equals(generatedKey.substring(4)))
	    	        	return toUnsigned(keyType);
	            }
	        }
    	} catch (Throwable t) {}
    	return 0;
    }
    
    /**
     * Generates a key for the specified IP address.
     * @param ipBytes address bytes; the first four are used
     * @return key
     */
    private final static String deriveKey(byte[] ipBytes, byte keyType) {
    	long finalSeed = ((toUnsigned(ipBytes[0])<<24) | (toUnsigned(ipBytes[1])<<16) | (toUnsigned(ipBytes[2])<<8) | toUnsigned(ipBytes[3])) ^0xa6d9f;
		Random r = new Random(finalSeed);
		// The extra keyType draws give each status value a different key for the same address.
		int n = KEY_ROUNDS + toUnsigned(keyType);
		while (n-- > 0)
			r.nextLong();
	
		String key = Long.toHexString(r.nextLong());
		// toHexString drops leading zeros, so a value starting 0x00ab gives 14 characters. Padding
		// to 16 keeps the substring(4) comparison aligned. Negative values already have 16 digits.
		while (key.length() < 16)
			key = "0" + key; //$NON-NLS-1$
		return key;
    }
    
    /**
     * Generates a key for a specified hostname.
     * @param hostname
     * @return key
     */
    private final static String deriveHostKey (String hostname, byte keyType) {
		// Lowercasing makes the match independent of host name case. The int hash is widened to a
		// long seed with sign extension.
		int finalSeed = hostname.toLowerCase().hashCode() ^ 0xa6d9f;
		Random r = new Random(finalSeed) ;
		int n = KEY_ROUNDS + toUnsigned(keyType);
		while (n-- > 0)
			r.nextLong();
	
		String key = Long.toHexString(r.nextLong());
		while (key.length() < 16)
			key = "0" + key; //$NON-NLS-1$
		return key;
    }    
    
    /**
     * Returns 0..255; for example, -1 becomes 255.
     */
    private static int toUnsigned (byte number) {
    	return 0x000000ff & number; 
    }
}
