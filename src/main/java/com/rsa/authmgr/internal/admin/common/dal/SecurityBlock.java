package com.rsa.authmgr.internal.admin.common.dal;

import com.rsa.authmgr.internal.common.util.DataHelper;
import com.rsa.ims.common.Base64;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.DataEnciphermentKey;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang.builder.HashCodeBuilder;

/******************************************************************************
 * Base class for encrypting data to be stored as a single column in the
 * database. Sub-class need to override <code>getConvertedBase64String()</code>.
 */

public abstract class SecurityBlock implements Serializable
{
    private static final long	serialVersionUID	        = 1L;

    public static final String	SECURITY_BLOCK_KEY	        = "SECURITY_BLOCK_KEY";

    protected static final int	INT_TO_BYTE_LEN	            = 4;

    protected static final int	LONG_TO_BYTE_LEN	        = 8;

    protected static final String DEFAULT_CHARSET;
    
    static {
        String fileEncoding = System.getProperty("file.encoding");
        DEFAULT_CHARSET = (fileEncoding != null && !fileEncoding.isEmpty()) ? fileEncoding : "UTF-8"; // default encoding
    }

	// The encrypted and encoded block this object was created from, if any
	private String inputBlock;
    private boolean blockRead;
    
    // The encrypted and encoded security block. This data can safely be stored in the database for this object.
    private String encoded;
    
  	// Has the data been modified since the inputBlock or encoded attributes were last set?
    private boolean modified;
    
	// The internal version of the data definition (or "schema" if you will) for the data contained in the security block.
    private int version;
    
    protected SecurityBlock(String unencrypted)
    {
        inputBlock = unencrypted;
        blockRead = false;
        encoded = unencrypted;
        modified = false;
    }
    
    protected SecurityBlock(int version)
    {
        this.version = version;
        inputBlock = null;
        encoded = null;
        blockRead = false;
        modified = false;
    }

    protected SecurityBlock(SecurityBlock source)
    {
        this.version = source.version;
        this.inputBlock = source.inputBlock;
        this.encoded = source.encoded;
        this.blockRead = source.blockRead;
        this.modified = source.modified;
    }
    
    public static boolean areEqual(String s1, String s2)
    {
        return ((s1 != null) ? s1.equals(s2) : s2 == null);
    }

    public static boolean areEqual(byte[] b1, byte[] b2)
    {
        return Arrays.equals(b1, b2);
    }

    public static boolean areEqual(Date d1, Date d2)
    {
        return ((d1 != null) ? d1.equals(d2) : d2 == null);
    }

    public void setVersion(int version)
    {
        readBlock();
        setModified(this.version != version);
        this.version = version;
    }

    public int getVersion()
    {
        readBlock();
        return version;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
            return false;

        return getVersion() == ((SecurityBlock) o).getVersion();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(0x23, 0x7b).append(getVersion()).toHashCode();
    }

    /**
     * Compare current instance with input assuming that it is safe to avoid
     * calls to <code>equals</code> method for subclass members
     * 
     * @param arg input to be compared to
     * @return <code>true</code> if equal, <code>false</code> otherwise
     */
    protected boolean assumeEquals(Object arg)
    {
        SecurityBlock that = (SecurityBlock) arg;
        if (this.blockRead && that.blockRead && this.version != that.version)
        {
            // modified flag is not set, when block is decoded from encoded
            return false;
        }
        if (this.inputBlock != null)
        {
            if (this.inputBlock.equals(that.inputBlock))
            {
                return (!this.modified) && (!that.modified);
            }
            else
            {
                return false;
            }
        }
        if (that.inputBlock != null)
        {
            return false;
        }
        if ((!this.modified) && (!that.modified))
        {
            if (this.encoded != null)
            {
                return this.encoded.equals(that.encoded);
            }
            return true;
        }
        return false;
    }

    /**
     * Calculate the number of bytes used to store primitive and array data for
     * the extended class.
     * 
     * @return data byte count
     */
    protected abstract int dataLength();

    /**
     * Pack class attributes to rawData according to implementation.
     * 
     * @param rawData packed attributes
     * @return <code>rawData</code> buffer with data packed
     * @throws UnsupportedEncodingException in case of unsupported String
     *         encoding.
     */
    protected abstract ByteBuffer packData(ByteBuffer rawData)
            throws UnsupportedEncodingException;

    /**
     * Unpack the protoData according to implementation
     * 
     * @param encoderVersion encoder version to use for decoding
     * @param protoData rawData packed attributes, in same order as packData
     *        method
     * @return <code>protoData</code> buffer after data is unpacked from it
     * @throws IOException in encoding error
     */
    protected abstract ByteBuffer unpackData(int encoderVersion,
            ByteBuffer protoData) throws IOException;

    /**
     * Set the modified flag, and clear the encoded string if needed.
     * 
     * @param modified new modified flag
     */
    protected final void setModified(boolean modified)
    {
        if (modified)
        {
            this.encoded = null;
            this.modified = true;
        }
    }

    /**
     * Subclasses need to override public version and use method call to this
     * method to delegate.
     * 
     * @return Base-64 encoded string
     * @throws Exception in case of any error
     */
    public String getConvertedBase64String() throws Exception
    {
        return convertToBase64();
    }

    /**
     * Packs the variable-length elements of this object, encrypts the resulting
     * information and base-64 encodes it. This method will optimize things and
     * not re-encrypt if changes have not been made to the security block's
     * content. It is the responsibility of the sub-class to invoke
     * <code>setModified</code> when a supporting field value is modified.
     * 
     * @return Base-64 encoded representation of this object.
     * @throws Exception in case of any error
     */
    protected final String convertToBase64() throws Exception
    {
        if (this.encoded != null)
        {
            return this.encoded;
        }

        // Pack the subclass data into a freshly allocated buffer
        ByteBuffer buf = packData(ByteBuffer.allocate(dataLength()));

        // Encrypt the buffer
        DataEnciphermentKey key = getKey();
        SecureRandom r = getRandom();
        r.nextBytes(key.getIV());
        byte[] encrypted = key.encrypt(buf.array());

        // Store the data version and cipher text, then base-64 encode it
        ByteBuffer encodedBuf = ByteBuffer.allocate(INT_TO_BYTE_LEN
                + encrypted.length);
        encodedBuf.putInt(this.version);
        encodedBuf.put(encrypted);

        this.encoded = Base64.encode(encodedBuf.array());
        this.modified = false;
        this.inputBlock = this.encoded;
        this.blockRead = true;

        return this.encoded;
    }

    /**
     * Decrypts and decodes the security block. The data version read from the
     * block is passed to <code>unpackData</code>, which restores the fields of
     * the sub-class.
     * 
     * @throws RuntimeException if the block cannot be decoded, decrypted or
     *         unpacked
     */
    protected final void readBlock() throws RuntimeException
    {
        // If the string was already read, or there is nothing to read, exit
        if (this.blockRead || this.inputBlock == null)
            return;

        // Base-64 decode the string to get the data version and cipher text
        ByteBuffer encodedBuf = null;
        try {
            encodedBuf = ByteBuffer.wrap(Base64.decode(this.inputBlock));
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to decode security block", e);
        }

        this.version = encodedBuf.getInt();

        // Decrypt the buffer
        byte[] decrypted;
        try
        {
            byte[] cipherBytes = new byte[encodedBuf.remaining()];
            encodedBuf.get(cipherBytes, 0, cipherBytes.length);

            decrypted = getKey().decrypt(cipherBytes);
        }
        catch (CryptoException e)
        {
            throw new RuntimeException("Unable to decrypt security block", e);
        }

        // Unpack the decrypted byte buffer
        ByteBuffer plainBuf;
        try
        {
            plainBuf = ByteBuffer.wrap(decrypted);
            
            // Override implementation invoked on requested data
            unpackData(this.version, plainBuf);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to unpack security block", e);
        }

        this.blockRead = true;
    }

    /**
     * Calculate total number of bytes to be used in data length for the given
     * string
     * 
     * @param input string to calculate data length for
     * @return number of bytes needed for given string
     */
    protected static int calcStringDataLength(String input)
    {
        return INT_TO_BYTE_LEN + ((input != null) ? input.length() : 0);
    }
    
    /**
     * Calculate the number of bytes of the given string in the default
     * charset, falling back to its length if the charset is unsupported
     * @param input provided input to calculate byte size
     * @return calculated byte size as per encoding
     */
    protected static int calcStringByteLength(String input)
    {
        int byteSize = 0;
        if (input != null) {
            try {
                byteSize = input.getBytes(DEFAULT_CHARSET).length;                    
            } catch (UnsupportedEncodingException e) {
                byteSize = input.length();
            }
        }
        return byteSize;
    }

    /**
     * Pack the given string in proto buffer
     * 
     * @param protoBuffer proto buffer to set string in
     * @param value string to put in buffer, may be <code>null</code>
     */
    protected static void packString(ByteBuffer protoBuffer, String value)
    {
        if (value == null)
        {
            // For nulls, just store a small amount of data in the field so that
            // we can recognize the null
            protoBuffer.putInt(0);
        }
        else
        {
            // The byte buffer is controlled to ensure that we will write a
            // number of bytes 'as is' on this platform.

            protoBuffer.putInt(value.length());
            protoBuffer.put(DataHelper.getAsciiBytes(value));
        }
    }
    
    /**
     * Unpack a string from the proto buffer
     * 
     * @param protoBuffer proto buffer to read the string from
     * @return the unpacked string, or <code>null</code> if none was stored
     */
    protected static String unpackString(ByteBuffer protoBuffer)
    {
        String unpacked = null;
        int len = protoBuffer.getInt();
        if (len > 0)
        {
            byte[] unpackedBuffer = new byte[len];
            protoBuffer.get(unpackedBuffer, 0, len);
            unpacked = new String(unpackedBuffer);
        }
        return unpacked;
    }
    
    private DataEnciphermentKey getKey() {
        return ComponentUtils.getBean(SecurityBlockKeyHandler.class).getKey();
    }
    
    private SecureRandom getRandom() {
        return ComponentUtils.getBean(SecurityBlockKeyHandler.class).getRandom();
    }

}
