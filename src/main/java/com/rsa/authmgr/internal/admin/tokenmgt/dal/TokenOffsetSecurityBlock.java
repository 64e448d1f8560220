package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class TokenOffsetSecurityBlock extends SecurityBlock
{
    /**
     * serial version Id
     */
    @SuppressWarnings("nls")
    private static final long serialVersionUID = -2500331625659370282L;

    /**
     * Version
     */
    public static final int VERSION = 1;

    /**
     * The offset value
     */
    private int offset;

    //--------------------------------------------------------------

    /**
     * Default constructor
     */
    public TokenOffsetSecurityBlock()
    {
        super(VERSION);
    }

    //--------------------------------------------------------------

    /**
     * Constructor - initialize from encoded security block
     *
     * @param securityBlock encoded security block
     */
    public TokenOffsetSecurityBlock(String securityBlock)
    {
        super(securityBlock);
    }

    //--------------------------------------------------------------

    /**
     * Copy constructor
     *
     * @param securityBlock security block
     */
    public TokenOffsetSecurityBlock(TokenOffsetSecurityBlock securityBlock)
    {
        super(securityBlock);
        offset = securityBlock.offset;
    }

    //--------------------------------------------------------------

    /**
     * Sets the offset field
     *
     * @param offset the value of offset
     */
    public void setOffset(int offset)
    {
        readBlock();
        setModified(this.offset != offset);
        this.offset = offset;
    }

    //------------------------------------------------------------

    /**
     * Gets the offset field
     *
     * @return the offset value
     */
    public int getOffset()
    {
        readBlock();
        return offset;
    }

    //--------------------------------------------------------------
    // General methods for object
    //--------------------------------------------------------------

    /**
     * Return <CODE>true</CODE> if input object is the same as this, otherwise <CODE>false</CODE>
     *
     * @param obj object to be compared for equality
     * @return output <CODE>true</CODE> if <CODE>obj</CODE> is the same as this,
     *                otherwise <CODE>false</CODE>
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;

        if(!(obj instanceof TokenOffsetSecurityBlock))
            return false;

        if(assumeEquals(obj))
            return true;

        TokenOffsetSecurityBlock securityBlock = (TokenOffsetSecurityBlock)obj;

        if(super.equals(securityBlock) && offset == securityBlock.offset)
                return true;

        return false;
    }

    //--------------------------------------------------------------

    /**
     * Return hash code
     *
     * @return output A hash code value for this object.
     */
    @SuppressWarnings("nls")
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(767335, 678343)
                .appendSuper(super.hashCode())
                .append(offset)
                .toHashCode();
    }

    //--------------------------------------------------------------

    /**
     * Calculate the length of the encoded security block
     *
     * @return output length
     */
    @Override
    protected int dataLength()
    {
        return 4;
    }

    //--------------------------------------------------------------

    /**
     * Write security block data
     *
     * @param buffer byte buffer to fill
     * @return output ByteBuffer after data has been written
     */
    @Override
    protected ByteBuffer packData(ByteBuffer buffer)
    {
        buffer.putInt(offset);
        return buffer;
    }

    //--------------------------------------------------------------

    /**
     * Read data for block of given version
     *
     * @param version version to read
     * @param buffer  byte buffer of data
     * @return output ByteBuffer after data has been read
     * @throws IOException if the version is not supported
     */
    @Override
    protected ByteBuffer unpackData(int version, ByteBuffer buffer) throws IOException
    {
        switch(version)
        {
            case 1:
                offset = buffer.getInt();
                return buffer;

            default:
                throw new IOException("Incompatible version");
        }
    }
}
