package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.DataEnciphermentKeyDef;
import com.rsa.jsafe.JSAFE_InvalidKeyException;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_SecretKey;
import com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.util.Arrays;

/**
 * Symmetric key held as a JSAFE secret key. Encrypted output is laid out as the IV (only when
 * ivPrefixed), followed by the encryption of the random prefix (only when salted) and the clear
 * text. The key bytes are transient and serialized separately as a length plus bytes. The IV and
 * the settings use default serialization.
 */
public class DataEnciphermentKeyImpl extends AbstractJsafeKey implements
        DataEnciphermentKey {

    private static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(DataEnciphermentKeyImpl.class);
    private static final long serialVersionUID = 20050222L;
    /**
     * Used only as the minimum cipher text length when the IV is not prefixed.
     */
    private static final int BLOCK_SIZE = 8;
    private static final byte[] EMPTY_PREFIX = new byte[0];
    private transient JSAFE_SecretKey key = null;
    /**
     * Set by setIV or generated on first getIV. When ivPrefixed, encrypt and decrypt ignore this
     * field and carry the IV inside the cipher text.
     */
    private byte[] iv = null;
    private final int ivLength;
    private final int keyLength;
    private final String cipherId;
    private final boolean ivPrefixed;
    private final boolean salted;
    private final boolean isNonFips;

    /**
     * Construct a DataEnciphermentKeyImpl using the provided definition.
     * 
     * @param def definition of key to use
     * @throws CryptoException if the key cannot be created
     */
    @SuppressWarnings( { "deprecation", "unused" })
    protected DataEnciphermentKeyImpl(final CryptoDef def)
            throws CryptoException {

        // The definition must be a DataEnciphermentKeyDef, or this cast throws ClassCastException.
        final DataEnciphermentKeyDef keyDef = (DataEnciphermentKeyDef) def;
        this.setCryptoDefName(def.getDefName());
        this.keyLength = keyDef.getKeySize();
        this.cipherId = keyDef.getAlgorithm();
        this.ivPrefixed = keyDef.isIvPrefixed();
        this.ivLength = keyDef.getIvLength();
        this.salted = keyDef.isSalted();
        this.isNonFips = keyDef.isNonFips();
        try {
            // Generates a fresh random key of keyLength, using the same FIPS or non-FIPS cipher
            // selection as encrypt and decrypt.
            final JSAFE_SymmetricCipher cipher = getCipher();
            key = cipher.getBlankKey();
            final int[] keyParameters = { keyLength };
            key.generateInit(keyParameters, random);
            key.generate();
        }
        catch (final Exception e) {
            final String msg = "exception initializing AESKeyImpl";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * Construct a DataEnciphermentKeyImpl using the provided definition and key
     * data.
     * 
     * @param encodedKey key data to use
     *            
     * @param def definition of key to use
     * @throws CryptoException if the key cannot be created
     */
    protected DataEnciphermentKeyImpl(final byte[] encodedKey,
            final CryptoDef def) throws CryptoException {

        super();
        this.setCryptoDefName(def.getDefName());
        final DataEnciphermentKeyDef dekDef = (DataEnciphermentKeyDef) def;
        this.keyLength = dekDef.getKeySize();
        this.cipherId = dekDef.getAlgorithm();
        this.ivPrefixed = dekDef.isIvPrefixed();
        this.ivLength = dekDef.getIvLength();
        this.salted = dekDef.isSalted();
        this.isNonFips = dekDef.isNonFips();
        // Unlike setKey, this path does not check the encoded key length against keyLength.
        reconstructKey(encodedKey);
    }

    /**
     * Returns the encoded key.
     * 
     * @return the encoded key
     * @see com.rsa.ims.security.crypto.Key#getEncodedKey()
     */
    @Override
    public byte[] getEncodedKey() {

        return key.getSecretKeyData();
    }

    /**
     * Set the initialization vector to be used in calls to decrypt or encrypt
     * data.
     * 
     * @param iv Initialization vector
     */
    @Override
    public void setIV(final byte[] iv) {

        // The IV must be non-null and exactly ivLength bytes long. The caller's array is stored as
        // given, not copied.
        if (iv == null || iv.length != ivLength) {
            throw new IllegalArgumentException("IV length must be "
                    + ivLength);
        }
        this.iv = iv;
    }

    /**
     * Returns the initialization vector in use, or generates one if necessary.
     * 
     * @return the initialization vector in use
     */
    @Override
    public byte[] getIV() {

        // Generated once and then kept. Later non-prefixed encrypt calls reuse this IV until setIV
        // replaces it.
        if (iv == null) {
            iv = new byte[ivLength];
            random.nextBytes(iv);
        }
        return iv;
    }

    /**
     * Not yet implemented, should return an AES Key.
     * 
     * @see com.rsa.ims.security.crypto.Key#getJceKey()
     */
    @Override
    public Key getJceKey() {

        throw new UnsupportedOperationException(
                "conversion of Jsafe Key to java.security.Key is not implemented");
    }

    /**
     * Set the encoded key data to be used.
     * 
     * @param encodedKey Key data
     * @see com.rsa.ims.security.crypto.Key#setKey(byte[])
     */
    @Override
    public void setKey(final byte[] encodedKey) {

        // A null array fails with NullPointerException here. A wrong length is rejected before the
        // key data is touched.
        if (encodedKey.length != keyLength) {
            throw new IllegalArgumentException("Key length must be "
                    + keyLength);
        }
        try {
            key.setSecretKeyData(encodedKey, 0, encodedKey.length);
        }
        catch (JSAFE_InvalidKeyException e) {
            throw new IllegalArgumentException("The specified key is invalid",
                    e);
        }
    }

    /**
     * Set the encoded key data to be used.
     * 
     * @param encodedKey Key data
     * @param offset offset within <code>encryptedKey</code> to start reading
     *            key data
     * @param length length of the encoded key starting from
     *            <code>offset</code>
     * @see com.rsa.ims.security.crypto.Key#setKey(byte[], int, int)
     */
    @Override
    public void setKey(final byte[] encodedKey, final int offset,
            final int length) {

        if (length != keyLength) {
            throw new IllegalArgumentException("Key length must be "
                    + keyLength);
        }
        try {
            key.setSecretKeyData(encodedKey, offset, length);
        }
        catch (JSAFE_InvalidKeyException e) {
            throw new IllegalArgumentException("The specified key is invalid",
                    e);
        }

    }

    /**
     * Is this key a candidate for rotation.
     * 
     * @return <code>true</code> if the key can be rotated
     */
    public boolean isRotationCapable() {

        return true;
    }

    /**
     * Decrypts the given cipher text.
     * 
     * @param cipherText cipher text to decrypt
     * @return clear text derived from the cipher text using this key
     * @throws CryptoException if the text cannot be decrypted
     * @see com.rsa.ims.security.crypto.DataEnciphermentKey#decrypt(byte[])
     */
    @Override
    public byte[] decrypt(final byte[] cipherText) throws CryptoException {

        validateCipherText(cipherText);
        // Without a prefix, the IV must come from setIV or from an earlier getIV or encrypt.
        if (!ivPrefixed && iv == null) {
            throw new CryptoException("Cannot decrypt using "
                    + getCryptoDefName() + " without setting an IV");
        }
        try {
            final JSAFE_SymmetricCipher cipher = getCipher();
            int cipherTextLen;
            int cipherTextStart;
            final byte[] decIv;
            // validateCipherText has already ensured the input is longer than ivLength, so the
            // first ivLength bytes can be read as the IV.
            if (ivPrefixed) {
                decIv = new byte[ivLength];
                System.arraycopy(cipherText, 0, decIv, 0, ivLength);
            }
            else {
                decIv = iv;
            }
            cipher.setIV(decIv, 0, decIv.length);
            cipher.decryptInit(key, random);
            if (ivPrefixed) {
                cipherTextLen = cipherText.length - ivLength;
                cipherTextStart = ivLength;
            }
            else {
                cipherTextLen = cipherText.length;
                cipherTextStart = 0;
            }
            // getOutputBufferSize is an upper bound. recoveredTextLen then tracks the bytes
            // actually produced.
            int recoveredTextLen = cipher.getOutputBufferSize(cipherTextLen);
            byte[] recoveredText = new byte[recoveredTextLen];
            recoveredTextLen = cipher.decryptUpdate(cipherText,
                    cipherTextStart, cipherTextLen, recoveredText, 0);
            // decryptFinal writes its output right after the decryptUpdate output, and the two
            // counts are summed.
            recoveredTextLen += cipher.decryptFinal(recoveredText,
                    recoveredTextLen);
            if (salted) {
                recoveredText = stripRandomPrefix(recoveredText,
                        recoveredTextLen);
            }
            else {
                recoveredText = Arrays.copyOf(recoveredText, recoveredTextLen);
            }

            return recoveredText;
        }
        catch (final Exception e) {
            final String msg = "exception while decrypting";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * Encrypts the given clear text.
     * 
     * @param clearText clear text to encrypt
     * @return cipher text derived from the clear text using this key
     * @throws CryptoException if the text cannot be encrypted
     * @see com.rsa.ims.security.crypto.DataEnciphermentKey#encrypt(byte[])
     */
    @Override
    public byte[] encrypt(final byte[] clearText) throws CryptoException {

        if (clearText == null) {
            throw new CryptoException(
                    "clear text is invalid; it can not be null");
        }
        try {
            final JSAFE_SymmetricCipher cipher = getCipher();
            final byte[] encIv;
            // A prefixed IV is fresh and random on every call. Otherwise the stored IV is used,
            // generated on first use.
            if (ivPrefixed) {
                encIv = new byte[ivLength];
                random.nextBytes(encIv);
            }
            else {
                encIv = getIV();
            }
            cipher.setIV(encIv, 0, encIv.length);
            cipher.encryptInit(key, random);
            final byte[] salt;
            if (salted) {
                salt = getRandomPrefix();
            }
            else {
                salt = EMPTY_PREFIX;
            }
            // The size covers the salt as well as the clear text, because both are encrypted.
            final int cipherTextLen = cipher.getOutputBufferSize(clearText.length
                    + salt.length);
            byte[] cipherText;
            // outputLenUpdate counts the encrypted bytes written after the IV prefix
            int outputLenUpdate;
            int ivOffset;
            if (ivPrefixed) {
                // Example: with ivLength 16, bytes 0 to 15 hold the IV and the encrypted output
                // starts at offset 16.
                cipherText = new byte[cipherTextLen + encIv.length];
                System.arraycopy(encIv, 0, cipherText, 0, encIv.length);
                outputLenUpdate = 0;
                ivOffset = encIv.length;
            }
            else {
                cipherText = new byte[cipherTextLen];
                outputLenUpdate = 0;
                ivOffset = 0;
            }
            // The salt is encrypted first so that it precedes the clear text, which is where
            // decrypt expects to strip it.
            if (salted) {
                outputLenUpdate = cipher.encryptUpdate(salt, 0, salt.length,
                        cipherText, outputLenUpdate + ivOffset);
            }
            outputLenUpdate += cipher.encryptUpdate(clearText, 0,
                    clearText.length, cipherText, outputLenUpdate + ivOffset);
            cipher.encryptFinal(cipherText, outputLenUpdate + ivOffset);
            return cipherText;
        }
        catch (final Exception e) {
            final String msg = "exception while encrypting";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * Validates that the candidate cipher text holds at least one block, or is
     * longer than the initialization vector if the cipher text contains the
     * initialization vector.
     * 
     * @param cipherText candidate cipher text to validate
     * @throws CryptoException if the candidate cipher text is invalid
     */
    private void validateCipherText(final byte[] cipherText)
            throws CryptoException {

        final int minLen;
        if (ivPrefixed) {
            minLen = ivLength;
        }
        else {
            minLen = BLOCK_SIZE;
        }
        // Example: with ivPrefixed and ivLength 16, 16 bytes are rejected and 17 are accepted.
        // Without a prefix, anything under 8 bytes is rejected.
        if (cipherText == null || cipherText.length < minLen
                || (ivPrefixed && cipherText.length == minLen)) {
            throw new CryptoException(
                    "cipher text is invalid; it is expected to be at least "
                            + minLen + " bytes");
        }
    }

    /**
     * Handles serialization for the <code>Key</code> implementation class.
     * 
     * @param out <code>ObjectOutputStream</code> to use for serialization
     * @throws IOException
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {

        out.defaultWriteObject();
        final byte[] encodedKey = getEncodedKey();
        out.writeInt(encodedKey.length);
        out.write(encodedKey);
    }

    /**
     * Handles deserialization for the <code>Key</code> implementation class.
     * 
     * @param in <code>ObjectInputStream</code> to use for deserialization
     * @throws IOException
     */
    private void readObject(final ObjectInputStream in) throws IOException,
            ClassNotFoundException {

        in.defaultReadObject();
        // The size is read from the stream. A negative value throws NegativeArraySizeException,
        // which is not an IOException.
        final int size = in.readInt();
        final byte[] encodedKey = new byte[size];
        in.readFully(encodedKey);
        try {
            reconstructKey(encodedKey);
        }
        catch (final CryptoException e) {
            final IOException ex = new IOException("Unexpected exception");
            ex.initCause(e);
            throw ex;
        }

    }

    /**
     * Reconstruct an existing key using the provided encoded key data.
     * 
     * @param encodedKey encoded key data
     * @throws CryptoException if the key cannot be reconstructed
     */
    private void reconstructKey(final byte[] encodedKey)
            throws CryptoException {

        try {
            final JSAFE_SymmetricCipher cipher = getCipher();
            key = cipher.getBlankKey();
            key.setSecretKeyData(encodedKey, 0, encodedKey.length);
        }
        catch (final Exception e) {
            final String msg = "exception initializing AESKeyImpl";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * Returns the {@link JSAFE_SymmetricCipher} instance
     * based on {@link #isNonFips} config.
     * 
     * @return the cipher instance
     * @throws JSAFE_UnimplementedException
     * @throws JSAFE_InvalidParameterException
     * @throws CryptoException 
     */
    @SuppressWarnings("deprecation")
    private JSAFE_SymmetricCipher getCipher() 
            throws JSAFE_UnimplementedException, 
                   JSAFE_InvalidParameterException, 
                   CryptoException {

        JSAFE_SymmetricCipher cipher;
        // In FIPS mode, isNonFips selects which FIPS context the cipher is created in.
        if (CryptoFactory.isFIPS()) {
            cipher = JSAFE_SymmetricCipher.getInstance(cipherId, "Java", 
                    CryptoFactory.getFIPSContext(isNonFips));
        }
        else {
            cipher = JSAFE_SymmetricCipher.getInstance(cipherId, "Java");
        }
        return cipher;
    }
    
}
