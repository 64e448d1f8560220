/*
 * Provides the AES/CBC/PKCS5Padding setup shared by encrypted packages: a lazily created
 * SecureRandom, and a cipher built either from a ready key or from a secret and salt. The
 * secret-based initCipher derives a 256-bit key with 100000 iterations and passes it to the
 * key-based initCipher, which checks the IV and initializes the cipher for the requested mode.
 */
package com.rsa.ims.util.packaging.impl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.utils.Password2Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractEncryptedPackage
{
    protected static final int BUFFER_SIZE          = 4096;
    protected static final int HASH_ITER            = 100000;
    protected static final int SALT_LEN             = 8;
    protected static final int RANDOM_PREFIX_LENGTH = 16;
    protected static final int IV_LENGTH = 16;

    protected static final int                         KEY_LENGTH    = 256;
    protected static final String                      CIPHER_ALG_ID = "AES/CBC/PKCS5Padding";

    protected SecureRandom random = null;
    
    	/**
    	 * Creates the generator only on the first call; later calls keep that instance, so cipher
    	 * setup and the exporter's salt and IV draws share one generator.
    	 */
    	protected void initRandom() throws CryptoException {
	    if( this.random == null ) {
		CryptoFactory cFactory = CryptoFactory.getInstance();
		this.random = cFactory.getSecureRandom();    
	    }
	}
    
	protected Cipher initCipher( SecretKey key, byte[] initializationVector, int cipherMode ) throws CryptoException, InvalidKeyException {
		AlgorithmParameterSpec ivAlgParamSpec = null;

		// Only an IV of exactly 16 bytes, the AES block size, is accepted; a 12-byte IV, for
		// example, raises CryptoException before any cipher is built.
		if (null == initializationVector ||
				IV_LENGTH != initializationVector.length)
			throw new CryptoException( "Invalid initialization vector" );
		
                this.initRandom();

		try {
			ivAlgParamSpec = new IvParameterSpec(initializationVector);
			Cipher cipher = Cipher.getInstance(CIPHER_ALG_ID);
			cipher.init(cipherMode, key, ivAlgParamSpec, random);
			return cipher;
		} catch (NoSuchAlgorithmException nsae) {
			throw new IllegalStateException("Crypto improperly configured.",
					nsae);
		} catch (InvalidAlgorithmParameterException iape) {
			throw new IllegalStateException("Crypto improperly configured.",
					iape);
		} catch (NoSuchPaddingException nspe) {
			throw new IllegalStateException("Crypto improperly configured.",
					nspe);
		}
	}

	protected Cipher initCipher( String secret, byte[] salt, byte[] initializationVector, int cipherMode ) throws CryptoException, InvalidKeyException {
		SecretKey key = null;
		// Enforce 256 bit keys
		Password2Key keyGenerator = new Password2Key(KEY_LENGTH, HASH_ITER, CIPHER_ALG_ID);
		char[] secretCharArr = secret.toCharArray();

		key = keyGenerator.generateKey(secretCharArr, salt);

		return initCipher( key, initializationVector, cipherMode );
	}
}
