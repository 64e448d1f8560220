/*
 * Encrypts and decrypts byte arrays under a key held by an EncryptedKeyHolder, putting a fresh
 * random 16-byte IV in front of each ciphertext. The instance methods unwrap the key for each
 * call, pass it to the static encryptWithIv or decryptWithIv, and wipe it afterwards. The static
 * helpers also work with a key managed by the caller. createCipher builds each Cipher from the two
 * names in cipherNames and always reads the IV from the first 16 bytes of its array argument, so
 * both directions share one layout: IV, then cipher output.
 */
package com.rsa.ims.security.lockbox.crypto;

import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypt and decrypt data with a random IV, prefixed to the ciphertext.
 */
public class IvPrefixedCipher extends AbstractHexCipher
{

    /**
     * The same SecureRandom supplies the IVs, is handed to the key holder, and is passed on to
     * Cipher.init.
     */
    private final SecureRandom random;
    private final EncryptedKeyHolder keyHolder;

   /**
    * Index 0 is the key algorithm name given to SecretKeySpec, and index 1 is the transformation
    * given to Cipher.getInstance; both are built once, when the class loads.
    */
   private static final String[] cipherNames = {
           xorString(xorChars("")),
           xorString(xorChars(""))
    };

    public IvPrefixedCipher(SecureRandom random, byte[] randomKeySeed) throws SecureKeyHolderException,
                    SystemFingerprintException
    {
            this.random = random;

            this.keyHolder = new EncryptedKeyHolder(random, randomKeySeed);
    }

    /**
     * The boolean parameter is not read here, so password data and other data are encrypted the
     * same way.
     */
    @Override
    protected byte[] encrypt(byte[] plaintext, boolean copyshots)
            throws Exception
    {
        // Each call unwraps its own copy of the key, so wiping it in the finally block does not
        // affect later calls.
        final byte[] key = keyHolder.decrypt();
        try
        {
            return encryptWithIv(random, plaintext, key);
        } finally
        {
            SecureWipe.wipe(key);
        }
    }

    @Override
    protected byte[] decrypt(byte[] ciphertext) throws Exception
    {
        final byte[] key = keyHolder.decrypt();
        try
        {
            return decryptWithIv(random, ciphertext, key);
        } finally
        {
            SecureWipe.wipe(key);
        }
    }

    /**
     *
     * @param random
     * @param plaintext
     * @param key - externally managed
     * @return the 16 byte IV followed by the ciphertext
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws ShortBufferException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    static byte[] encryptWithIv(SecureRandom random, byte[] plaintext, byte[] key)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException,
            BadPaddingException
    {
        // The IV length must match the 16 bytes that createCipher reads and that decryptWithIv
        // skips.
        final byte[] ivSpec = new byte[16];
        random.nextBytes(ivSpec);
        try
        {
            final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key, ivSpec, random);
            // The output is the IV plus the cipher's output size; for a 20-byte plaintext that is
            // 16 + getOutputSize(20), and doFinal writes starting at offset 16.
            final byte[] ciphertext = new byte[ivSpec.length + cipher.getOutputSize(plaintext.length)];
            System.arraycopy(ivSpec, 0, ciphertext, 0, ivSpec.length);
            cipher.doFinal(plaintext, 0, plaintext.length, ciphertext, ivSpec.length);
            return ciphertext;
        } finally
        {
            // The IV has already been copied into the output, so wiping the local array leaves the
            // returned bytes intact.
            SecureWipe.wipe(ivSpec);
        }
    }

    /**
     *
     * @param random
     * @param ciphertext - the 16 byte IV followed by the ciphertext
     * @param key - externally managed
     * @return the plaintext
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    static byte[] decryptWithIv(SecureRandom random, byte[] ciphertext, byte[] key)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        // The whole input is passed as the IV source, and createCipher reads only its first 16
        // bytes, the prefix that encryptWithIv wrote; for input shorter than 16 bytes,
        // IvParameterSpec throws IllegalArgumentException.
        final Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key, ciphertext, random);
        // Decrypts everything after the 16-byte IV prefix.
        return cipher.doFinal(ciphertext, 16, ciphertext.length - 16);
    }

    private static Cipher createCipher(final int mode, byte[] key, byte[] ivSpec, SecureRandom random)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException
    {
        // A new Cipher is made on every call, so no cipher state is shared between calls.
        final Cipher cipher = Cipher.getInstance(cipherNames[1]);
        cipher.init(
                mode,
                new SecretKeySpec(key, cipherNames[0]),
                new IvParameterSpec(ivSpec, 0, 16),
                random);
        return cipher;
    }

      /**
	 * Decode given encoded string.
	 * @param enc string for decoding
	 *
	 */
	private static String xorString(char[] enc) {
		// Each char is XORed in place with a key that repeats every five positions; for example,
		// position 7 uses key 7 % 5 = 2, which is 0x76.
		for( int loop = 0; loop < enc.length; ++loop) {
                        switch(loop % 5) {
                            case 0: enc[loop] ^= 0x43; break;
                            case 1: enc[loop] ^= 0x21; break;
                            case 2: enc[loop] ^= 0x76; break;
                            case 3: enc[loop] ^= 0x0C; break;
                            default: enc[loop] ^= 0x72; break;
                        }
		}

		return new String(enc).intern();
	}


      /**
	 * Turn the given encoded string into characters for decoding.
	 *
	 * @param clear string for decoding
	 *
	 */
	private static char [] xorChars (String clear) {

		char[] chars = null;
                chars = clear.toCharArray();
		// A one-char array gets an extra XOR with the same value used at positions 4, 9 and so on;
		// longer arrays pass through unchanged.
		if(chars.length < 2) {
			chars[0] ^= 0x72;
		}

		return(chars);
	}

     
}
