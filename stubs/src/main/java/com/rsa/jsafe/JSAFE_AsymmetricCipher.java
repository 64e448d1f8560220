/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_AsymmetricCipher,
 * which Maven Central does not serve. The work is done by javax.crypto.Cipher.
 */
package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

/**
 * An asymmetric cipher by the crypto library name ("RSA/PKCS1Block02Pad" is "RSA/ECB/PKCS1Padding").
 */
public class JSAFE_AsymmetricCipher {

    private final Cipher cipher;
    private boolean initialized;

    private JSAFE_AsymmetricCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public static JSAFE_AsymmetricCipher getInstance(String algorithm, String device)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (algorithm == null) {
            throw new JSAFE_InvalidParameterException("no algorithm given");
        }
        try {
            return new JSAFE_AsymmetricCipher(Cipher.getInstance(JcaNames.asymmetricCipher(algorithm)));
        } catch (GeneralSecurityException e) {
            throw new JSAFE_UnimplementedException("cipher " + algorithm + " is not available", e);
        }
    }

    @SuppressWarnings("deprecation")
    public static JSAFE_AsymmetricCipher getInstance(String algorithm, String device, FIPS140Context context)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        return getInstance(algorithm, device);
    }

    public void encryptInit(JSAFE_PublicKey key, SecureRandom random) throws JSAFE_InvalidKeyException {
        if (key == null || key.publicKey() == null) {
            throw new JSAFE_InvalidKeyException("the key holds no data");
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key.publicKey(), random != null ? random : new SecureRandom());
            initialized = true;
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage(), e);
        }
    }

    public int getOutputBufferSize(int inputLen) {
        return initialized ? cipher.getOutputSize(inputLen) : inputLen;
    }

    public int encryptUpdate(byte[] input, int offset, int length, byte[] output, int outOffset)
            throws JSAFE_InputException {
        check();
        try {
            return cipher.update(input, offset, length, output, outOffset);
        } catch (ShortBufferException e) {
            throw new JSAFE_InputException(e.getMessage(), e);
        }
    }

    public int encryptFinal(byte[] output, int outOffset) throws JSAFE_InputException, JSAFE_PaddingException {
        check();
        try {
            return cipher.doFinal(output, outOffset);
        } catch (javax.crypto.BadPaddingException e) {
            throw new JSAFE_PaddingException(e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InputException(e.getMessage(), e);
        }
    }

    public void decryptInit(JSAFE_PrivateKey key) throws JSAFE_InvalidKeyException {
        if (key == null || key.privateKey() == null) {
            throw new JSAFE_InvalidKeyException("the key holds no data");
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key.privateKey());
            initialized = true;
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage(), e);
        }
    }

    public int decryptUpdate(byte[] input, int offset, int length, byte[] output, int outOffset)
            throws JSAFE_InputException {
        return encryptUpdate(input, offset, length, output, outOffset);
    }

    public int decryptFinal(byte[] output, int outOffset) throws JSAFE_InputException, JSAFE_PaddingException {
        return encryptFinal(output, outOffset);
    }

    private void check() throws JSAFE_InputException {
        if (!initialized) {
            throw new JSAFE_InputException("cipher is not initialized");
        }
    }
}
