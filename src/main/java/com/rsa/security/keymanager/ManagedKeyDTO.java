package com.rsa.security.keymanager;

import java.io.Serializable;

/**
 * Key DTO.
 * 
 */
public final class ManagedKeyDTO implements Serializable {
    /**
     * @return Returns the guid.
     */
    public String getGuid() {
        return guid;
    }
    /**
     * @param keyId The guid to set.
     */
    public void setGuid(String keyId) {
        this.guid = keyId;
    }
    /**
     * @return Returns the keyName.
     */
    public String getKeyName() {
        return keyName;
    }
    /**
     * @param name The keyName to set.
     */
    public void setKeyName(String name) {
        this.keyName = name;
    }
    /**
     * @return Returns the key.
     */
    public byte[] getKey() {
        // Returns the internal array and not a copy, so changes by the caller alter this DTO.
        return key;
    }
    /**
     * @param encodedKey The key to set.
     */
    public void setKey(byte[] encodedKey) {
        this.key = encodedKey;
    }

    /**
     * @return Returns the archived.
     */
    public boolean isArchived() {
        return archived;
    }
    /**
     * @param archived The archived to set.
     */
    public void setArchived(boolean archived) {
        this.archived = archived;
    }
    /**
     * @return Returns the replacementKeyRef.
     */
    public String getReplacementKeyRef() {
        return replacementKeyRef;
    }
    /**
     * @param keyId The replacementKeyRef to set.
     */
    public void setReplacementKeyRef(String keyId) {
        this.replacementKeyRef = keyId;
    }
    /**
     * @return Returns the rotationEnabled.
     */
    public boolean isRotationEnabled() {
        return rotationEnabled;
    }
    /**
     * @param rotationEnabled The rotationEnabled to set.
     */
    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }
    /**
     * @return GUID encoded DRS criteria reference.
     */
    public String getDrsCriteriaRef() {
        return drsCriteriaRef;
    }
    /**
     * @param criteriaId GUID encoded DRS criteria reference.
     */
    public void setDrsCriteriaRef(String criteriaId) {
        this.drsCriteriaRef = criteriaId;
    }
    /**
     * @return Returns the cryptoDefName.
     */
    public String getCryptoDefName() {
        return cryptoDefName;
    }
    /**
     * @param defName The cryptoDefName to set.
     */
    public void setCryptoDefName(String defName) {
        this.cryptoDefName = defName;
    }
    
    /**
     * Reference fields hold typed GUID strings, as written by Convertor; guid may be null for a
     * key that has not yet been persisted.
     */
    private String  guid                = null;
    private String  keyName             = null;
    /**
     * Holds the encoded key material; it is serialized together with the DTO and is never cleared
     * here.
     */
    private byte[]  key                 = null;
    private boolean archived            = false;
    private String  replacementKeyRef   = null;
    private boolean rotationEnabled     = false;
    private String  cryptoDefName       = null;    
    private String  drsCriteriaRef      = null;
    
    private static final long serialVersionUID = 20050222L;
}
