package com.rsa.authmgr.internal.admin.puk.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import javax.persistence.Transient;

/**
 * PUK.
 */
public class PUK extends DataObjectWithGeneratedGuid {
    /**
     * The key material in this object is held as plain String fields and copied in and out only
     * through the accessors below.
     */
    private String defaultPUK;
    private String tokenSN;
    private String smartChipSN;
    /**
     * A short, so the version ranges from -32768 to 32767. An object whose version was never set
     * reads 0.
     */
    private short keySetVersion;
    private String securityDomainAID;
    private String authenticationKey;
    private String mACKey;
    private String keyEncryptionKey;
    private String defaultPINUnlockingKey;

    public String getTokenSN() {
        return tokenSN;
    }

    public String getSmartChipSN() {
        return smartChipSN;
    }

    public short getKeySetVersion() {
        return keySetVersion;
    }

    public String getSecurityDomainAID() {
        return securityDomainAID;
    }

    public String getAuthenticationKey() {
        return authenticationKey;
    }

    public String getMACKey() {
        return mACKey;
    }

    public String getKeyEncryptionKey() {
        return keyEncryptionKey;
    }

    public String getDefaultPUK() {
        return defaultPUK;
    }

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    public void setSmartChipSN(String smartChipSN) {
        this.smartChipSN = smartChipSN;
    }

    public void setKeySetVersion(short keySetVersion) {
        this.keySetVersion = keySetVersion;
    }

    public void setSecurityDomainAID(String securityDomainAID) {
        this.securityDomainAID = securityDomainAID;
    }

    public void setAuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    public void setMACKey(String mACKey) {
        this.mACKey = mACKey;
    }

    public void setKeyEncryptionKey(String keyEncryptionKey) {
        this.keyEncryptionKey = keyEncryptionKey;
    }

    public void setDefaultPINUnlockingKey(String defaultPINUnlockingKey) {
        this.defaultPINUnlockingKey = defaultPINUnlockingKey;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        // The natural key is the generated id's string form. It is null until an id has been
        // assigned, so a new PUK has no natural key yet.
        return (getId() == null ? null : getId().getId());
    }

    @Override
    @Transient
    public String getDataObjectType() {
        // The type label is a fixed literal equal to the simple class name.
        return "PUK";
    }
}
