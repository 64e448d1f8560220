package com.rsa.ims.security.crypto.impl.jsafe;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.MessageDigest;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.MessageDigestDef;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_MessageDigest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of Crypto Message Digest interface.
 * <p>
 * The message digest class can be used as a one shot MessageDigest:
 * 
 * <pre>
 * MessageDigest md = CryptoServices.newMessageDigest(&quot;my-message-digest&quot;);
 * byte[] digest = md.digest(inputData);
 * </pre>
 * 
 * Or via the update-type methods:
 * 
 * <pre>
 * MessageDigest md = CryptoServices.newMessageDigest(&quot;my-message-digest&quot;);
 * md.update(inputDataOne);
 * md.update(inputDataTwo);
 * ...
 * byte[] digest = md.digest();
 * </pre>
 * 
 * In all cases, digest must be called for the digest bytes to be returned.
 * <p>
 * After digest has been called, these byte arrays can be used immediately, saved in memory or to disk, or written to files or other streams. A digest generated over a piece
 * of encrypted data can be used to verify the integrity of it's content.
 */
public class MessageDigestImpl implements MessageDigest {
    /** Serial version UID **/
    private static final long serialVersionUID = 20090417L;
    /** 
     * Size of buffer for reading from the underlying InputStream.
     */
    private static final int BUF_SIZE = 4096;

    /**
     * Trace logger.
     */
    protected static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(MessageDigestImpl.class);

    /** Algorithm identifier used to determine which provider implementation to initialise. **/
    private String algId = null;

    /** The crypto def by which this is identified. **/
    private String defName = null;

    /** Digester **/
    private transient JSAFE_MessageDigest md = null;

    /** Used only for update(byte) method. **/
    private transient byte[] oneByte = null;

    /**
     * Constructor from a crypto definition.
     * 
     * @param definition
     *            The defined digester to be wrapped.
     */
    protected MessageDigestImpl(CryptoDef definition) {
        // The definition must be a MessageDigestDef, and only its algorithm is passed on. defName
        // is set afterwards, so it stays null when the String constructor is used directly.
        this(((MessageDigestDef) definition).getAlgorithm());
        defName = definition.getDefName();
    }

    /**
     * Constructor.
     * <p>
     * Parameter is the id of the message digest algorithm that should be used when this MessageDigest object is initialised.
     * 
     * @param algorithm
     *            The algorithm to be used for this digester.
     */
    protected MessageDigestImpl(String algorithm) {
        // No digester is created here. It is created on the first update or one-shot digest, so an
        // unknown algorithm shows up only then, as CryptoException.
        algId = algorithm;
    }

    /**
     * Create an aggregated message digest from the input buffer.
     * 
     * @param plainText
     *            the input data.
     * 
     * @return the digest over the data in the input buffer.
     * @throws CryptoException
     *             Thrown if an error is encountered during the message digest operation.
     */
    public byte[] hash(byte[] plainText) throws CryptoException {
        // Null is rejected, but an empty array is accepted and gives the digest of no input.
        if (plainText == null) {
            throw new CryptoException("plain text is invalid; it can not be null");
        }

        ByteArrayInputStream is = new ByteArrayInputStream(plainText);
        // Return the message digest.
        byte[] hash = hash(is);

        return hash;
    }

    /**
     * Create an aggregated message digest of the entire stream.
     * 
     * @param stream
     *            the stream to hash
     * 
     * @return the message digest over the entire input stream.
     * @throws CryptoException
     *             Thrown if an error is encountered during the message digest operation.
     */
    public byte[] hash(InputStream stream) throws CryptoException {
        // Each call uses its own digester, so hashing a stream neither reads nor disturbs the
        // state built up through update(). The stream is read to its end and is not closed here.
        try {
            /* Create a Message Digest using the given algorithm - in pure java */
            JSAFE_MessageDigest digest = JSAFE_MessageDigest.getInstance(algId, "Java");
            digest.digestInit();

            /* Pull in data chunk by chunk and add to digest generator */
            byte buffer[] = new byte[BUF_SIZE];
            int numBytesRead;
            // A read that returns zero bytes adds nothing; only -1 ends the loop.
            while ((numBytesRead = stream.read(buffer)) != -1) {
                digest.digestUpdate(buffer, 0, numBytesRead);
            }
            /* Create the message digest */
            byte hash[] = digest.digestFinal();
            return hash;

        } catch (IOException ioe) {
            String msg = "exception reading from the stream";
            TRACE_LOG.log(Level.WARN, msg, ioe);
            throw new CryptoException(msg, ioe);
        } catch (Exception e) {
            // Any other failure, such as an unknown algorithm ID, is reported here.
            String msg = "exception initializing MessageDigestImpl";
            TRACE_LOG.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }

    }

    /**
     * Gets the name of the crypto definition used to describe this digester.
     * 
     * @return the name of the definition used to create this instance.
     */
    public String getCryptoDefName() {
        return defName;
    }

    /**
     * Update the digest using the specified byte.
     * 
     * @param input
     *            the byte to use for the update.
     * @throws CryptoException
     *             if the MessageDigest cannot be initialised using the algorithm identifier (which should never happen).
     */
    public void update(byte input) throws CryptoException {
        // The one-byte buffer is created on first use and then reused. It is transient, so a
        // deserialized instance creates it again.
        if (oneByte == null) {
            oneByte = new byte[1];
        }
        oneByte[0] = input;
        this.update(oneByte, 0, 1);
    }

    /**
     * Update the digest with the given byte array.
     * 
     * @param input
     *            the array to use for the update.
     * @throws CryptoException
     *             if the MessageDigest cannot be initialised using the algorithm identifier (which should never happen).
     */
    public void update(byte[] input) throws CryptoException {
        // A null array throws NullPointerException here, before any digester exists.
        this.update(input, 0, input.length);
    }

    /**
     * Update the digest with the given array of bytes.
     * 
     * @param input
     *            the array to use for the update.
     * @param offset
     *            the start offset in the array.
     * @param len
     *            the number of bytes to include.
     * @throws CryptoException
     *             if the MessageDigest cannot be initialised using the algorithm identifier (which should never happen).
     */
    public void update(byte[] input, int offset, int len) throws CryptoException {
        try {
            // Obtain a new MessageDigest instance if not already initialized.
            if (md == null) {
                // The first update creates the digester. Later updates add to the same running
                // state until one of the digest methods is called.
                this.init();
            }
            // Updates the digest using the specified byte array.
            md.digestUpdate(input, offset, len);
        } catch (JSAFE_InvalidUseException e) {
            // Only JSAFE_InvalidUseException is wrapped here; init wraps its own failures.
            throw new CryptoException(e.getMessage(), e);
        }

    }

    /**
     * Reset the digest.
     * 
     * @throws CryptoException
     *             if the digest cannot be reset.
     */
    public void reset() throws CryptoException {
        // Before the first update there is no state to clear, so reset does nothing.
        if (md != null) {
            md.digestInit();
        }
    }

    /**
     * Complete the message digest over the bytes added using update and return the
     * calling object to the pre-init state.
     * 
     * @return the message digest.
     * @throws CryptoException
     *             if the digest operation fails.
     * @throws IllegalStateException
     *             if update has not been called first.
     */
    public byte[] digest() throws CryptoException {
        try {
            // Error if not initialized.
            if (md == null) {
                // Thrown where the catch below does not apply, so the caller receives
                // IllegalStateException, not CryptoException.
                throw new IllegalStateException("Cannot call digest without update.");
            }
            // Completes the hash computation by performing final operations such as padding.
            byte[] bytes = md.digestFinal();
            // Re-initialize the digester.
            md.digestInit();
            // The digester is kept and re-initialized, so the next update starts a fresh hash.
            return bytes;
        } catch (JSAFE_InvalidUseException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    /**
     * Create the message digest over the given array of bytes.
     * <p>
     * This is a "one shot" method. It is the equivalent of calling update() then digest(), however an unnecessary buffer is never constructed.
     * 
     * @param input
     *            the array to use for the update.
     * @return the message digest.
     * @throws CryptoException
     *             if the digest operation fails.
     */
    public byte[] digest(byte[] input) throws CryptoException {
        // Bytes already added with update are included, because the running state is not cleared
        // first. For example, update(a) then digest(b) returns the hash of a followed by b.
        try {
            // Obtain a new MessageDigest instance if not already initialized.
            if (md == null) {
                this.init();
            }
            // Updates the digest using the specified byte array.
            md.digestUpdate(input, 0, input.length);
            // Completes the hash computation by performing final operations such as padding.
            byte[] bytes = md.digestFinal();
            // Resets the digest for re-use.
            md.digestInit();
            return bytes;
        } catch (JSAFE_InvalidUseException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    /**
     * Complete the message digest over the bytes added using update, write it to the given buffer at the given offset
     * then return the calling object to the pre-init state.
     * 
     * @param outbuf
     *            buffer where digest will be written.
     * @param offset
     *            start offset for writing.
     * @param length
     *            length of buffer space.
     * @return length of digest.
     * @throws CryptoException
     *             if the digest operation fails.
     * @throws IllegalArgumentException
     *             if there is no buffer given or its too short.
     * @throws IllegalStateException
     *             if update has not been called first.
     */
    public int digest(byte[] outbuf, int offset, int length) throws CryptoException {
        try {
            if (outbuf == null) {
                throw new IllegalArgumentException("No output buffer given");
            }
            // At least length bytes must fit after offset. For example, a 32-byte buffer with
            // offset 8 accepts a length of up to 24.
            if (outbuf.length - offset < length) {
                throw new IllegalArgumentException("Output buffer too small for specified offset and length");
            }

            int numBytes;
            // The buffer checks come first, so a bad buffer is reported even when no update has
            // been made.
            if (md == null) {
                throw new IllegalStateException("Cannot call digest without update.");
            }
            // Completes the hash computation by performing final operations such as padding.
            numBytes = md.digestFinal(outbuf, offset);
            // Resets the digest for re-use.
            md.digestInit();

            // This is the count written by digestFinal, not the length argument.
            return numBytes;
        } catch (JSAFE_InvalidUseException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    /**
     * Initialise by creating the MessageDigest with the currently set algorithm identifier.
     * 
     * @throws CryptoException
     *             if the digest cannot be created or initialised.
     */
    private void init() throws CryptoException {
        // Every failure, including an unknown algorithm ID, becomes a CryptoException carrying the
        // same message.
        try {
            // Create an instance of the MessageDigest class.
            md = JSAFE_MessageDigest.getInstance(algId, "Java");
            // Initialize the message digest.
            md.digestInit();
        } catch (Exception e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }
}
