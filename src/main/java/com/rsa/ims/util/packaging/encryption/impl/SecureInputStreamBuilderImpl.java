package com.rsa.ims.util.packaging.encryption.impl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.utils.Password2Key;
import com.rsa.ims.util.packaging.encryption.SecureInputStreamBuilder;
import com.rsa.ims.util.packaging.encryption.SecureStreamConstants;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * SecureInputStreamBuilderImpl implements the <code>SecureInputStreamBuilder</code> interface
 *
 */
class SecureInputStreamBuilderImpl implements SecureStreamConstants, SecureInputStreamBuilder {

    protected SecretKey aesKey = null;
    protected SecureRandom random = null;
    protected AlgorithmParameterSpec algParamSpec = null;
    protected byte[] salt = new byte[32];

    protected byte[] iv = new byte[16];
    protected Cipher cipher = null;

    /**
     * Derives the AES key from the secret and the salt already read, and wraps the current iv;
     * both arrays must be filled before this runs.
     */
    private void initCrypto(byte[] secret) throws CryptoException {
        if (this.salt == null || this.iv == null) {
            throw new IllegalStateException("Tried to init crypto without salt.");
        }
        CryptoFactory cFactory = CryptoFactory.getInstance();
        this.random = cFactory.getSecureRandom();

        // Enforce 256 bit keys
        Password2Key p2k = new Password2Key(256, 100000, "AES");
        // The char copy of the secret is zeroed in the finally block even when key derivation
        // throws.
        char[] secretCharArr = SecurePasswordUtils.getInstance().byteArrayToCharArray(secret);

        try
        {
            this.aesKey = p2k.generateKey(secretCharArr, this.salt);
        } finally {
            Arrays.fill( secretCharArr, '\0' );
        }
        
        // The spec holds the iv of the stream whose header was just read.
        this.algParamSpec = new IvParameterSpec( this.iv );
    }
    
    /**
     * Initialize the cipher 
     * 
     * @throws CryptoException
     * @throws InvalidKeyException
     */
    private void initCipher() throws CryptoException, InvalidKeyException {
        try {
            this.cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
            // These three checked exceptions are rethrown unchecked, since they point to the
            // runtime setup rather than the data; InvalidKeyException still reaches the caller.
            this.cipher.init( Cipher.DECRYPT_MODE, this.aesKey, this.algParamSpec, this.random );    
        } catch( NoSuchAlgorithmException nsae ) {
            throw new IllegalStateException( "Crypto improperly configured.", nsae );
        } catch( InvalidAlgorithmParameterException iape ) {
            throw new IllegalStateException( "Crypto improperly configured.", iape );
        } catch( NoSuchPaddingException nspe ) {
            throw new IllegalStateException( "Crypto improperly configured.", nspe );
        } 
    }
    
    /**
     * caller is responsible for opening and closing the inputstream, the method neither buffers
     * the stream, nor auto-closes it when done.  
     *
     * @param inputStream
     * @return initialized CipherInputStream
     * @throws CryptoException
     * @throws InvalidKeyException
     * @throws IOException
     */
    public CipherInputStream initCipherStream( InputStream inputStream, byte[] secret )
    throws CryptoException, InvalidKeyException, IOException {
        
        this.salt = new byte[32];
        // readFully keeps reading until the whole salt and iv have arrived, even across short
        // reads.
        DataInputStream headerStream = new DataInputStream(inputStream);
        headerStream.readFully(this.salt);
        
        this.iv = new byte[16];
        headerStream.readFully(this.iv);
        
        // A given secret derives the key from this stream's salt and iv; a null secret reuses the
        // key and spec of the previous call, which suits only a reread of the same stream.
        if (secret != null || this.aesKey == null || this.algParamSpec == null || this.random == null) {
            if (secret == null) throw new IllegalArgumentException("secret required for inital stream setup");
            initCrypto(secret);
        }
        
        // Must rebuild the Cipher for each input stream
        initCipher();
        // The wrapped stream picks up right after the 48 header bytes, so the header must be
        // consumed before this line.
        CipherInputStream cipherInputStream = new CipherInputStream( inputStream, this.cipher );
        
        // Read 16 byte random prefix and discard; its purpose is to change ciphertext even if the
        // cleartext data is all the same
        byte[] prefix = new byte[16];
        // The prefix is decrypted and dropped so that the caller's first read returns payload
        // data.
        cipherInputStream.read(prefix);
        
        return cipherInputStream;
    }
}
