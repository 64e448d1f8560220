package com.rsa.ims.util.packaging.encryption.impl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.util.packaging.encryption.SecureInputStreamBuilder;
import com.rsa.ims.util.packaging.encryption.SecureOutputStreamBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * A factory-style class to provide standard interfaces for features that wrap
 * both InputStream and OutputStream objects with encryption and decryption
 *
 */
public class SecureStreamFactory {

    /**
     * Each factory owns one builder per direction, and the input builder keeps its derived key
     * between calls, so a later read of the same stream may pass a null secret.
     */
    private SecureInputStreamBuilder inputStreamBuilder = new SecureInputStreamBuilderImpl();
    private SecureOutputStreamBuilder outputStreamBuilder = new SecureOutputStreamBuilderImpl();

    /**
     * return the builder instance
     *
     * @return inputStreamBuilder
     */
    public SecureInputStreamBuilder getInputStreamBuilder() {
        return this.inputStreamBuilder;
    }

    /**
     * return the builder instance
     *
     * @return outputStreamBuilder
     */
    public SecureOutputStreamBuilder getOutputStreamBuilder() {
        return this.outputStreamBuilder;
    }

    /**
     * Build an InputStream that will decipher the data in the wrapped stream using the
     * key derived from the specified secret. The salt and iv is read from <code>inputStream</code>
     * prior to wrapping it with a <code>CipherInputStream</code>.
     * 
     * @param inputStream The encrypted input stream.
     * @param secret The secret to use. May be <code>null</code>; in this case it is assumed that
     * this instance of <code>SecureStreamFactory</code> was previously initialized with it using
     * an <code>InputStream</code>. If that is not the case, throws <code>IllegalArgumentException</code>.
     * @return the decrypting stream
     * @throws CryptoException
     * 		A problem occurred with crypto operations.
     * @throws IOException
     * 		Reading from the stream failed.
     * @throws InvalidKeyException
     * 		The provided key is bad.
     * @see SecureOutputStreamBuilder#initCipherStream(OutputStream, byte[])
     */
    public CipherInputStream buildInputStream( InputStream inputStream, byte[] secret ) throws InvalidKeyException, CryptoException, IOException {
        // A null secret works only after an earlier call on this factory derived the key;
        // otherwise the builder throws IllegalArgumentException.
        return getInputStreamBuilder().initCipherStream( inputStream, secret );
    }
    
    /**
     * Build an OutputStream that will encipher the data written to it using the key
     * derived from the specified secret. The salt and iv is written to the <code>outputStream</code>
     * prior to wrapping it with a <code>CipherOutputStream</code>.
     * 
     * @param outputStream
     * @param secret
     * @return the encrypting stream
     * @throws CryptoException
     * 		A problem occurred with crypto operations.
     * @throws IOException
     * 		Writing to the stream failed.
     * @throws InvalidKeyException
     * 		The provided key is bad.
     * @see SecureInputStreamBuilder#initCipherStream(InputStream, byte[])
     */
    public CipherOutputStream buildOutputStream( OutputStream outputStream, byte[] secret ) throws InvalidKeyException, CryptoException, IOException {
        // Every call derives a new key, so a null secret is never accepted here.
        return getOutputStreamBuilder().initCipherStream( outputStream, secret );
    }
    
}
