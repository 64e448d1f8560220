/*
 * Declares a digest contract that is used in one of two ways: a one-shot hash over a byte array or
 * stream, or a series of update calls followed by digest. The reset method clears accumulated
 * input so a new digest can start.
 */
package com.rsa.ims.security.crypto;

import java.io.InputStream;

/**
 * Hash algorithm interface.
 *
 */
public interface Hash {
    public byte[] hash(byte[] indata) throws CryptoException;
    public byte[] hash(InputStream instream) throws CryptoException;
    public void update(byte input) throws CryptoException;
    public void update(byte[] input) throws CryptoException;
    public void update(byte[] input, int inputOffset, int inputLen)
    		throws CryptoException;
    public void reset() throws CryptoException;
    public byte[] digest() throws CryptoException;
    public byte[] digest(byte[] buf) throws CryptoException;
    public int digest(byte[] buf, int offset, int len)
    		throws CryptoException;
}
