/*
 * Computes message digests with a JCE MessageDigest taken from the provider that the definition's
 * FIPS flag selects. The one-shot hash methods create a fresh digest for each call and share no
 * state. The update and digest methods share one transient digest instead, which init creates
 * lazily on first use. Because that instance is not serialized, a deserialized object starts with
 * no pending input and builds a new digest on its next update or digest call.
 */
package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.MessageDigest;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.MessageDigestDef;
import com.rsa.ims.security.crypto.impl.SeedGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestException;
import java.security.GeneralSecurityException;

public class MessageDigestImpl implements MessageDigest
{

    private static final long serialVersionUID = 20090417L;

    /**
     * Chunk size for reading the stream in hash(InputStream).
     */
    private static final int BUF_SIZE = 4096;

    protected static final TraceLog TRACE_LOG;

    static
    {
        // install the JCE before the trace logger is created
        SeedGenerator.installJCE();
        TRACE_LOG = TraceLog.getTraceLogger(MessageDigestImpl.class);
    }

    private String provider = null;

    private String algId = null;

    private String defName = null;

    /**
     * Shared by the incremental methods only; null until the first update or digest call.
     */
    private transient java.security.MessageDigest md = null;

    protected MessageDigestImpl(CryptoFactory factory, CryptoDef def)
            throws CryptoException
    {
        this.defName = def.getDefName();
        this.algId = ((MessageDigestDef) def).getAlgorithm();
        // Only the provider name is stored; it is resolved again on every getInstance call.
        this.provider = (def.isNonFips()) ? factory.getNonFipsProviderName()
                									: factory.getFipsProviderName();
    }

    public byte[] hash(byte[] plainText) throws CryptoException
    {
        // A null input is rejected, but an empty array is allowed and yields the digest of empty
        // input.
        if (plainText == null) {
            throw new CryptoException("plain text is invalid; it can not be null");
        }
        ByteArrayInputStream is = new ByteArrayInputStream(plainText);
        byte[] hash = hash(is);

        return hash;
    }

    public byte[] hash(InputStream stream) throws CryptoException
    {
        try
        {
            // A local instance keeps one-shot hashing separate from any incremental state held in
            // md.
            java.security.MessageDigest mdLocal = java.security.MessageDigest
                    .getInstance(this.algId, this.provider);
            byte[] buffer = new byte[BUF_SIZE];
            int numBytesRead;

            // Reads until end of stream. A 10000-byte stream returning full chunks is fed as 4096,
            // 4096 and 1808 bytes. The stream is left open for the caller.
            while (true)
            {
                numBytesRead = stream.read(buffer);
                if (numBytesRead == -1)
                {
                    break;
                }
                mdLocal.update(buffer, 0, numBytesRead);
            }
            byte[] hash = mdLocal.digest();

            return hash;

        }
        catch (GeneralSecurityException gse)
        {
            String msg = "exception initializing MessageDigestImpl";

            TRACE_LOG.log(Level.WARN, msg, gse);

            throw new CryptoException(msg, gse);
        }
        catch (IOException ioe)
        {
            String msg = "exception reading from the stream";

            TRACE_LOG.log(Level.WARN, msg, ioe);

            throw new CryptoException(msg, ioe);
        }
    }

    public String getCryptoDefName()
    {
        return this.defName;
    }

    public void update(byte input) throws CryptoException
    {
        // Lazy creation; every update and digest variant repeats this check so that any of them
        // can be called first.
        if (this.md == null)
        {
            init();
        }

        this.md.update(input);
    }

    public void update(byte[] input) throws CryptoException
    {
        if (this.md == null)
        {
            init();
        }

        this.md.update(input);
    }

    public void update(byte[] input, int offset, int len)
            throws CryptoException
    {
        if (this.md == null)
        {
            init();
        }

        this.md.update(input, offset, len);
    }

    public void reset() throws CryptoException
    {
        if (this.md != null)
        {
            this.md.reset(); // no state to reset unless it's been initialized
        }
    }

    public byte[] digest() throws CryptoException
    {
        if (this.md == null)
        {
            init();
        }
        // A JCE digest call also resets the instance, so the next update starts a new message.
        return this.md.digest();
    }

    public byte[] digest(byte[] input) throws CryptoException
    {
        if (this.md == null)
        {
            init();
        }

        // Feeds the given bytes as final input, then finishes and resets.
        return this.md.digest(input);
    }

    public int digest(byte[] buf, int offset, int len) throws CryptoException
    {
        if (this.md == null)
        {
            init();
        }

        try
        {
            // Writes the digest into buf at offset and returns its length; a len too small for the
            // digest raises DigestException, rewrapped here.
            return this.md.digest(buf, offset, len);
        }
        catch (DigestException e)
        {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    private void init() throws CryptoException
    {
        try
        {
            // Any lookup failure, including an unknown algorithm or provider, is wrapped with its
            // message.
            this.md = java.security.MessageDigest.getInstance(algId, provider);
        }
        catch (Exception e)
        {
            throw new CryptoException(e.getMessage(), e);
        }
    }

}
