/*
 * Holds one principal's emergency access passcode together with the GUID of the principal it
 * belongs to, and serialises both into the block's raw form for column SB_3. Each setter and the
 * getter call readBlock first, so the stored values are loaded before a change is compared and
 * flagged through setModified. The getter refuses to return the passcode to a caller whose GUID
 * differs. packData and unpackData must keep the same field order: a four-byte length and bytes
 * for the GUID, then the same for the passcode, under format version 1.
 */
package com.rsa.authmgr.internal.admin.principalmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class AMPrincipalEAPSecurityBlock extends SecurityBlock implements Serializable
{
    private static final long serialVersionUID = 3575826644091305142L;
    /**
     * Format number given to the base class on creation, and the only version unpackData accepts.
     */
    private static final int VERSION = 1;

    private String emergencyAccessPasscode;

    private String principalGUID;

    public AMPrincipalEAPSecurityBlock() {
        super(VERSION);
    }
    
    public AMPrincipalEAPSecurityBlock(String rawData) {
        super(rawData);
    }
    
    /**
     * Copies both fields as well as the base state; the Hibernate type uses this for its deep
     * copies.
     */
    protected AMPrincipalEAPSecurityBlock(AMPrincipalEAPSecurityBlock source)
    {
        super(source);
        this.principalGUID = source.principalGUID;
        this.emergencyAccessPasscode = source.emergencyAccessPasscode;
    }
    
    /**
     * Setting the same passcode again passes false to setModified.
     */
    public void setEmergencyAccessPasscode(String emergencyAccessPasscode)
    {
        readBlock();
        setModified(!areEqual(this.emergencyAccessPasscode, emergencyAccessPasscode));
        this.emergencyAccessPasscode = emergencyAccessPasscode;
    }

    public String getEmergencyAccessPasscode(String principalGUID)
    {
        readBlock();
        // Guards against reading the passcode through a principal other than the one whose GUID
        // the block holds.
        if (!areEqual(principalGUID, this.principalGUID))
        {
            throw new IllegalStateException("GUID of principal does not match security block");
        }
        return emergencyAccessPasscode;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if (!(obj instanceof AMPrincipalEAPSecurityBlock))
        {
            return false;
        }
        
        // The base class's assumeEquals can end the check with true before any field is compared.
        if (assumeEquals(obj))
        {
            return true;
        }
        
        AMPrincipalEAPSecurityBlock  that = (AMPrincipalEAPSecurityBlock) obj;
        
        return super.equals(obj)
               &&
               areEqual(this.principalGUID, that.principalGUID)
               &&
               areEqual(this.emergencyAccessPasscode, that.emergencyAccessPasscode);
    }

    @Override
    public int hashCode()
    {
        // Combines the base hash with the same two fields that equals compares.
        return new HashCodeBuilder(5344221, 24533)
                        .appendSuper(super.hashCode())
                        .append(principalGUID)
                        .append(emergencyAccessPasscode)
                        .toHashCode();
    }
    
    /**
     * Called from AMPrincipal.setId; passes true to setModified only when the GUID actually
     * changes.
     */
    protected void setPrincipalGUID(String principalGUID)
    {
        readBlock();
        setModified(!areEqual(this.principalGUID, principalGUID));
        this.principalGUID = principalGUID;
    }

    @Override
    protected int dataLength()
    {
        // Counts four length bytes plus one byte per GUID character, then four more bytes plus the
        // passcode's encoded byte count. A 32-character GUID and a 6-byte passcode give 4 + 32 + 4
        // + 6 = 46.
        int len = 4 + principalGUID.length();
        len += 4;
        len += calcStringByteLength(emergencyAccessPasscode);
        return len;
    }

    @Override
    protected ByteBuffer packData(ByteBuffer buffer) throws UnsupportedEncodingException
    {
        // A null field is written as length 0 with no bytes. The GUID bytes use the platform
        // default encoding, while the passcode uses DEFAULT_CHARSET.
        if (principalGUID == null)
        {
            buffer.putInt(0);
        }
        else
        {
            int principalGUIDLen = principalGUID.length();
            buffer.putInt(principalGUIDLen);
            buffer.put(principalGUID.getBytes());
        }
        
        if (emergencyAccessPasscode == null)
        {
            buffer.putInt(0);
        }
        else
        {
            byte[] emergencyAccessPwdBytes = emergencyAccessPasscode.getBytes(DEFAULT_CHARSET);
            buffer.putInt(emergencyAccessPwdBytes.length);
            buffer.put(emergencyAccessPwdBytes);
        }
        
        return buffer;
    }

    @Override
    protected ByteBuffer unpackData(int version, ByteBuffer buffer) throws IOException
    {
        int len;
        
        // Only format 1 is understood; any other stored version fails with IOException.
        switch (version)
        {
            case VERSION:
            {
                len = buffer.getInt(); // Get the GUID length
                // A length of zero or less reads back as a null GUID.
                if (len < 1)
                {
                    principalGUID = null; // Nothing to read
                }
                else
                {
                    // Read the data
                    byte[] tempBA = new byte[len];
                    buffer.get(tempBA, 0, len);
                    
                    // Convert raw data into string
                    principalGUID = new String(tempBA);
                }
                
                len = buffer.getInt();         // Get the emergency access passcode length
                // A length of zero or less gives null here too, so an empty passcode, which packs
                // as length 0, comes back as null rather than empty.
                if (len < 1)
                {
                    emergencyAccessPasscode = null;         // Nothing to read
                }
                else
                {
                    // Read the data
                    byte[] tempBA = new byte[len];
                    buffer.get(tempBA, 0, len);
                    
                    // Convert raw data into string
                    emergencyAccessPasscode = new String(tempBA, DEFAULT_CHARSET);
                }
            }
            break;
            default:
            {
                throw new IOException("Incompatible version");
            }
        }
        
        return buffer;
    }
    
}
