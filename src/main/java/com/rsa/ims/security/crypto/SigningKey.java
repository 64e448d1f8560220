package com.rsa.ims.security.crypto;

import java.io.InputStream;

/**
 * Signing Key.
 *
 */
public interface SigningKey extends PrivateKey {

	/**
	 * Sign the given data
	 * @param data the data
	 * @return the signature
	 * @exception CryptoException if an error occurs
	 */
	public byte[] sign(byte[] data) throws CryptoException ;

	/**
	 * Sign the given data
	 * @param is an input stream of data
	 * @return the signature
	 * @exception CryptoException if an error occurs
	 */
	public byte[] sign(InputStream is) throws CryptoException ;

    /**
     * Incremental signing: feed data with update, then call sign with no data argument.
     */
    public void update(byte input) throws CryptoException;
    public void update(byte[] input) throws CryptoException;
    public void update(byte[] input, int inputOffset, int inputLen)
    		throws CryptoException;
    /**
     * Drops data fed so far so a new signature can begin.
     */
    public void reset() throws CryptoException;
    public byte[] sign() throws CryptoException;
    /**
     * Writes the signature into buf at offset and returns its length.
     */
    public int sign(byte[] buf, int offset, int len)
    		throws CryptoException;

}
