/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_SymmetricCipher,
 * which Maven Central does not serve. The work is done by javax.crypto.Cipher.
 */
package com.rsa.jsafe;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric cipher by its JCA transformation ("AES/CBC/PKCS5Padding"). A key
 * holding a password is used for password-based encryption, the transformation
 * then being a JCA PBE name ("PBEWithHmacSHA256AndAES_128") and the salt set by
 * {@link #setSalt(byte[], int, int)}.
 */
public class JSAFE_SymmetricCipher {

    /** Iteration count of password-based encryption. */
    private static final int PBE_ITERATIONS = 1000;

    private final String transformation;
    private final Cipher cipher;
    private byte[] iv;
    private byte[] salt;
    private boolean initialized;

    private JSAFE_SymmetricCipher(String transformation) throws JSAFE_UnimplementedException {
        this.transformation = transformation;
        try {
            cipher = Cipher.getInstance(transformation);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_UnimplementedException("cipher " + transformation + " is not available", e);
        }
    }

    /**
     * The device argument is ignored in this stub, unlike the library, which chooses the
     * implementation by device name.
     */
    public static JSAFE_SymmetricCipher getInstance(String transformation, String device)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (transformation == null) {
            throw new JSAFE_InvalidParameterException("no transformation given");
        }
        return new JSAFE_SymmetricCipher(transformation);
    }

    @SuppressWarnings("deprecation")
    public static JSAFE_SymmetricCipher getInstance(String transformation, String device, FIPS140Context context)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        return getInstance(transformation, device);
    }

    public JSAFE_SecretKey getBlankKey() {
        return new JSAFE_SecretKey(JcaNames.keyAlgorithm(transformation));
    }

    public void setIV(byte[] ivData, int offset, int length) throws JSAFE_IVException {
        if (ivData == null || offset < 0 || offset + length > ivData.length) {
            throw new JSAFE_IVException("invalid IV");
        }
        iv = Arrays.copyOfRange(ivData, offset, offset + length);
    }

    public void setSalt(byte[] saltData, int offset, int length) throws JSAFE_InvalidParameterException {
        if (saltData == null || offset < 0 || offset + length > saltData.length) {
            throw new JSAFE_InvalidParameterException("invalid salt");
        }
        salt = Arrays.copyOfRange(saltData, offset, offset + length);
    }

    public void encryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        init(Cipher.ENCRYPT_MODE, key, null);
    }

    public void decryptInit(JSAFE_SecretKey key) throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        init(Cipher.DECRYPT_MODE, key, null);
    }

    public void encryptInit(JSAFE_SecretKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        init(Cipher.ENCRYPT_MODE, key, random);
    }

    public void decryptInit(JSAFE_SecretKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        init(Cipher.DECRYPT_MODE, key, random);
    }

    private void init(int mode, JSAFE_SecretKey key, SecureRandom random)
            throws JSAFE_InvalidKeyException, JSAFE_InvalidUseException {
        if (key == null) {
            throw new JSAFE_InvalidKeyException("no key given");
        }
        SecureRandom rand = random != null ? random : new SecureRandom();
        try {
            if (key.password() != null) {
                if (salt == null) {
                    throw new JSAFE_InvalidUseException("password-based encryption needs a salt");
                }
                String alg = JcaNames.keyAlgorithm(transformation);
                javax.crypto.SecretKey pbeKey = SecretKeyFactory.getInstance(alg)
                        .generateSecret(new PBEKeySpec(key.password()));
                PBEParameterSpec spec = iv == null ? new PBEParameterSpec(salt, PBE_ITERATIONS)
                        : new PBEParameterSpec(salt, PBE_ITERATIONS, new IvParameterSpec(iv));
                cipher.init(mode, pbeKey, spec, rand);
            } else {
                if (key.data() == null) {
                    throw new JSAFE_InvalidKeyException("the key holds no data");
                }
                SecretKeySpec spec = new SecretKeySpec(key.data(), key.getAlgorithm());
                AlgorithmParameterSpec params = iv == null ? null : new IvParameterSpec(iv);
                cipher.init(mode, spec, params, rand);
            }
            initialized = true;
        } catch (java.security.InvalidKeyException e) {
            throw new JSAFE_InvalidKeyException(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new JSAFE_InvalidUseException(e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InvalidUseException(e.getMessage(), e);
        }
    }

    /**
     * @return the largest output that processing <code>inputLen</code> more bytes
     *         and finishing can give
     */
    public int getOutputBufferSize(int inputLen) {
        if (initialized) {
            return cipher.getOutputSize(inputLen);
        }
        int block = Math.max(cipher.getBlockSize(), 1);
        return inputLen + block;
    }

    public int encryptUpdate(byte[] input, int offset, int length, byte[] output, int outOffset)
            throws JSAFE_InputException {
        return update(input, offset, length, output, outOffset);
    }

    public int encryptFinal(byte[] output, int outOffset) throws JSAFE_PaddingException, JSAFE_InputException {
        return doFinal(output, outOffset);
    }

    public int decryptUpdate(byte[] input, int offset, int length, byte[] output, int outOffset)
            throws JSAFE_InputException {
        return update(input, offset, length, output, outOffset);
    }

    public int decryptFinal(byte[] output, int outOffset) throws JSAFE_PaddingException, JSAFE_InputException {
        return doFinal(output, outOffset);
    }

    private int update(byte[] input, int offset, int length, byte[] output, int outOffset)
            throws JSAFE_InputException {
        if (!initialized) {
            throw new JSAFE_InputException("cipher is not initialized");
        }
        try {
            return cipher.update(input, offset, length, output, outOffset);
        } catch (ShortBufferException e) {
            throw new JSAFE_InputException(e.getMessage(), e);
        }
    }

    private int doFinal(byte[] output, int outOffset) throws JSAFE_PaddingException, JSAFE_InputException {
        if (!initialized) {
            throw new JSAFE_InputException("cipher is not initialized");
        }
        try {
            return cipher.doFinal(output, outOffset);
        } catch (javax.crypto.BadPaddingException e) {
            throw new JSAFE_PaddingException(e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            throw new JSAFE_InputException(e.getMessage(), e);
        }
    }

    public void clearSensitiveData() {
        iv = null;
        salt = null;
        initialized = false;
    }
}
