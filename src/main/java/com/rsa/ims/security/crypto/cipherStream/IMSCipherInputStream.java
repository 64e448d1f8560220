package com.rsa.ims.security.crypto.cipherStream;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * An input stream that runs what it reads through an initialised cipher
 * (e.g. decrypts a data package as it is read).
 */
public class IMSCipherInputStream extends CipherInputStream
{
    /**
     * @param in the stream to read from
     * @param cipher the initialised cipher
     */
    public IMSCipherInputStream(InputStream in, Cipher cipher)
    {
        // Reads pass the bytes through the cipher's update, and the final block is produced by
        // doFinal once the wrapped stream ends.
        super(in, cipher);
    }
}
