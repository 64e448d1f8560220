package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class TokenEATCSecurityBlock extends SecurityBlock implements Serializable
{

    /**
     * Serial Version UID
     */
    @SuppressWarnings("nls")
    private static final long serialVersionUID = -7713563886806216507L;

    /**
     * Version
     */
    public static final int VERSION = 1;

    /**
     * The emergency access token code
     */
    private String emergencyAccessTokenCode;

    /**
     * The serial number
     */
    private String serialNumber;

    //--------------------------------------------------------------

    /**
     * Default constructor
     */
    public TokenEATCSecurityBlock()
    {
        super(VERSION);
    }

    //--------------------------------------------------------------

    /**
     * Constructor - initialize from encoded security block
     *
     * @param securityBlock encoded security block
     */
    public TokenEATCSecurityBlock(String securityBlock)
    {
        super(securityBlock);
    }

    //--------------------------------------------------------------

    /**
     * Copy constructor
     *
     * @param securityBlock security block
     */
    public TokenEATCSecurityBlock(TokenEATCSecurityBlock securityBlock)
    {
        super(securityBlock);
        emergencyAccessTokenCode = securityBlock.emergencyAccessTokenCode;
        serialNumber = securityBlock.serialNumber;
    }

    //--------------------------------------------------------------

    /**
     * Sets the EmergencyAccessTokenCode field
     *
     * @param emergencyAccessTokenCode the value of emergencyAccessTokenCode
     */
    public void setEmergencyAccessTokenCode(String emergencyAccessTokenCode)
    {
        readBlock();
        setModified(!areEqual(this.emergencyAccessTokenCode, emergencyAccessTokenCode));
        this.emergencyAccessTokenCode = emergencyAccessTokenCode;
    }

    //------------------------------------------------------------

    /**
     * Gets the emergencyAccessTokenCode field
     *
     * @param serialNumber the SerialNumber to match
     * @return the emergency access token code
     * @throws IllegalStateException if the serial number does not match
     */
    public String getEmergencyAccessTokenCode(String serialNumber)
    {
        readBlock();

        if(!areEqual(this.serialNumber, serialNumber))
            throw new IllegalStateException("Serial number of token " +
                    "does not match security block");

        return emergencyAccessTokenCode;
    }

    //------------------------------------------------------------

    /**
     * Sets the serial number
     *
     * @param serialNumber string serial number
     */
    @SuppressWarnings("nls")
    public void setSerialNumber(String serialNumber)
    {
        readBlock();
        setModified(!areEqual(this.serialNumber, serialNumber));
        this.serialNumber = serialNumber;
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

        if(!(obj instanceof TokenEATCSecurityBlock))
            return false;

        if(assumeEquals(obj))
            return true;

        TokenEATCSecurityBlock securityBlock = (TokenEATCSecurityBlock)obj;

        if(super.equals(securityBlock) &&
                areEqual(emergencyAccessTokenCode, securityBlock.emergencyAccessTokenCode) &&
                areEqual(serialNumber, securityBlock.serialNumber))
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
        return new HashCodeBuilder(656443, 133477)
                .appendSuper(super.hashCode())
                .append(serialNumber)
                .append(emergencyAccessTokenCode)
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
        int len = 4; /* length of the emergencyAccessTokenCode string */

        if(emergencyAccessTokenCode != null)
            len += emergencyAccessTokenCode.length();

        len += 4; /* length of the serial number string */
        len += serialNumber.length();

        return len;
    }

    //--------------------------------------------------------------

    /**
     * Write security block data
     *
     * @param buffer byte buffer to fill
     * @return output ByteBuffer after data has been written
     * @throws UnsupportedEncodingException if the file encoding is not supported
     */
    @SuppressWarnings("nls")
    @Override
    protected ByteBuffer packData(ByteBuffer buffer) throws UnsupportedEncodingException
    {
        String encoding = System.getProperty("file.encoding");

        /* write emergencyAccessTokenCode string */
        if(emergencyAccessTokenCode == null)
            buffer.putInt(0);
        else
        {
            buffer.putInt(emergencyAccessTokenCode.length());

            if(encoding != null)
                buffer.put(emergencyAccessTokenCode.getBytes(encoding));
            else
                buffer.put(emergencyAccessTokenCode.getBytes());
        }

        /* write serial number */
        buffer.putInt(serialNumber.length());
        buffer.put(serialNumber.getBytes());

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
                int len;
                long cLen;

                /* fill emergencyAccessTokenCode string */
                len = buffer.getInt();

                if(len < 1)
                    emergencyAccessTokenCode = null;
                else
                {
                    byte[] bytes = new byte[len];
                    buffer.get(bytes, 0, len);
                    emergencyAccessTokenCode = new String(bytes);
                }

                /* fill serial number */
                cLen = buffer.getInt();

                if(cLen < 1)
                    serialNumber = null;
                else
                {
                    len = (int)cLen;
                    byte[] bytes = new byte[len];
                    buffer.get(bytes, 0, len);
                    serialNumber = new String(bytes);
                }

                return buffer;

            default:
                throw new IOException("Incompatible version");
        }
    }
}
