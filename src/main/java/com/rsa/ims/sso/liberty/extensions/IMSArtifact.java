package com.rsa.ims.sso.liberty.extensions;

import com.rsa.ims.common.uri.UriFactory;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.sso.liberty.SAMLArtifact;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

/**
 * SAML artifact whose remaining bytes hold a clear-text provider ID and an optionally encrypted
 * block with session ID, timestamp and digest; wrap builds the bytes and unwrap reads them back.
 */
public class IMSArtifact extends SAMLArtifact
{
    private static final long serialVersionUID = -835420181956817417L;

    private static TraceLog logger = TraceLog.getTraceLogger(IMSArtifact.class);
    public static final byte ARTIFACT_TYPE = 0x0f;
    
    private String sessionID;
    private URI providerID;
    private Date timestamp;
    
    /**
     * Transient, so a deserialized artifact has no factory and unwrap then parses the provider
     * ID directly.
     */
    private transient UriFactory uriFactory;
    
    /**
     * Leaves every field null; providerID, sessionID and timestamp must be set before wrap.
     */
    public IMSArtifact()
    {
        super();
    }
    
    public IMSArtifact(UriFactory uriFactory)
    {
        super();
        this.uriFactory = uriFactory;
    }

    /**
     * Convenience constructor for creating an IMS artifact.  This constructor will 
     * automatically apply a timestamp based on the current time.
     * 
     * @param providerID The provider ID.
     * @param sessionID The artifact session ID.
     */
    public IMSArtifact(URI providerID, String sessionID)
    {
        super();
        this.providerID = providerID;
        this.sessionID = sessionID;
        this.timestamp = new Date();
    }

    /**
     * @return Returns the sessionID.
     */
    public String getSessionID()
    {
        return sessionID;
    }

    /**
     * @param sessionID The sessionID to set.
     */
    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    /**
     * @return Returns the providerID.
     */
    public URI getProviderID()
    {
        // Lazily recovers the provider ID from the wrapped bytes; a null key decodes only the
        // clear-text part.
        if (providerID == null && getRemaining() != null)
        {
            try
            {
                // The result is ignored: if the bytes cannot be read, providerID stays null and
                // the next call tries again.
                unwrap(null);
            } catch (CryptoException e)
            {
                // Not possible as no decryption is done without a key
            }
        }
        return providerID;
    }

    /**
     * Sets the providerID.
     * @param providerID The providerID to set.
     */
    public void setProviderID(URI providerID)
    {
        this.providerID = providerID;
    }
    
    /**
     * @return Returns the timestamp.
     */
    public Date getTimestamp()
    {
        return timestamp;
    }

    /**
     * Sets the timestamp for the artifact.
     * 
     * @param timestamp The timestamp to set.
     */
    public void setTimestamp(Date timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Layout: int length + UTF-8 provider ID in clear text, then a block of int length + UTF-8
     * session ID, long timestamp millis and a digest of those two fields. That block is encrypted
     * when a key is given. Everything must fit in 1024 bytes or put throws
     * BufferOverflowException.
     */
    public void wrap(DataEnciphermentKey key) throws CryptoException
    {
        //TODO: Deal with variable buffer sizes
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        // Example without a key: a 5-byte provider ID takes 4 + 5 = 9 bytes, so signatureStart is
        // 9; a 3-byte session ID adds 4 + 3 + 8 = 15, and a 20-byte digest ends the buffer at 44.
        try
        {
            //
            // Write clear-text identifiers
            //
            byte[] data = providerID.toString().getBytes("UTF-8");
            buffer.putInt(data.length);
            buffer.put(data);
            if (logger.isEnabled(Level.INFO))
                logger.log(Level.INFO, "Wrote " + data.length + " bytes for provider ID, new position " + buffer.position());
            
            //
            // Write data to be signed
            //
            int signatureStart = buffer.position();
            data = sessionID.getBytes("UTF-8");
            buffer.putInt(data.length);
            buffer.put(data);
            if (logger.isEnabled(Level.INFO))
                logger.log(Level.INFO, "Wrote " + data.length + " bytes for session ID, new position " + buffer.position());
            
            buffer.putLong(timestamp.getTime());
            
            //
            // Write the signature
            //
            data = new byte[buffer.position() - signatureStart];
            if (logger.isEnabled(Level.INFO))
                logger.log(Level.INFO, "Signing data from " + signatureStart + " to " + 
                    buffer.position() + "(" + (buffer.position() - signatureStart) + " bytes)");
            // Relative get moves the position, so it is saved and restored to keep writing after
            // the timestamp.
            int currentPosition = buffer.position();
            buffer.position(signatureStart);
            buffer.get(data);
            buffer.position(currentPosition);
            byte[] hash = CryptoFactory.getInstance().getMessageDigest().hash(data);
            // The digest must be the last thing in the block: unwrap takes every byte after the
            // timestamp as the digest.
            buffer.put(hash);
            if (logger.isEnabled(Level.INFO))
                logger.log(Level.INFO, "Wrote " + hash.length + " bytes for signature, new position " + buffer.position());
            
            //
            // Encrypt data
            //
            byte[] encData = new byte[buffer.position() - signatureStart];
            if (logger.isEnabled(Level.INFO))
                logger.log(Level.INFO, "Encrypting data from " + signatureStart + " to " + 
                    buffer.position() + "(" + (buffer.position() - signatureStart) + " bytes)");
            buffer.position(signatureStart);
            buffer.get(encData);
            // The encrypted output overwrites the clear block starting at signatureStart; it may
            // differ in length from the clear text.
            buffer.position(signatureStart);
            // With a null key the block is written back unchanged, in clear text.
            if (key != null)
            {
                encData = key.encrypt(encData);
            }
            // Any put past 1024 bytes throws BufferOverflowException, which is not caught here; an
            // encrypted block longer than the clear one uses more of the space.
            buffer.put(encData);
            if (logger.isEnabled(Level.INFO))
                logger.log(Level.INFO, "Wrote " + encData.length + " bytes for encrypted data, new position " + buffer.position());
            
            //
            // Set new remaining data
            //
            buffer.flip();
            data = new byte[buffer.limit()];
            if (logger.isEnabled(Level.INFO))
                logger.log(Level.INFO, "Resulting buffer size = " + data.length);
            buffer.get(data);
            setRemaining(data);
        }
        catch (UnsupportedEncodingException ex)
        {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new RuntimeException("UTF-8 should always be supported.");
        }
    }

    /**
     * Returns false rather than throwing for malformed input, a bad length, an unparseable URI or
     * a digest mismatch. With a null key only the provider ID is read and true is returned without
     * any check.
     */
    public boolean unwrap(DataEnciphermentKey key) throws CryptoException
    {
        // The remaining bytes must be set; ByteBuffer.wrap(null) throws NullPointerException.
        ByteBuffer buffer = ByteBuffer.wrap(getRemaining());
        try
        {
            //
            // Read clear-text identifiers
            //
            int length = buffer.getInt();
            // Rejects a negative or impossibly large length before allocating, so garbage bytes
            // cannot request a huge array.
            if (length < 0 || length > buffer.limit())
            {
                // Not likely what will happen, but just in case
                logger.log(Level.WARN, "Invalid provider ID length");
                return false;
            }
            
            byte[] data = new byte[length];
            // A length within the limit but past the bytes left still underflows here, and the
            // catch below turns that into false.
            buffer.get(data);
            if (logger.isEnabled(Level.INFO))
                logger.log(Level.INFO, "Read " + data.length + " bytes for provider ID, new position " + buffer.position());
            String providerText = new String(data, "UTF-8");
            // The provider ID is set before any later check, so a false result can leave it
            // changed.
            setProviderID(uriFactory != null ? uriFactory.getURI(providerText) : new URI(providerText));
            
            //
            // If the key is null, it is a lookup in which case the session ID and signature do not need to be checked.
            //
            if (key != null)
            {
                // Verify hash
                data = new byte[buffer.remaining()];
                buffer.get(data);
                if (logger.isEnabled(Level.INFO))
                    logger.log(Level.INFO, "Read " + data.length + " bytes of encrypted data, new position " + buffer.position());
                byte[] decData = null;
                if (key != null)
                {
                    // Any CryptoException from decrypt is not caught here and leaves the method.
                    decData = key.decrypt(data);
                }
                else
                {
                    decData = data;
                }
                
                if (logger.isEnabled(Level.INFO))
                    logger.log(Level.INFO, "Decrypted data length is " + decData.length);
                buffer = ByteBuffer.wrap(decData);
                length = buffer.getInt();
                // A wrong key usually yields a nonsense length here, caught before reading.
                if (length < 0 || length > buffer.limit())
                {
                    // Likely a decrypt failure, possibly there is something else going on here
                    logger.log(Level.WARN, "Invalid session ID size found in decrypted portion, likely bad key.  " +
                        "Size = " + length + " buffer limit = " + buffer.limit());
                    return false;
                }
                data = new byte[length];
                buffer.get(data);
                if (logger.isEnabled(Level.INFO))
                    logger.log(Level.INFO, "Read " + data.length + " bytes for session ID, new position " + buffer.position());
                // Session ID and timestamp are set before the digest is checked, so after a false
                // result they may hold unverified values.
                setSessionID(new String(data, "UTF-8"));
                
                setTimestamp(new Date(buffer.getLong()));
                
                // Get hash portion
                data = new byte[buffer.remaining()];
                // Marks the end of the digested part: 4 + session ID bytes + 8, for example 15 for
                // a 3-byte ID.
                int signatureEnd = buffer.position();
                buffer.get(data);
                if (logger.isEnabled(Level.INFO))
                    logger.log(Level.INFO, "Read " + data.length + " bytes of signature data, new position " + buffer.position());
                
                // Verify hash value
                buffer.position(0);
                byte[] decodedData = new byte[signatureEnd];
                buffer.get(decodedData);
                if (logger.isEnabled(Level.INFO))
                    logger.log(Level.INFO, "Verifying data from 0 to " + signatureEnd + " (" + decodedData.length + " bytes)");
                byte[] hash = CryptoFactory.getInstance().getMessageDigest().hash(decodedData);
                // A digest of the wrong length never matches, so trailing bytes also give false.
                if (!Arrays.equals(hash, data))
                {
                    return false;
                }
            }
            
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new RuntimeException("UTF-8 should always be supported.");
        }
        catch (URISyntaxException ex)
        {
            logger.log(Level.WARN, "Malformed URI in artifact, likely invalid key", ex);
            return false;
        }
        catch (BufferUnderflowException ex)
        {
            // This is most likely to occur when we can't decrypt the data due to an invalid 
            // key, so the output is not terribly interesting.
            logger.log(Level.WARN, "Buffer underflow while decoding, likely invalid key", ex);
            return false;
        }
        // With a key, true means the digest matched; with a null key, only that the provider ID
        // parsed.
        return true;
    }

}
