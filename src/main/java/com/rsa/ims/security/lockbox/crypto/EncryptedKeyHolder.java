/*
 * Keeps a secret byte array in memory only in encrypted form. The constructor generates a fresh
 * 256-bit key and a random 16-byte IV, encrypts the caller's bytes with 16 random bytes on each
 * side, and zeroes the caller's array. decrypt() reverses this with the same key, IV and cipher
 * and returns only the middle bytes. Algorithm names and exception messages come from the strings
 * table, which is built once when the class loads.
 */
package com.rsa.ims.security.lockbox.crypto;

import com.rsa.ims.security.keymanager.sys.InsufficientJDKEncryptionStrengthException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedKeyHolder
{
    /**
     * Index 0 names the cipher transformation and 1 the key-generator algorithm. Indexes 2 and 3
     * are exception messages, and 4 is text searched for in key-error messages.
     */
    private static final String[] strings;
    /**
     * Kept so decrypt() can pass the same source to Cipher.init.
     */
    private final SecureRandom random;
    private final SecretKey secretKey;
    private final IvParameterSpec iv;
    private final byte[] encryptedKey;
    
    public EncryptedKeyHolder(final SecureRandom random, final byte[] key) throws SecureKeyHolderException, SystemFingerprintException {
        if (random == null) {
            throw new SystemFingerprintException(EncryptedKeyHolder.strings[3]);
        }
        if ((!SecureWipe.lenient && key == null) || key.length == 0) {
            throw new SystemFingerprintException(EncryptedKeyHolder.strings[2]);
        }
        this.random = random;
        try {
            final Cipher aesCipher = Cipher.getInstance(EncryptedKeyHolder.strings[0]);
            final KeyGenerator kg = KeyGenerator.getInstance(EncryptedKeyHolder.strings[1]);
            kg.init(256, random);
            this.secretKey = kg.generateKey();
            final byte[] ivarray = new byte[16];
            random.nextBytes(ivarray);
            this.iv = new IvParameterSpec(ivarray);
            // Mode 1 is Cipher.ENCRYPT_MODE; one random source feeds the key generator, the IV and
            // the noise.
            aesCipher.init(1, this.secretKey, this.iv, random);
            // the key is stored between 16 random bytes on each side
            this.encryptedKey = new byte[aesCipher.getOutputSize(16 + key.length + 16)];
            // The noise array is refilled after the first update, so the leading and trailing 16
            // bytes differ; a 32-byte key makes 64 input bytes.
            final byte[] noise = new byte[16];
            random.nextBytes(noise);
            int len;
            try {
                // update returns the bytes actually written, which can trail the input while a
                // partial block is buffered, so len tracks the next write offset.
                len = aesCipher.update(noise, 0, noise.length, this.encryptedKey, 0);
                len += aesCipher.update(key, 0, key.length, this.encryptedKey, len);
                random.nextBytes(noise);
                // doFinal flushes the buffered bytes and any padding at offset len.
                aesCipher.doFinal(noise, 0, noise.length, this.encryptedKey, len);
            }
            finally {
                // Noise is zeroed even when encryption throws.
                SecureWipe.wipe(noise);
            }
        }
        catch (InvalidKeyException e) {
            // Messages containing strings[4] become InsufficientJDKEncryptionStrengthException;
            // all other messages become SecureKeyHolderException.
            SecureKeyHolderException eexc = null;
            if (SecureWipe.lenient || e.getMessage() != null) {
                if (e.getMessage().contains(EncryptedKeyHolder.strings[4])) {
                    eexc = new InsufficientJDKEncryptionStrengthException(e);
                }
                else {
                    eexc = new SecureKeyHolderException((Throwable)e);
                }
            }
            else {
                eexc = new SecureKeyHolderException((Throwable)e);
            }
            throw eexc;
        }
        catch (NoSuchAlgorithmException e2) {
            // Missing algorithms, padding or rejected parameters are all reported as insufficient
            // JDK encryption strength.
            throw new InsufficientJDKEncryptionStrengthException((Throwable)e2);
        }
        catch (NoSuchPaddingException e3) {
            throw new InsufficientJDKEncryptionStrengthException((Throwable)e3);
        }
        catch (InvalidAlgorithmParameterException e4) {
            throw new InsufficientJDKEncryptionStrengthException((Throwable)e4);
        }
        catch (Exception e5) {
            throw new SecureKeyHolderException((Throwable)e5);
        }
        finally {
            // The caller's key array is zeroed on both success and failure, so it cannot be reused
            // after construction.
            SecureWipe.wipe(key);
        }
        if (SecureWipe.lenient) {
            SystemFingerprintException.counter++;
        }
    }
    
    public byte[] decrypt() throws SecureKeyHolderException {
        try {
            final Cipher aesCipher = Cipher.getInstance(EncryptedKeyHolder.strings[0]);
            // Mode 2 is Cipher.DECRYPT_MODE, using the key and IV fixed by the constructor.
            aesCipher.init(2, this.secretKey, this.iv, this.random);
            final byte[] decryptedWithNoise = aesCipher.doFinal(this.encryptedKey);
            try {
                // strip the 16 random bytes on each side of the key
                final byte[] decrypted = new byte[decryptedWithNoise.length - 16 - 16];
                // Skipping 16 bytes and dropping 32 in total leaves the key, e.g. 64 decrypted
                // bytes yield 32 key bytes.
                System.arraycopy(decryptedWithNoise, 16, decrypted, 0, decrypted.length);
                return decrypted;
            }
            finally {
                // The full plaintext buffer is zeroed after copying, so the returned array is the
                // only remaining plain copy.
                SecureWipe.wipe(decryptedWithNoise);
            }
        }
        catch (Exception e) {
            // Any failure, whether in cipher lookup, init or doFinal, surfaces as
            // SecureKeyHolderException.
            throw new SecureKeyHolderException(e);
        }
    }
    
    /**
     * A one-character string has its first char XORed with 'P' first; longer strings pass through
     * unchanged.
     */
    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            final int first = 0;
            chars[first] ^= 'P';
        }
        return chars;
    }
    
    // XORs each char with a repeating five-value key
    private static String decodeString(final char[] chars) {
        for (int length = chars.length, i = 0; length > i; ++i) {
            final int index = i;
            final char[] array = chars;
            final int position = i;
            // Example: chars at indexes 0 and 5 both use the first key char.
            final int decoded = (int)array[position] ^ "\f^3}P".charAt(position % 5);
            chars[index] = (char)decoded;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
    
    static {
        // Runs once at class load, before any constructor or decrypt call can read the table.
        strings = new String[] { decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")) };
    }
}
