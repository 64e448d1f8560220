package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.MessageDigest;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.MessageDigestDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestException;
import java.security.GeneralSecurityException;

/**
 * This class exposes the JCE MessageDigest via Enterprise Crypto interfaces
 *
 */
public class MessageDigestImpl implements MessageDigest
{
    /**
     * The size of the input buffer to use when computing hashes over streams.
     */
    private static final int BUF_SIZE = 4096;

    /**
     * The reference to the tracelogger
     */
    protected static TraceLog debug =
        TraceLog.getTraceLogger(MessageDigestImpl.class);

    /***
     * The provider name
     */
    private String provider = null;
    
    /**
     * The raw digest algorithm ID
     */
    private String algId = null;

    /**
     * The crypto element name
     */
    private String defName = null;

    /**
     * The reference to the java.security.MessageDigest
     */
    private java.security.MessageDigest md = null;

    /**
     * Constructor.
     * @param cryptoFactory the reference to the JCEProvider
     * @param def the message digest definition
     * @throws CryptoException thrown in case of failure
     */
    protected MessageDigestImpl(CryptoFactory cryptoFactory, CryptoDef def)
    throws CryptoException
    {

        this(cryptoFactory, ((MessageDigestDef)def).getAlgorithm());
        this.defName = def.getDefName();

    }

    protected MessageDigestImpl(CryptoFactory cryptoFactory, String algId)
    throws CryptoException
    {
        this.algId = algId;
        this.provider = cryptoFactory.getJceProviderName();
    }

   /**
     * Computes and returns the digest of the input <code>plainText</code>.
     *
     * @param plainText a <code>byte[]</code> representing the data to digested.
     * @return a <code>byte[]</code> representing the digest value.
     * @throws CryptoException if the digest cannot be computed.
     */
    public byte[] hash(byte[] plainText)
        throws CryptoException
    {
        if (plainText == null)
            throw new CryptoException("plain text is invalid; it can not be null");
        return hash(new ByteArrayInputStream(plainText));
    }

   /**
     * Reads the data from the input <code>iStream</code>, computes and
     * returns the digest.
     *
     * @param iStream an <code>InputStream</code> object representing the
     *                stream of data to be digested.
     * @return a <code>byte[]</code> representing the digest over the the input
     *         data.
     * @throws CryptoException if the data cannot be read from the stream.
     * @throws CryptoException if the digest cannot be computed.
     */
    public byte[] hash(InputStream iStream)
    throws CryptoException
    {
        byte[] bArray = null;
        try
        {
            // A local instance, so one-shot hashing neither uses nor resets the shared md field.
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(algId, provider);
        
            byte[] buf = new byte[BUF_SIZE];
            int inBytes;

            while ((inBytes = iStream.read(buf)) != -1)
            {
                md.update(buf, 0, inBytes);
            }
            bArray = md.digest();
        }
        catch (java.security.GeneralSecurityException e)
        {
            String msg = "exception initializing MessageDigestImpl";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
        catch (java.io.IOException e)
        {
            String msg = "exception reading from the stream";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
        return (bArray);
    }
    
    /**
     * Returns the crypto element name. 
     */
    public String getCryptoDefName()
    {
    	return this.defName;
    }

    /**
     *
     * @param input the input byte to be digested
     */
    public void update(byte input)
    throws CryptoException
    {
        // The digest is created lazily on first use; init failures surface here as
        // CryptoException.
        if (this.md == null)
        {
        	init();
        }
        this.md.update(input);
    }

    /**
     *
     * @param input read-only buffer that contains input data to be digested
     */
    public void update(byte[] input)
    throws CryptoException
    {
        if (this.md == null)
        {
        	init();
        }
        this.md.update(input);
    }

    /**
     *
     * @param input read-only buffer that contains input data to be digested
     * @param offset the starting offset within the buffer
     * @param count the number of bytes in the buffer to digest
     */
    public void update(byte[] input, int offset, int count)
    throws CryptoException
    {
        if (this.md == null)
        {
        	init();
        }
        this.md.update(input, offset, count);
    }

    /**
     * Resets the digest, if one has been created.
     */
    public void reset()
    throws CryptoException
    {
        // Before first use there is nothing to reset, so a call then is a no-op.
        if (this.md != null)
        {
            this.md.reset();
        }
    }

    /**
     *
     * @return a read-only buffer of digest bytes
     */
    public byte[] digest()
    throws CryptoException
    {
        if (this.md == null)
        {
        	init();
        }
        // digest() resets md afterwards, so the next update starts a new digest.
        return (this.md.digest());
    }

    /**
     *
     * @param input read-only buffer that contains input data to be digested
     * @return a read-only buffer of digest bytes
     */
    public byte[] digest(byte[] input)
    throws CryptoException
    {
        if (this.md == null)
        {
        	init();
        }
        return (this.md.digest(input));
    }

    /**
     *
     * @param input buffer that receives the digest
     * @param offset the starting offset within the buffer
     * @param count the space available in the buffer
     * @return number of bytes written into the <code>input</code> buffer
     * @throws CryptoException thrown in case of failure
     */
    public int digest(byte[] input, int offset, int count)
    throws CryptoException
    {
        if (this.md == null)
        {
        	init();
        }
        try
        {
            // Unlike the HMAC version, count is passed on; too small a count for the digest length
            // raises DigestException.
            return (this.md.digest(input, offset, count));
        }
        catch (DigestException e)
        {
            throw new CryptoException (e.getMessage(), e);
        }
    }

    private void init() throws CryptoException
    {
    	try
    	{
    		md = java.security.MessageDigest.getInstance(algId, provider);
    	}
    	catch (Exception e)
    	{
    		throw new CryptoException (e.getMessage(), e);
    	}
    }
}
