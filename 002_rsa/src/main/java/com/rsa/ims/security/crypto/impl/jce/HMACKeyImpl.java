package com.rsa.ims.security.crypto.impl.jce;

import com.rsa.ims.logging.Level;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.crypto.config.CryptoDef;
import com.rsa.ims.security.crypto.config.HMACKeyDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC key that holds its raw key bytes in a SecretKeySpec and keeps one long-lived Mac for the
 * incremental update/digest calls; hash() uses its own Mac so it never disturbs that running
 * state.
 */
public class HMACKeyImpl extends AbstractJceKey implements HMACKey
{
    private static final long serialVersionUID = 20050222L;

    /**
     * The size of the input buffer to use when computing hashes over streams.
     */
    private static final int BUF_SIZE = 4096;

    /**
     * The reference to the MAC object.
     */
    private transient Mac hmac = null;
    
    /**
     * The HMAC key object to use for the mac operation.
     */
    private SecretKey hmacKey = null;
    
    /**
     * The key length.
     */
    private int keyLength = 20;
    
    /**
     * The MAC algorithm identifier to use.
     */
    private String algId = null;

    /** Constructor generating a new random HMAC key from the definition.
     * @param cryptoFactory the reference to the JCEProvider
     * @param def the HMAC key definition
     * @throws CryptoException thrown in case of failure
     */
    protected HMACKeyImpl(CryptoFactory cryptoFactory, CryptoDef def)
    throws CryptoException
    {
        // Delegates to the random-key constructor, so the definition's key size is used as a byte
        // count for the generated key.
        this(cryptoFactory, ((HMACKeyDef)def).getAlgorithm(),
             ((HMACKeyDef)def).getKeySize());

        // Set after delegation because the delegated constructor has no definition and leaves the
        // name unset.
        setCryptoDefName(def.getDefName());
    }
    
    /** Constructor.
     * @param cryptoFactory the reference to the JCEProvider
     * @param key the byte array containing the raw key octets
     * @param def the HMAC key definition
     * @throws CryptoException thrown in case of failure
     */
    protected HMACKeyImpl(CryptoFactory cryptoFactory, byte[] key, CryptoDef def)
    throws CryptoException
    {
        super(cryptoFactory);
        
        algId = ((HMACKeyDef)def).getAlgorithm();
        keyLength = ((HMACKeyDef)def).getKeySize();

        // The key bytes are taken as given; their length is not checked against keyLength here,
        // unlike in setKey.
        hmacKey = new SecretKeySpec(key, algId);

        setCryptoDefName(def.getDefName());

        try 
        {
            hmac = Mac.getInstance(algId, provider);
            hmac.init(hmacKey);
        }
        catch (Exception e)
        {
            String msg = "Exception creating MAC object or setting the key";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /** Constructor for generating a new random HMAC key.
     * @param cryptoFactory the reference to the JCEProvider
     * @param algId the MAC algorithm identifier
     * @param keyLen the key length in bytes
     * @throws CryptoException thrown in case of failure
     */
    protected HMACKeyImpl(CryptoFactory cryptoFactory, String algId, int keyLen)
        throws CryptoException
    {
        super(cryptoFactory);
        
        this.algId = algId;
        this.keyLength = keyLen;
        
        // keyLength is in bytes, so a key size of 20 yields 20 random octets (160 bits).
        byte[] hmacKeyBytes = new byte[keyLength];
        this.random.nextBytes(hmacKeyBytes);
        
        hmacKey = new SecretKeySpec(hmacKeyBytes, this.algId);

        try 
        {
            hmac = Mac.getInstance(this.algId, provider);
            hmac.init(hmacKey);
        }
        catch (Exception e)
        {
            String msg = "Exception creating MAC object or setting the key";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }
    
    /** 
     * This method re-initializes the HMAC using the given key octets.
     * 
     * @throws CryptoException thrown when there is an error in re-initializing
     *                         the HMAC with the given key.
     */
    public void setKey(byte[] key)
    throws CryptoException
    {
        if (key == null) 
            throw (new CryptoException("Invalid HMAC key"));
        
        // Rotation must keep the key size fixed; a 16-byte key against a keyLength of 20 is
        // rejected before the Mac is touched.
        if (key.length != keyLength)
        {
            throw (new CryptoException("Input key length [" 
                                 + key.length 
                                 + "] does not match: " 
                                 + keyLength));
        }
 
        try 
        {
            // hmacKey is replaced before init, so if init throws the field already holds the new
            // key while the Mac still uses the old one.
            hmacKey = new SecretKeySpec(key, algId);
            // Re-initializing discards any data already fed through update().
            hmac.init(hmacKey);
        }
        catch (InvalidKeyException e)
        {
            String msg = "Exception re-initializing HMAC";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }
    
    /**
     * Computes and returns the hash of the input <code>plainText</code>.
     *
     * @param plainText a <code>byte[]</code> representing the data to hashed.
     * @return a <code>byte[]</code> representing the hash value.
     * @throws CryptoException if the digest cannot be computed.
     */
    public byte[] hash (byte[] plainText) 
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
     *                stream of data to be hashed.
     * @return a <code>byte[]</code> representing the digest over the the input
     *         data.
     * @throws CryptoException if the data cannot be read from the stream.
     * @throws CryptoException if the digest cannot be computed.
     */
    public byte[] hash(InputStream iStream)
    throws CryptoException
    {
        try
        {
            // A fresh Mac per call keeps this independent of the shared incremental Mac, so
            // concurrent update() calls on the object are not mixed into this result.
            Mac hmac = Mac.getInstance(algId, provider);

            hmac.init(hmacKey);
            
            byte[] buf = new byte[BUF_SIZE];
            int inBytes;

            // read returns -1 only at end of stream; zero-length reads just loop again. An empty
            // stream yields the MAC of no data.
            while ((inBytes = iStream.read(buf)) != -1)
            {
                hmac.update(buf, 0, inBytes);
            }
            return hmac.doFinal();
        }
        catch (java.security.GeneralSecurityException e)
        {
            String msg = "Exception initializing HMAC";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
        catch (java.io.IOException e)
        {
            String msg = "Exception reading from the stream";
            debug.log(Level.WARN, msg, e);
            throw new CryptoException(msg, e);
        }
    }

    /**
    * Returns the <code>javax.crypto.SecretKey</code> object.
    *
    * @return the <code>Key</code> object.     
    */
    public Key getJceKey()
    {
        return (hmacKey);
    }

    /**
     * Returns the raw key octets as a byte[].
     *
     * @return a <code>byte[]</code> representing the raw key octets.
     */
    public byte[] getEncodedKey()
    {
        return (hmacKey.getEncoded());
    }


    /**
     * This method always returns true.
     * @return true
     */
    public boolean isRotationCapable()
    {
        return (true);
    }

    /**
     *
     * @param input the input byte to be digested
     */
    public void update(byte input)
    throws CryptoException
    {
        // These incremental calls share one Mac; the data accumulates until a digest() call
        // finishes and resets it.
        hmac.update(input);
    }

    /**
     *
     * @param input read-only buffer that contains input data to be digested
     */
    public void update(byte[] input)
    throws CryptoException
    {
        hmac.update(input);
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
        hmac.update(input, offset, count);
    }

    /**
     * Resets the MAC object.
     */
    public void reset()
    throws CryptoException
    {
        hmac.reset();
    }

    /**
     *
     * @return a read-only buffer of digest bytes
     */
    public byte[] digest()
    throws CryptoException
    {
		// doFinal also resets the Mac, so the next update starts a new MAC under the same key.
		byte[] dExture = hmac.doFinal();
		return dExture;
    }

    /**
     *
     * @param input read-only buffer that contains input data to be digested
     * @return a read-only buffer of digest bytes
     */
    public byte[] digest(byte[] input)
    throws CryptoException
    {
		byte[] dExture = hmac.doFinal(input);
		return dExture;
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
        try
        {	
            // The length is read before doFinal; count is ignored, so the buffer must have at
            // least getMacLength() bytes from offset or doFinal throws.
            int hmacLen = hmac.getMacLength();
            hmac.doFinal(input, offset);
            return hmacLen;
        }
        catch (Exception e)
        {
            throw new CryptoException (e.getMessage(), e);	
        }

    }

    /**
     * Restores the persistent fields and recreates the transient MAC object.
     */
    private void readObject (ObjectInputStream ois)
    throws IOException, ClassNotFoundException
    {
        // call the default implementation to read in all persistent fields
        ois.defaultReadObject();

        // recreate the hmac object - it could not be serialized

        try
        {
            // The Mac was not serialized, so it is rebuilt here; failures surface as IOException
            // since readObject may not throw CryptoException.
            hmac = Mac.getInstance(algId, provider);
            hmac.init(hmacKey);
        }
        catch (Exception e)
        {
            String msg = "Exception creating MAC object or setting the key";
            debug.log(Level.WARN, msg, e);
            throw new IOException(msg + ": " + e.getMessage());
        }
    }
}
