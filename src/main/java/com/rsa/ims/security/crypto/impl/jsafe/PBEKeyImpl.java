package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.PBEKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.PBEKeyDef;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;

import java.io.UnsupportedEncodingException;
import java.security.Key;

/**
 * Implementation of PBEKey.
 */
public class PBEKeyImpl extends AbstractJsafeKey implements PBEKey {

    /** Trace logger. */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PBEKeyImpl.class);

    /**
     * Default algorithm ID. Every constructor ends in the String constructor, which always
     * overwrites it.
     */
    private static final String PBESHA13DESEDE_ALG_ID = "PBE/SHA1/3DES_EDE/CBC/PKCS5PBE-1000-1";

    /**
     * Salt width in bytes. Cipher text always starts with this many salt bytes, and setSalt
     * accepts only this length or null.
     */
    private static final int SALT_LEN = 8;

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 20050222L;

    /** The PBE key which is derived in a Crypto-J specific implementation from the password. **/
    private JSAFE_SecretKey pbeKey = null;

    /** The algorithm identifier we will use to perform operations on this key. **/
    private String algId = PBESHA13DESEDE_ALG_ID;

    /** The salt value used in the PBE algorithm. **/
    private byte[] salt = null;

    /**
     * Constructor will initialize this PBE key from the given password, according to the given crypto definition.
     * 
     * @param password
     *            the PBE password.
     * @param def
     *            the crypto definition loaded as a PBEKeyDef object.
     * @throws CryptoException
     *             if there is a problem creating the key to be utilised.
     */
    protected PBEKeyImpl(char[] password, CryptoDef def) throws CryptoException {
        // The definition must be a PBEKeyDef. Only its algorithm is used to build the key; the def
        // name is set afterwards.
        this(password, ((PBEKeyDef) def).getAlgorithm());
        setCryptoDefName(def.getDefName());
    }

    /**
     * Constructor will initialize this PBE key based upon password bytes provided in the given encoded key, according to the given crypto definition.
     * 
     * @param encodedKey
     *            the byte array containing an encoded key.
     * @param def
     *            the crypto definition loaded as a PBEKeyDef object.
     * @throws CryptoException
     *             if there is a problem decoding the given password or creating the key to be utilised.
     */
    protected PBEKeyImpl(byte[] encodedKey, CryptoDef def) throws CryptoException {
        // Decode the password key to char[] for use on JSafe.
        this(decodePassword(encodedKey), ((PBEKeyDef) def).getAlgorithm());
        // encodedKey holds the UTF-8 password bytes that getEncodedKey produces, so a key
        // round-trips through its own encoding.
        setCryptoDefName(def.getDefName());
    }

    /**
     * Creates an instance of PBEKey using the PBE password provided.
     * 
     * @param password
     *            The PBE Password.
     * @param algorithmId
     *            the JSafe algorithm identifier in which the key will be used.
     * @throws CryptoException
     *             on error.
     */
    protected PBEKeyImpl(char[] password, String algorithmId) throws CryptoException {

        algId = algorithmId;

        // A null or empty password is rejected here, outside the try, so it reaches the caller as
        // IllegalArgumentException, not CryptoException.
        if (password == null || password.length == 0) {
            throw new IllegalArgumentException("password can not be null or zero length");
        }

        try {

            // Create a blank key from the cipher and set the password on it,
            // then generate a random salt of 8 bytes.
            JSAFE_SymmetricCipher cipher = JSAFE_SymmetricCipher.getInstance(algId, "Java");
            // Only the blank key holding the password is kept. encrypt and decrypt each create
            // their own cipher for algId.
            pbeKey = cipher.getBlankKey();
            pbeKey.setPassword(password, 0, password.length);

            // Each instance starts with its own random salt. encrypt reuses this one salt on every
            // call until setSalt(null) switches to a fresh salt per call.
            salt = new byte[SALT_LEN];
            random.nextBytes(salt);

        } catch (Exception e) {

            String msg = "exception initializing PBEKeyImpl";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);

        }
    }

    /**
     * Return the password char[] from the given utf-8 encoded array of bytes.
     * <p>
     * Note, an encoded key for a PBE should be decryptable, encryptable and convertible with the PBE password. This is consistent with the definition of a JCA key: "A Java
     * representation of key data".
     * 
     * @param encodedKey
     *            the byte array containing an encoded key.
     * @return the char[] password representation.
     */
    private static char[] decodePassword(byte[] encodedKey) {
        try {
            // new String does not reject malformed UTF-8; it replaces those bytes with replacement
            // characters.
            return new String(encodedKey, "UTF-8").toCharArray();
        } catch (UnsupportedEncodingException e) {
            /* not possible under any normal conditions, utf-8 is required for any java implementation. */
            throw new Error("UTF-8 encoding should always be supported");
        }
    }

    public byte[] getEncodedKey() {
        try {
            char[] pwd = pbeKey.getPassword();
            // The inverse of decodePassword. For example, the character "é" becomes two bytes.
            return new String(pwd).getBytes("UTF-8");
        } catch (JSAFE_InvalidKeyException e) {
            // oops, this should never really come up...
            TRACE_LOG.log(Level.ERROR, "unexpected exception", e);
            throw new Error("PBEKey is not set with password", e);
        } catch (UnsupportedEncodingException e) {
            /* not possible under any normal conditions, utf-8 is required for any java implementation. */
            throw new Error("UTF-8 encoding should always be supported");
        }
    }

    /**
     * Not supported: this key can not be converted to a
     * {@code java.security.Key} object.
     * 
     * @throws UnsupportedOperationException always.
     */
    public Key getJceKey() {
        throw new UnsupportedOperationException("conversion of Jsafe Key to " + "java.security.Key is not implemented");
    }

    /**
     * Gets the password used to create this key.
     * 
     * @return An array of chars containing the password.
     */
    public char[] getPassword() {
        try {
            return pbeKey.getPassword();
        } catch (JSAFE_InvalidKeyException e) {
            // oops, this should never really come up...
            TRACE_LOG.log(Level.ERROR, "unexpected exception", e);
            throw new Error("PBEKey is not set with password", e);
        }
    }

    public boolean isRotationCapable() {
        return false;
    }
    
    /**
     * Set the salt to use when encrypting.
     * 
     * @param mySalt
     *              Use this exact Salt value of 8 bytes. Passing null will mean the salt is created randomly for each encryption.
     */
    public void setSalt(final byte[] mySalt) {
        // Null is allowed and means a new random salt for each encryption; any other salt must be
        // exactly 8 bytes. The array is stored as given, so later changes to it by the caller
        // affect later encryptions.
        if (mySalt != null && mySalt.length != SALT_LEN) {
            throw new IllegalArgumentException("salt length must be " + SALT_LEN);
        }
        this.salt = mySalt;
    }

    /**
     * Get the salt prefixed to the given cipher text.
     * 
     * @param cipherText
     *            the text containing a salt value.
     * @return the salt value.
     * @throws CryptoException
     *             if there is a problem retrieving the salt from the given cipher text.
     */

    public byte[] getSalt(final byte[] cipherText) throws CryptoException {
        // The salt is always the first 8 bytes of the cipher text.
        this.validateCipherText(cipherText);
        byte[] mySalt = new byte[SALT_LEN];
        System.arraycopy(cipherText, 0, mySalt, 0, SALT_LEN);
        return mySalt;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.ims.security.crypto.impl.jsafe.AbstractJsafeKey#decrypt(byte[])
     */
    public byte[] decrypt(byte[] cipherText) throws CryptoException {
        validateCipherText(cipherText);

        try {
            /* Setup the salt */
            JSAFE_SymmetricCipher cipher = JSAFE_SymmetricCipher.getInstance(algId, "Java");

            // The salt is read from the cipher text, not from the salt field, so text encrypted
            // under any salt decrypts with the same password.
            byte[] mySalt = getSalt(cipherText);
            cipher.setSalt(mySalt, 0, mySalt.length);
            cipher.decryptInit(pbeKey, random);

            /* Determine the buffer length required and create the buffer. */
            int recoveredTextLen = cipher.getOutputBufferSize(cipherText.length - SALT_LEN);
            byte[] recoveredText = new byte[recoveredTextLen];

            /* Decrypt - adjust text and offset as the first bytes of the cipher text are the salt. */
            int recoveredLen = cipher.decryptUpdate(cipherText, SALT_LEN, cipherText.length - SALT_LEN, recoveredText, 0);
            recoveredLen += cipher.decryptFinal(recoveredText, recoveredLen);
            // This pairs with getRandomPrefix in encrypt, which places extra bytes ahead of the
            // clear text before encryption.
            recoveredText = stripRandomPrefix(recoveredText, recoveredLen);

            return recoveredText;
        } catch (Exception e) {
            String msg = "exception while decrypting";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.ims.security.crypto.impl.jsafe.AbstractJsafeKey#encrypt(byte[])
     */
    public byte[] encrypt(byte[] clearText) throws CryptoException {
        if (clearText == null) {
            throw new CryptoException("clear text is invalid; it can not be null");
        }
        try {
            /* get salt */
            byte[] mySalt;
            if (salt != null) {
                mySalt = salt;
            } else {
                /* generate 8 bytes of salt - this is required by decrypt() */
                mySalt = new byte[SALT_LEN]; // 8 bytes salt
                random.nextBytes(mySalt);
            }

            /* Setup the salt */
            JSAFE_SymmetricCipher cipher = JSAFE_SymmetricCipher.getInstance(algId, "Java");
            // The salt is set before encryptInit, the same order decrypt uses.
            cipher.setSalt(mySalt, 0, SALT_LEN);

            /* initialise buffer - output length is larger than the input length */
            cipher.encryptInit(pbeKey, random);
            byte[] prefix = getRandomPrefix();
            // The output size covers the prefix and the clear text together, since both go through
            // the cipher.
            int cipherTextLen = cipher.getOutputBufferSize(clearText.length + prefix.length);

            // Layout: 8 salt bytes, then the cipher output. This is why decrypt reads the salt
            // from offset 0 and deciphers from offset 8.
            byte[] cipherText = new byte[cipherTextLen + SALT_LEN];

            /* Copy the actual salt used to the start of the cipher text. */
            System.arraycopy(mySalt, 0, cipherText, 0, SALT_LEN);

            /* Encrypt - start writing the cipher text right after the prepended salt. */
            int outputLenUpdate = cipher.encryptUpdate(prefix, 0, prefix.length, cipherText, SALT_LEN);
            // Each update writes after the output already produced, so its offset is SALT_LEN plus
            // the running total.
            outputLenUpdate += cipher.encryptUpdate(clearText, 0, clearText.length, cipherText, SALT_LEN + outputLenUpdate);
            cipher.encryptFinal(cipherText, SALT_LEN + outputLenUpdate);

            return cipherText;
        } catch (Exception e) {
            String msg = "exception while encrypting";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * Validate the given cipher text buffer contains a salt and at least one byte of enciphered data.
     * 
     * @param cipherText
     *            the buffer to validate.
     * @throws CryptoException
     *             if the buffer is not valid.
     */
    private void validateCipherText(byte[] cipherText) throws CryptoException {
        // Exactly 8 bytes is also rejected. For example, a 9-byte buffer passes with one byte of
        // enciphered data.
        if ((cipherText == null) || cipherText.length <= SALT_LEN) {
            throw new CryptoException("cipher text is invalid; it is expected to " + "be at least " + SALT_LEN + " bytes");
        }
    }
}
