package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.SigningKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.ims.security.crypto.config.PrivateKeyDef;
import com.rsa.jsafe.JSAFE_AsymmetricCipher;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_Signature;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;

/**
 * RSA private key used both to decrypt and to sign; the private half of {@link KeyPairImpl}. The
 * key engine and signer are transient and rebuilt from the PKCS#8 encoded key on deserialization.
 */
public final class PrivateKeyImpl extends AbstractJsafeKey implements DecryptionKey, SigningKey {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PrivateKeyImpl.class);

    /**
     * Fixed; the serial form is the default fields plus an int length and the PKCS#8 bytes, so
     * readObject and writeObject change along with it.
     */
    private static final long serialVersionUID = 20050222L;

    private static final int BUF_SIZE = 4096;

    /** RSA key engine. */
    private transient JSAFE_PrivateKey privateKey = null;

    /** Signer shared by the update()/sign() calls; the one-shot sign methods use their own. */
    private transient JSAFE_Signature signer = null;

    /**
     * Scratch buffer for update(byte), made on first use and reused, so single-byte updates on one
     * key must not run from several threads.
     */
    private transient byte[] oneByte = null;

    private final String cipherId;

    private final String signatureId;

    private final boolean salted;

    private final boolean isNonFips;

    /**
     * Creates a key from its PKCS#8 encoding and a {@link PrivateKeyDef}.
     * 
     * @param encodedKey PKCS#8 encoded key
     * @param def the private key definition
     * @throws CryptoException if the key cannot be created
     */
    protected PrivateKeyImpl(byte[] encodedKey, CryptoDef def) throws CryptoException {
        super();
        // A def that is not a PrivateKeyDef fails here with ClassCastException, not
        // CryptoException.
        KeyPairDef pair = ((PrivateKeyDef) def).getKeyPairDef();
        this.cipherId = pair.getCipher();
        this.signatureId = pair.getSignature();
        this.salted = pair.isSalted();
        this.isNonFips = pair.isNonFips();
        // Must follow the field assignments, since init reads cipherId and isNonFips.
        init(encodedKey);
        setCryptoDefName(pair.getDefName() + "/" + def.getDefName());
    }

    /**
     * Creates a key from its PKCS#8 encoding and the key pair's parameters.
     * 
     * @param encodedKey PKCS#8 encoded key
     * @param cipherId cipher used to decrypt
     * @param signatureId signature algorithm
     * @param salted whether encrypted data carries a random prefix
     * @param defName the crypto definition name
     * @throws CryptoException if the key cannot be created
     */
    protected PrivateKeyImpl(byte[] encodedKey, String cipherId, String signatureId, boolean salted,
            String defName) throws CryptoException {
        super();
        this.cipherId = cipherId;
        this.signatureId = signatureId;
        this.salted = salted;
        // No non-FIPS flag is taken here, so in FIPS mode this key always gets
        // getFIPSContext(false).
        this.isNonFips = false;
        init(encodedKey);
        setCryptoDefName(defName);
    }

    /**
     * @see com.rsa.ims.security.crypto.Key#getEncodedKey()
     */
    public byte[] getEncodedKey() {
        return getPKCS8EncodedKey();
    }

    /**
     * @see com.rsa.ims.security.crypto.Key#getJceKey()
     */
    public Key getJceKey() {
        throw new UnsupportedOperationException(
                "conversion of Jsafe Key to java.security.Key is not implemented");
    }

    /**
     * @see com.rsa.ims.security.crypto.PrivateKey#getPKCS8EncodedKey()
     */
    public byte[] getPKCS8EncodedKey() {
        try {
            return privateKey.getKeyData("RSAPrivateKeyBER")[0];
        } catch (JSAFE_UnimplementedException e) {
            TRACE_LOG.log(Level.WARN, "error getting encoded key data", e);
            // The method declares no checked exception, so the failure is thrown as an Error,
            // which catch (Exception) blocks do not intercept.
            throw new Error("error getting encoded key data", e);
        }
    }

    /**
     * @see com.rsa.ims.security.crypto.DecryptionKey#decrypt(byte[])
     */
    public byte[] decrypt(byte[] cipherText) throws CryptoException {
        try {
            JSAFE_AsymmetricCipher cipher;
            if (CryptoFactory.isFIPS())
                cipher = JSAFE_AsymmetricCipher.getInstance(cipherId, "Java",
                        CryptoFactory.getFIPSContext(isNonFips));
            else
                cipher = JSAFE_AsymmetricCipher.getInstance(cipherId, "Java");
            cipher.decryptInit(privateKey);

            // The engine sizes the buffer for the input; the clear text may be shorter, so
            // recoveredLen, not the array length, marks the end.
            byte[] recoveredText = new byte[cipher.getOutputBufferSize(cipherText.length)];
            int recoveredLen = cipher.decryptUpdate(cipherText, 0, cipherText.length, recoveredText, 0);
            // decryptFinal writes right after the update output, and its count is added so
            // recoveredLen covers both.
            recoveredLen += cipher.decryptFinal(recoveredText, recoveredLen);
            // A salted key's clear text starts with the random prefix that PublicKeyImpl.encrypt
            // put in front of it.
            if (salted)
                return stripRandomPrefix(recoveredText, recoveredLen);
            return java.util.Arrays.copyOf(recoveredText, recoveredLen);
        } catch (Exception e) {
            final String msg = "exception while decrypting";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * @see com.rsa.ims.security.crypto.SigningKey#sign(byte[])
     */
    public byte[] sign(byte[] dataToSign) throws CryptoException {
        // Goes through the stream form, which uses its own engine, so data passed to update() is
        // not disturbed.
        return sign(new ByteArrayInputStream(dataToSign));
    }

    /**
     * @see com.rsa.ims.security.crypto.SigningKey#sign(java.io.InputStream)
     */
    public byte[] sign(InputStream stream) throws CryptoException {
        try {
            // A new engine, so that the update()/sign() state is not disturbed.
            JSAFE_Signature mySigner = getSigner();
            mySigner.signInit(privateKey, random);
            byte[] dataToSign = new byte[BUF_SIZE];
            int numBytesRead;
            // read may return fewer than BUF_SIZE bytes, so only numBytesRead are fed in; an empty
            // stream signs zero bytes, and the stream is left open.
            while ((numBytesRead = stream.read(dataToSign)) != -1) {
                mySigner.signUpdate(dataToSign, 0, numBytesRead);
            }
            return mySigner.signFinal();
        } catch (IOException ioe) {
            final String msg = "exception reading from the stream";
            TRACE_LOG.log(Level.WARN, msg, ioe);
            throw new CryptoException(msg, ioe);
        } catch (Exception e) {
            final String msg = "exception while signing";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * @see com.rsa.ims.security.crypto.SigningKey#update(byte)
     */
    public void update(byte input) throws CryptoException {
        if (oneByte == null)
            oneByte = new byte[1];
        oneByte[0] = input;
        update(oneByte, 0, 1);
    }

    /**
     * @see com.rsa.ims.security.crypto.SigningKey#update(byte[])
     */
    public void update(byte[] input) throws CryptoException {
        update(input, 0, input.length);
    }

    /**
     * @see com.rsa.ims.security.crypto.SigningKey#update(byte[], int, int)
     */
    public void update(byte[] input, int offset, int length) throws CryptoException {
        try {
            // The shared signer is created on first use and then kept; sign() reinitialises it for
            // the next message.
            if (signer == null)
                initSign();
            signer.signUpdate(input, offset, length);
        } catch (Exception e) {
            throw new CryptoException("Update failed", e);
        }
    }

    /**
     * @see com.rsa.ims.security.crypto.SigningKey#reset()
     */
    public void reset() throws CryptoException {
        try {
            // With no signer yet there is no state to clear, so this does nothing.
            if (signer != null)
                signer.signReInit();
        } catch (Exception e) {
            throw new CryptoException("Failed to initialize signer", e);
        }
    }

    /**
     * @see com.rsa.ims.security.crypto.SigningKey#sign()
     */
    public byte[] sign() throws CryptoException {
        try {
            // Without a prior update this signs an empty message.
            if (signer == null)
                initSign();
            // If signFinal throws, signReInit below is skipped and the signer keeps its state
            // until reset().
            byte[] signature = signer.signFinal();
            // reinit for the next message
            signer.signReInit();
            return signature;
        } catch (Exception e) {
            throw new CryptoException("Sign failed", e);
        }
    }

    /**
     * @see com.rsa.ims.security.crypto.SigningKey#sign(byte[], int, int)
     */
    public int sign(byte[] buf, int offset, int len) throws CryptoException {
        // The message is signed and the signer reinitialised before the length check, so a
        // too-small buffer still consumes the pending data.
        byte[] signature = sign();
        if (signature.length > len)
            throw new CryptoException("Sign failed: the signature needs " + signature.length
                    + " bytes, only " + len + " given");
        System.arraycopy(signature, 0, buf, offset, signature.length);
        return signature.length;
    }

    private void init(byte[] encodedKey) throws CryptoException {
        try {
            if (CryptoFactory.isFIPS()) {
                privateKey = JSAFE_PrivateKey.getInstance(cipherId.split("/")[0], "Java",
                        CryptoFactory.getFIPSContext(isNonFips));
            } else {
                privateKey = JSAFE_PrivateKey.getInstance(cipherId.split("/")[0], "Java");
            }
            privateKey.setKeyData("RSAPrivateKeyBER", new byte[][] { encodedKey });
        } catch (Exception e) {
            final String msg = "exception initializing";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * Creates the shared signer and binds it to the private key; if signInit fails, signer stays
     * set to an uninitialised engine.
     */
    private void initSign() throws CryptoException {
        try {
            signer = getSigner();
            signer.signInit(privateKey, random);
        } catch (Exception e) {
            final String msg = "exception while initializing signer";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
     * Returns a new, uninitialised engine each call; callers must call signInit before use.
     */
    private JSAFE_Signature getSigner() throws Exception {
        if (CryptoFactory.isFIPS())
            return JSAFE_Signature.getInstance(signatureId, "Java", CryptoFactory.getFIPSContext(isNonFips));
        return JSAFE_Signature.getInstance(signatureId, "Java");
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Restores the final config fields first, since init below reads cipherId and isNonFips.
        s.defaultReadObject();
        // The length is read as writeObject wrote it; a negative value throws
        // NegativeArraySizeException, which is not wrapped.
        byte[] encodedKey = new byte[s.readInt()];
        s.readFully(encodedKey);
        try {
            init(encodedKey);
        } catch (CryptoException e) {
            throw new IOException("failed to deserialize", e);
        }
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        // The key engine is transient, so the key is written as its PKCS#8 encoding.
        byte[] encodedKey = getEncodedKey();
        s.writeInt(encodedKey.length);
        s.write(encodedKey);
    }
}
