package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.HMACKeyDef;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_MAC;
import com.rsa.jsafe.JSAFE_SecretKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;

/**
 * Two MAC paths. hash() uses a fresh JSAFE_MAC for each call, while update and digest share the
 * running state in macObject.
 */
public class HMACKeyImpl extends AbstractJsafeKey implements HMACKey {

    /** The trace log for this class */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(HMACKeyImpl.class);

    /** The serial ID for this class. */
    private static final long serialVersionUID = 20050222L;

    /** The size of the input buffer to use when hashing input streams.. */
    private static final int BUF_SIZE = 4096;

    /** Keys are 20 bytes by default. */
    private int keyLength = 20;

    /**
     * Algorithm name for JSAFE_MAC.getInstance. It is serialized because readObject needs it to
     * rebuild the transient MAC objects.
     */
    private String algId = null;

    /**
     * Running MAC state for update and digest. It is rebuilt on deserialization.
     */
    private transient JSAFE_MAC macObject = null;

    /**
     * The key is shared by macObject and by each per-call MAC in hash(), so setKey changes the key
     * for both paths.
     */
    private transient JSAFE_SecretKey hmacKey = null;


    /**
     * One-byte scratch buffer reused by update(byte) to avoid allocating on every call.
     */
    private transient byte[] oneByte = null;


    /**
     * Create a new instance.
     *
     * @param def the configuration definition for this key.
     * @exception CryptoException thrown when the key can not be created/initialized.
     */
    protected HMACKeyImpl(CryptoDef def) throws CryptoException {
        // The definition must be an HMACKeyDef, otherwise a ClassCastException is thrown.
        this(((HMACKeyDef) def).getAlgorithm(), ((HMACKeyDef) def).getKeySize());
        // The delegated constructor has already generated the key, so only the definition name is
        // set here.
        setCryptoDefName(def.getDefName());
    }


    /**
     * Create a new instance that is initialized with the specified encoded key bytes.
     *
     * @param encodedKey the encoded key.
     * @param def the configuration definition for this key.
     * @exception CryptoException thrown when the key can not be created/initialized.
     */
    protected HMACKeyImpl(byte[] encodedKey, CryptoDef def) throws CryptoException {

        // The encoded key's length is not checked against keyLength on this path.
        algId = ((HMACKeyDef) def).getAlgorithm();
        keyLength = ((HMACKeyDef) def).getKeySize();
        try {
            macObject = JSAFE_MAC.getInstance(algId,
                    "Java");
            hmacKey = macObject.getBlankKey();
            hmacKey.setSecretKeyData(encodedKey, 0, encodedKey.length);
            // Initialized with the key so that update can be called right away.
            macObject.macInit(hmacKey, random);
        } catch (Exception e) {
            String msg = "Exception initializing HMACKeyImpl";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
        setCryptoDefName(def.getDefName());
    }


    /**
     * Create a new instance that is initialized with a new key generated using the algorithm and
     * key size specified.
     *
     * @param algorithmId the OID to be used in creating the MAC object.
     * @param keySize the size of the key, in bytes, for this object.
     * @throws CryptoException thrown when the key can not be created/initialized.
     */
    protected HMACKeyImpl(String algorithmId, int keySize) throws CryptoException {
        // keyLength is kept so that setKey can reject key data of a different length.
        algId = algorithmId;
        keyLength = keySize;
        try {
            macObject = JSAFE_MAC.getInstance(algId, "Java");
            hmacKey = macObject.getBlankKey();
            int[] keyParams = {
                keyLength
            };
            // Generates a random key of keySize and binds it to macObject, so update works right
            // after construction.
            hmacKey.generateInit(keyParams, random);
            hmacKey.generate();
            macObject.macInit(hmacKey, random);
        } catch (Exception e) {
            String msg = "Exception initializing HMACKeyImpl";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }


    /**
     * Set the HMAC key used by this instance.
     *
     * @param key the key data.
     * @throws CryptoException if any problems occur.
     */
    public void setKey(byte[] key) throws CryptoException {
        // Both null and length mismatch are rejected before the key data changes.
        if (key == null) {
            throw new CryptoException("Invalid HMAC key");
        }
        if (key.length != keyLength) {
            throw new CryptoException("Input key length [" + key.length
                    + "] does not match: " + keyLength);
        }
        try {
            hmacKey.setSecretKeyData(key, 0, key.length);
            // Re-initializing discards any data already fed through update.
            macObject.macInit(hmacKey, random);
        } catch (Exception e) {
            String msg = "Exception re-initializing HMAC";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.Hasher#hash(byte[])
     */
    public byte[] hash(byte[] plainText) throws CryptoException {
        if (plainText == null) {
            throw new CryptoException("plain text is invalid; it can not be null");
        }
        ByteArrayInputStream is = new ByteArrayInputStream(plainText);
        byte[] hash = hash(is);
        return hash;
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.Hasher#hash(java.io.InputStream)
     */
    public byte[] hash(InputStream stream) throws CryptoException {

        try {
            //create an instance of the hash algorithm and generate the hmac
            //using the hmac key.
            JSAFE_MAC mac = JSAFE_MAC.getInstance(algId, "Java");
            // A separate MAC is used so that hash() leaves the update/digest state untouched.
            mac.macInit(hmacKey, random);

            //read bytes from the data stream and update the hmac
            byte[] buffer = new byte[BUF_SIZE];
            while (true) {
                // Reads until end of stream. The stream is not closed here.
                int numBytesRead = stream.read(buffer);
                if (numBytesRead == -1) {
                    break;
                }
                mac.macUpdate(buffer, 0, numBytesRead);
            }
            byte[] hmac = mac.macFinal();

            // clear internal data from the mac object
            mac.clearSensitiveData();

            return hmac;
        } catch (IOException ioe) {
            String msg = "Exception reading from the stream";
            TRACE_LOG.log(Level.WARN, msg, ioe);
            throw new CryptoException(msg, ioe);
        } catch (Exception e) {
            String msg = "Exception initializing HMAC";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }


    public java.security.Key getJceKey() {
        throw new UnsupportedOperationException("conversion of Jsafe Key to java.security.Key"
                + " is not implemented");
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.impl.AbstractKeyImpl#getEncodedKey()
     */
    public byte[] getEncodedKey() {
        return this.hmacKey.getSecretKeyData();
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.impl.AbstractKeyImpl#isRotationCapable()
     */
    public boolean isRotationCapable() {
        return true;
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.Digest#update(byte)
     */
    public void update(byte input) throws CryptoException {
        // Created lazily. Because the field is transient, it is also null again after
        // deserialization.
        if (oneByte == null) {
            oneByte = new byte[1];
        }
        oneByte[0] = input;
        update(oneByte, 0, 1);
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.Digest#update(byte[])
     */
    public void update(byte[] input) throws CryptoException {
        // A null input fails with NullPointerException.
        update(input, 0, input.length);
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.Digest#update(byte[], int, int)
     */
    public void update(byte[] input, int offset, int len) throws CryptoException {
        try{
            // Invalid-use errors are wrapped with their message and are not logged, unlike
            // construction failures.
            macObject.macUpdate(input, offset, len);
        } catch (JSAFE_InvalidUseException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.Digest#reset()
     */
    public void reset() throws CryptoException {
        try {
            // Does nothing if no MAC has been set up.
            if (macObject != null) {
                macObject.macReInit();
            }
        }
        catch (Exception e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.Digest#digest()
     */
    public byte[] digest() throws CryptoException {
        try {
            byte[] hmac = macObject.macFinal();
            // Re-initializing after macFinal lets the next update start a new MAC with the same
            // key.
            macObject.macReInit();
            return hmac;
        } catch (JSAFE_InvalidUseException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.Digest#digest(byte[])
     */
    public byte[] digest(byte[] input) throws CryptoException {
        try{
            // The input is appended to any data already given through update before the MAC is
            // finalized. A null input fails with NullPointerException.
            macObject.macUpdate(input, 0, input.length);
            byte[] hmac = macObject.macFinal();
            macObject.macReInit();
            return hmac;
        } catch (JSAFE_InvalidUseException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }


    /* (non-Javadoc)
     * @see com.rsa.ims.security.crypto.Digest#digest(byte[], int, int)
     */
    public int digest(byte[] outbuf, int offset, int length) throws CryptoException {
        if (outbuf == null) {
            throw new IllegalArgumentException("No output buffer given");
        }
        // Example: with a 32-byte buffer and offset 10, length 20 passes and length 25 is
        // rejected. Only the caller's length is checked; macFinal writes the full MAC.
        if (outbuf.length - offset < length) {
            throw new IllegalArgumentException("Output buffer too small for specified offset and "
                    + "length");
        }
        try {
            // macFinal returns the number of MAC bytes written at offset.
            int numBytes = macObject.macFinal(outbuf, offset);
            macObject.macReInit();
            return numBytes;
        } catch (JSAFE_InvalidUseException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }


    /**
     * Supports writing to an <code>ObjectOutputStream</code>.
     *
     * @param out the stream to write to.
     * @throws IOException upon encountering an error writing to the stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The Jsafe key is transient, so it is written after the default fields as an int length
        // plus bytes, the order readObject expects.
        out.defaultWriteObject();
        byte[] encodedKey = getEncodedKey();
        out.writeInt(encodedKey.length);
        out.write(encodedKey);
    }


    /**
     * Supports reading from an <code>ObjectInputStream</code>.
     *
     * @param in the stream to read from.
     * @throws IOException upon encountering an error reading from the stream.
     * @throws ClassNotFoundException if this class can not be found
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            // These reads sit inside the try, so stream errors and a negative size are also
            // reported as an IOException carrying only the message.
            int size = in.readInt();
            byte[] encodedKey = new byte[size];
            in.readFully(encodedKey);
            // algId has already been restored by defaultReadObject, which must run first.
            macObject = JSAFE_MAC.getInstance(algId, "Java");
            this.hmacKey = macObject.getBlankKey();
            hmacKey.setSecretKeyData(encodedKey, 0, encodedKey.length);
            // Initialized here so that update can be called right after deserialization, matching
            // the constructors.
            macObject.macInit(hmacKey, random);
        } catch (Exception e) {
            String msg = "Exception creating MAC object or setting the key";
            TRACE_LOG.log(Level.WARN, msg, e);
            // Only the message of the original exception is carried into the IOException; it is
            // not set as the cause.
            throw new IOException(msg + ": " + e.getMessage());
        }
    }
}
