package com.rsa.ims.util.packaging.encryption.impl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.utils.Password2Key;
import com.rsa.ims.util.packaging.encryption.SecureOutputStreamBuilder;
import com.rsa.ims.util.packaging.encryption.SecureStreamConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * SecureOutputStreamBuilderImpl implements the <code>SecureOutputStreamBuilder</code> interface
 *
 */
class SecureOutputStreamBuilderImpl implements SecureStreamConstants, SecureOutputStreamBuilder {

    /**
     * Unlike the reader, nothing is reused: every call draws a new salt, key, IV and cipher.
     */
    protected Cipher cipher = null;
    protected CipherOutputStream cipherOutputStream = null; 
    protected SecureRandom random = null;    
    
    /**
     * The 32-byte salt and 16-byte IV form the 48-byte header the reader expects.
     */
    private byte[] salt = new byte[32];
    private byte[] iv = new byte[16];
    
    /**
     * Initialize the cipher 
     * 
     * @throws CryptoException
     */
    private void initCipher( byte[] secret ) throws CryptoException {
        CryptoFactory cFactory = CryptoFactory.getInstance();
        this.random = cFactory.getSecureRandom();

        SecretKey secretKey = null;
        AlgorithmParameterSpec algParamSpec = null;
        
        // The salt must be filled before the key is derived, since the key depends on it.
        random.nextBytes(this.salt);
        // Enforce 256 bit keys
        Password2Key p2k = new Password2Key(256, 100000, "AES");
        char[] secretCharArr = SecurePasswordUtils.getInstance().byteArrayToCharArray(secret);
        
        try
        {    
            // Key size, iteration count and algorithm must equal the reader's Password2Key
            // settings, or it derives a different key.
            secretKey = p2k.generateKey(secretCharArr, this.salt);
        } finally {
            // The char copy of the secret is cleared whether or not key derivation succeeds.
            Arrays.fill(secretCharArr, '\0');
        }
        
        // AES works in 16-byte blocks, so this IV fills exactly one block.
        random.nextBytes(this.iv);
        algParamSpec = new IvParameterSpec( this.iv );

        try
        {
            // Same transformation as the reader; the two must stay in step.
            this.cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
            this.cipher.init( Cipher.ENCRYPT_MODE, secretKey, algParamSpec, this.random );    
        } catch( NoSuchAlgorithmException nsae ) {
            throw new IllegalStateException( "Crypto improperly configured.", nsae );
        } catch( InvalidAlgorithmParameterException iape ) {
            throw new IllegalStateException( "Crypto improperly configured.", iape );
        } catch( NoSuchPaddingException nspe ) {
            throw new IllegalStateException( "Crypto improperly configured.", nspe );
        } catch (InvalidKeyException e) {
	    // Unlike the other failures, a rejected key comes back as a checked CryptoException.
	    throw new CryptoException("Failed to initialize the cipher", e);
	}
    }
 
    /**
     * Writes the salt and IV data directly to outputStream, then returns it wrapped to encrypt all
     * subsequently provided data. Caller MUST close the CipherOutputStream to complete encryption.
     * 
     * @param outputStream
     * @return initialized CipherOutputStream
     * @throws CryptoException
     * @throws InvalidKeyException
     * @throws IOException
     */
    public CipherOutputStream initCipherStream( OutputStream outputStream, byte[] secret )
    throws CryptoException, InvalidKeyException, IOException {

        // initCipher fills salt and iv, so it has to run before they are written.
        initCipher(secret);
        
        // Save the salt and iv unencrypted ahead of the ciphertext.
        outputStream.write(this.salt);
        // The 48-byte header goes to the raw stream, ahead of any ciphertext, because the reader
        // needs it to rebuild the key and cipher.
        outputStream.write(this.iv);
        
        // Closing cos also closes outputStream. Worked size: 20 payload bytes plus the 16-byte
        // prefix are 36 bytes, padded to 48, so the output is 48 + 48 = 96 bytes.
        CipherOutputStream cos = new CipherOutputStream( outputStream, this.cipher );
        
        // Write 16 byte random prefix; its purpose is to change ciphertext even if the
        // cleartext data is all the same
        byte[] prefix = new byte[16];
        // The same SecureRandom that made the salt and IV supplies the prefix.
        random.nextBytes( prefix );
        // The prefix goes through the cipher, so encrypted output begins with it.
        cos.write(prefix);
        
        
        // The final padded block is written only when cos is closed.
        return cos;
    }
    
}
