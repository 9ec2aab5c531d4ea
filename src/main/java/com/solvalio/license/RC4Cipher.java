package com.solvalio.license;

/**
 * Stream cipher based on a 256 byte keystream.
 */
public class RC4Cipher implements Cloneable {
    /** Permuted keystream state. */
    private byte[] state;

    /** Zero-indexed offset within keystream. */
    private short i;
    
    /** Zero-indexed offset within keystream. */
    private short j;

    /**
     * Creates an RC4 key schedule for encryption/decryption.
     *
     * @param key an array of bytes representing the key.
     * @param offset the starting point within the key array.
     * @param length the number of bytes to use of the key.
     */
    public RC4Cipher (byte [] key, int offset, int length) {
    	// This is the RC4 key schedule: 256 bytes start as the identity permutation and are then
    	// mixed by the key.
    	state = new byte [256];
    	
        // Initialize keystream to identity permutation
        for ( int i = 0; i < 256; ++i )
            state[i] = (byte)i;

        // Mangle keystream based on key
        i = 0;
        j = 0;
        for ( int k = 0; k < 256; ++k ) {
            byte temp = state[k];
            // + binds tighter than &, so this is (j + temp + key byte) & 255. The mask keeps j in
            // 0..255 even though the bytes are signed.
            j = (short)(j + temp + key[offset + i] & 255);
            state[k] = state[j];
            state[j] = temp;

            // Key bytes are reused cyclically, so a key shorter than 256 bytes is repeated.
            ++i;
            if ( i >= length )
                i = 0;
        }

        // Both counters restart at 0 so output begins at the start of the keystream.
        i = 0;
        j = 0;
    }
    
    /**
     * Encrypts part of a byte array.
     * 
     * @param in an array of bytes containing plaintext.
     * @param off the starting point within the array.
     * @param out an array of bytes for storing encrypted text, may be the same as in.
     * @param outOff the starting point within the outBytes array.
     * @param len the number of bytes to encrypt.
     */
    public synchronized void crypt (byte [] in, int off, byte [] out, int outOff, int len) {
        // Each input byte is read before its output slot is written, so in and out may be the same
        // array at the same offset. The method is synchronized because the state advances with
        // every byte.
        while ( len-- > 0 ) {
            // Advance a position in the keystream
            i = (short)(i + 1 & 255);

            // Swap contents of the keystream
            byte temp = state[i];
            j = (short)(j + temp & 255);
            state[i] = state[j];
            state[j] = temp;

            // XOR with the selected keystream byte
            final short k = (short)(temp + state[i] & 255);
            out[outOff++] = (byte)(in[off++] ^ state[k]);
        }
    }
    
    public void crypt (byte [] in, byte [] out) {
    	// The length is taken from in, so out must be at least as long.
    	crypt (in, 0, out, 0, in.length);
    }
    
    public void crypt (byte [] in, byte [] out, int length) {
    	crypt (in, 0, out, 0, length);
    }
    
    /**
     * Returns a cipher at the same point of the same keystream, with a state of its own.
     */
    public synchronized Object clone () throws CloneNotSupportedException
    {
        RC4Cipher copy = (RC4Cipher)super.clone();
        // The state array is copied so the clone and the original advance independently;
        // super.clone already copies i and j.
        copy.state = (byte [])state.clone();
        return copy;
    }
}
