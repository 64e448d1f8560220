package com.rsa.ims.security.utils;

import com.rsa.ims.security.crypto.CryptoException;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives a symmetric key from a password and a salt with PBKDF2 (PKCS #5 v2.0, HMAC-SHA1, its
 * default pseudo-random function).
 */
public class Password2Key {

    private static final String KDF_ALGORITHM = "PBKDF2WithHmacSHA1"; //$NON-NLS-1$

    private final int keyLength;

    private final int iterations;

    private final String keyAlgorithm;

    /**
     * @param keyLength
     *            The length of the derived key in bits.
     * @param iterations
     *            The PBKDF2 iteration count.
     * @param cipherAlgorithm
     *            The cipher the key is for, e.g. "AES" or "AES/CBC/PKCS5Padding"; the key takes
     *            the algorithm name before the first '/'.
     */
    public Password2Key(int keyLength, int iterations, String cipherAlgorithm) {
        this.keyLength = keyLength;
        this.iterations = iterations;
        int slash = cipherAlgorithm.indexOf('/');
        this.keyAlgorithm = slash < 0 ? cipherAlgorithm : cipherAlgorithm.substring(0, slash);
    }

    /**
     * Derives the key. The caller keeps and wipes the secret; the copy in the key spec is cleared
     * here.
     *
     * @throws CryptoException
     *             If the platform cannot derive the key.
     */
    public SecretKey generateKey(char[] secret, byte[] salt) throws CryptoException {
        // keyLength is in bits. A null or empty salt, or a non-positive count or length, makes
        // PBEKeySpec throw here. That happens before the try, so the exception is not wrapped in
        // CryptoException.
        PBEKeySpec spec = new PBEKeySpec(secret, salt, iterations, keyLength);
        try {
            byte[] derived = SecretKeyFactory.getInstance(KDF_ALGORITHM).generateSecret(spec).getEncoded();
            try {
                // SecretKeySpec keeps its own copy of the bytes, so wiping derived below leaves
                // the returned key intact.
                return new SecretKeySpec(derived, keyAlgorithm);
            } finally {
                Arrays.fill(derived, (byte) 0);
            }
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Unable to derive a key from the password", e); //$NON-NLS-1$
        } finally {
            // Runs on success and on failure alike.
            spec.clearPassword();
        }
    }
}
