/*
 * Holds one PUK record as plain Serializable fields with getters and setters. PukConverter maps it
 * to and from the DAL entity, and PUKBatchJobDTO writes and reads its fields one by one. Every
 * string starts as null and keySetVersion starts at -1, so a new instance reads as unset until its
 * setters are called.
 */
package com.rsa.authmgr.admin.puk.data;

import com.rsa.webservice.encoding.SerializeAsAnyType;

import java.io.Serializable;

/**
 * All fields of a PUK record.
 * 
 */
@SerializeAsAnyType
public class PUKDTO implements Serializable
{
    /**
     * Typed GUID string of this PUK record.
     */
    private String typedGUID;
    
    /**
     * The token serial number.
     */
    private String tokenSerialNumber;
    
    /**
     * The smart chip serial number.
     */
    private String smartChipSerialNumber;
    
    /**
     * Defines the key set version.
     */
    private short keySetVersion;
    
    /**
     * Defines the Security Domain AID.
     */
    private String securityDomainAID;
    
    /**
     * Defines the authentication key.
     */
    private String authenticationKey;
    
    /**
     * The MAC key
     */
    private String macKey;
    
    /**
     * The key encryption key
     */
    private String keyEncryptionKey;
    
    /**
     * The default PUK
     */
    private String defaultPUK;
    
    /**
     * Java serialization rejects a stream whose recorded serialVersionUID differs from this value.
     * Change it only when older serialized forms must no longer be read.
     */
    private static final long serialVersionUID = 3845501062383651348L;

    
    public PUKDTO()
    {
        this.typedGUID = null;
        this.tokenSerialNumber = null;
        this.smartChipSerialNumber = null;
        // A short cannot be null, so -1 stands for an unset version. Callers cannot tell it apart
        // from a version explicitly set to -1.
        this.keySetVersion = -1;
        this.securityDomainAID = null;
        this.authenticationKey = null;
        this.macKey = null;
        this.keyEncryptionKey = null;
        this.defaultPUK = null;
    }


    public String getAuthenticationKey()
    {
        return authenticationKey;
    }


    public void setAuthenticationKey(String authenticationKey)
    {
        this.authenticationKey = authenticationKey;
    }


    public String getDefaultPUK()
    {
        return defaultPUK;
    }


    public void setDefaultPUK(String defaultPUK)
    {
        this.defaultPUK = defaultPUK;
    }


    public String getKeyEncryptionKey()
    {
        return keyEncryptionKey;
    }


    public void setKeyEncryptionKey(String keyEncryptionKey)
    {
        this.keyEncryptionKey = keyEncryptionKey;
    }


    public short getKeySetVersion()
    {
        return keySetVersion;
    }


    /**
     * There is no range check, so any short, including a negative one, is stored as given.
     */
    public void setKeySetVersion(short keySetVersion)
    {
        this.keySetVersion = keySetVersion;
    }


    public String getMacKey()
    {
        return macKey;
    }


    public void setMacKey(String macKey)
    {
        this.macKey = macKey;
    }


    public String getSecurityDomainAID()
    {
        return securityDomainAID;
    }


    public void setSecurityDomainAID(String securityDomainAID)
    {
        this.securityDomainAID = securityDomainAID;
    }


    public String getSmartChipSerialNumber()
    {
        return smartChipSerialNumber;
    }


    public void setSmartChipSerialNumber(String smartChipSerialNumber)
    {
        this.smartChipSerialNumber = smartChipSerialNumber;
    }


    public String getTokenSerialNumber()
    {
        return tokenSerialNumber;
    }


    public void setTokenSerialNumber(String tokenSerialNumber)
    {
        this.tokenSerialNumber = tokenSerialNumber;
    }


    public String getTypedGUID()
    {
        return typedGUID;
    }


    public void setTypedGUID(String typedGUID)
    {
        // The value stays an unparsed string here. It is only parsed as a GUID in
        // PukConverter.convertCmdToBiz, and a string of unknown type is rejected there.
        this.typedGUID = typedGUID;
    }
}
