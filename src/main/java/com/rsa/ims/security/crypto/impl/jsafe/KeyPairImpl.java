package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DecryptionKey;
import com.rsa.ims.security.crypto.EncryptionKey;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.crypto.SigningKey;
import com.rsa.ims.security.crypto.VerificationKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.KeyPairDef;
import com.rsa.jsafe.JSAFE_KeyPair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.Key;

/**
 * Holds one key pair as two encoded byte arrays. Each getter builds a new public or private key
 * object from them. Cipher, signature, salt flag and key size all come from the KeyPairDef.
 */
public class KeyPairImpl extends AbstractJsafeKey implements KeyPair {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(KeyPairImpl.class);

    /**
     * Width of each length prefix: writeInt in getEncodedKey writes it and readInt in the decoding
     * constructor reads it back.
     */
    private static final int LEN_SIZE = 4;

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 20050222L;

    /**
     * Public key.
     */
    private byte[] x509 = null;

    /**
     * Private key.
     */
    private byte[] pkcs8 = null;

    /**
     * Key algorithm name, taken from the cipher ID.
     */
    private String algorithm;

    /**
     * Cipher ID used to encrypt data.
     */
    private String cipherId;

    /**
     * Signature ID.
     */
    private String signatureId;

    /** Indicates if salted or not. */
    private boolean salted;

    /** Key size. This will be copied to an instance of {@link com.rsa.ims.security.crypto.impl.jsafe.PublicKeyImpl}  */
    private int keySize;


    /**
     * Generates a new key pair according to the given definition.
     *
     * @param def RSA key pair definition.
     *
     * @throws CryptoException
     *       Thrown if unable to create the keys.
     */
    protected KeyPairImpl(CryptoDef def) throws CryptoException {
        try {

            // Any CryptoDef other than a KeyPairDef fails this cast, and the catch below wraps
            // that in a CryptoException.
            KeyPairDef myDef = (KeyPairDef) def;
            cipherId = myDef.getCipher();
            signatureId = myDef.getSignature();
            salted = myDef.isSalted();
            keySize = myDef.getKeySize();
            // The algorithm is the cipher ID up to its first slash, so "A/B/C" gives "A". An ID
            // without a slash is used whole.
            algorithm = cipherId.split("/")[0];

            JSAFE_KeyPair keyPair = JSAFE_KeyPair.getInstance(algorithm, "Java");

            // The generation parameters are the key size followed by the public exponent, both
            // taken from the definition.
            int[] keyGenParams = {myDef.getKeySize(), myDef.getPublicExponent()};

            keyPair.generateInit(null, keyGenParams, random);
            keyPair.generate();

            // Only the first element of each returned key-data array is kept. These two arrays are
            // all that getEncodedKey writes out.
            x509 = keyPair.getPublicKey().getKeyData("RSAPublicKeyBER")[0];
            pkcs8 = keyPair.getPrivateKey().getKeyData("RSAPrivateKeyBER")[0];

        } catch (Exception e) {
            String msg = "exception initializing";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }

        // This runs outside the try, so the def name is set only after generation has succeeded.
        setCryptoDefName(def.getDefName());
    }

    /**
     * Create an instance from a serialized form.
     * @param encodedKey serialized encoded key.
     * @param def definition information for key.
     * @throws CryptoException key could not be created from encoded form.
     */
    protected KeyPairImpl(byte[] encodedKey, CryptoDef def) throws CryptoException {
        // Reads the layout written by getEncodedKey: a 4-byte big-endian length and the public key
        // bytes, then the same for the private key. Input that ends before a length prefix raises
        // EOFException, which is reported as CryptoException.
        ByteArrayInputStream bais = new ByteArrayInputStream(encodedKey);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int x509Len = dis.readInt();
            x509 = new byte[x509Len];
            dis.read(x509);
            int pkcs8Len = dis.readInt();
            pkcs8 = new byte[pkcs8Len];
            dis.read(pkcs8);
        } catch (IOException e) {
            String msg = "failed to unpack encoded key pair";
            TRACE_LOG.log(Level.ERROR, msg, e);
            throw new CryptoException(msg, e);

        }

        // The encoding holds only the key bytes. Cipher, signature, salt flag and key size come
        // from the definition passed here.
        KeyPairDef myDef = (KeyPairDef) def;
        cipherId = myDef.getCipher();        // Cipher ID we will use to encrypt data with.
        signatureId = myDef.getSignature();
        salted = myDef.isSalted();
        keySize =  myDef.getKeySize();
        algorithm = cipherId.split("/")[0];

        setCryptoDefName(def.getDefName());

    }

    /**
     * {@inheritDoc}
     *
     * @see com.rsa.ims.security.crypto.KeyPair#getDecryptionKey()
     */
    public DecryptionKey getDecryptionKey() throws CryptoException {
        return getPrivateKey(DecryptionKey.class);
    }

    /**
     * Return the byte array encoding of the key.
     * <p>
     * The format is:
     * <ul>
     *     <li>[4 bytes] length of public key
     *     <li>[n bytes] public key as returned by jsafe lib
     *
     *     <li>[4 bytes] length of private key
     *     <li>[n bytes] private key as return by jsafe lib
     * </ul>
     */
    public byte[] getEncodedKey() {
        DataOutputStream dos = null;
        try {
            // The capacity is exact. For example, a 294-byte public key and a 1218-byte private
            // key give 4 + 294 + 4 + 1218 = 1520 bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(LEN_SIZE + x509.length
                                                                   + LEN_SIZE + pkcs8.length);
            dos = new DataOutputStream(baos);
            dos.writeInt(x509.length);
            dos.write(x509);
            dos.writeInt(pkcs8.length);
            dos.write(pkcs8);
            dos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            TRACE_LOG.log(Level.ERROR, "failed to pack encoded key pair", e);
            // Error is used because the method declares no checked exception. Writing to a
            // ByteArrayOutputStream is not expected to fail.
            throw new Error("failed to pack encoded key pair");
        } finally {
            // A failure to close is only logged, so it cannot replace the returned array or the
            // Error thrown above.
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                TRACE_LOG.log(Level.ERROR, "failed to close resources", e);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.rsa.ims.security.crypto.KeyPair#getEncryptionKey()
     */
    public EncryptionKey getEncryptionKey() throws CryptoException {
        return getPublicKey(EncryptionKey.class);
    }

    /**
     * Not supported: a key pair can not be converted to a
     * {@code java.security.Key} object.
     *
     * @throws UnsupportedOperationException always.
     */
    public Key getJceKey() {
        throw new UnsupportedOperationException("can not convert RSAKeyPair to java.security.Key");
    }

    public boolean isRotationCapable() {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.rsa.ims.security.crypto.KeyPair#getSigningKey()
     */
    public SigningKey getSigningKey() throws CryptoException {
        // Signing takes the same private-key path as getDecryptionKey, and verification the same
        // public-key path as getEncryptionKey.
        return getPrivateKey(DecryptionKey.class);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.rsa.ims.security.crypto.KeyPair#getVerificationKey()
     */
    public VerificationKey getVerificationKey() throws CryptoException {
        return getPublicKey(EncryptionKey.class);
    }

    /**
     * Method to return the PrivateKey.
     *
     * @param keyType The type of key we want the private key as.
     *
     * @return The private side of this RSA key pair.
     * @throws CryptoException on error.
     */
    private PrivateKeyImpl getPrivateKey(Class<?> keyType) throws CryptoException {

        // The new key's def name is this pair's def name, then "/", then the requested class name.
        PrivateKeyImpl rsaPrivateKey = new PrivateKeyImpl(pkcs8, cipherId, signatureId, salted, getCryptoDefName() + "/" + keyType.getName());
        return rsaPrivateKey;
    }

    /**
     * Method to return the Public Key.
     *
     * @return The public side of the RSA key pair.
     * @param  keyType The type of key we want the public key as.
     * @throws CryptoException on error.
     */
    private PublicKeyImpl getPublicKey(Class<?> keyType)
            throws CryptoException {
        // Only the public side receives keySize.
        PublicKeyImpl rsaPublicKey = new PublicKeyImpl(x509, cipherId, signatureId, salted,  keySize, getCryptoDefName() + "/" + keyType.getName());
        return rsaPublicKey;
    }

}
