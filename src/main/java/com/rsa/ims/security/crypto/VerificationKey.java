package com.rsa.ims.security.crypto;

import java.io.InputStream;

/**
 * Signature verification key.
 *
 */
public interface VerificationKey extends PublicKey {

	/**
	 * Verify the given data
	 * @param data the data
	 * @param signature the signature
	 * @return true if the data is verified
	 * @exception CryptoException if an error occurs
	 */
	public boolean verify(byte[] data, byte[] signature) throws CryptoException ;

	/**
	 * Verify the given data
	 * @param signature the signature
	 * @param is an input stream of data
	 * @return true if the data is verified
	 * @exception CryptoException if an error occurs
	 */
	public boolean verify(byte[] signature, InputStream is) throws CryptoException ;

    /**
     * Incremental verification: feed data with update, then call verify with only the signature.
     */
    public void update(byte input) throws CryptoException;
    public void update(byte[] input) throws CryptoException;
    public void update(byte[] input, int inputOffset, int inputLen)
            throws CryptoException;
    /**
     * Drops data fed so far so a new verification can begin.
     */
    public void reset() throws CryptoException;
    public boolean verify(byte[] signature) throws CryptoException;
    /**
     * The signature is the len bytes of the array starting at offset.
     */
    public boolean verify(byte[] signature, int offset, int len)
            throws CryptoException;

}
