package com.rsa.ims.security.keymanager.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * Serializable record for one stored key; the string constants name its columns and serve as keys
 * in the criteria maps used by search and fetch.
 */
public class PersistableKey implements Serializable {

    private static final long serialVersionUID = 233650922802095455L;

    public final static String ID = "ID";
    public final static String KEY_NAME = "KEY_NAME";
    public final static String REPLACEMENT_KEY_ID = "REPLACEMENT_KEY_ID";
    public final static String KEY_TYPE = "KEY_TYPE";
    public final static String KEY_PARAMS = "KEY_PARAMS";
    public final static String KEY_PARAMS_EXT = "KEY_PARAMS_EXT";
    public final static String KEY_PARAMS_EXT1 = "KEY_PARAMS_EXT1";
    public final static String KEY_PWD_HASH = "KEY_PWD_HASH";
    public final static String KEY_ROTATION_STATUS = "KEY_ROTATION_STATUS";

    // This field is not persisted. It is the fk to the Data Retention Criteria
    // which will use this Persistable Key.
    public final static String DRS_CRITERIA = "DRS_CRITERIA";

    /**
     * Persisted columns only; DRS_CRITERIA is left out on purpose because it is not stored.
     */
    public final static String FIELDS[] = { ID, KEY_NAME, KEY_TYPE, KEY_PARAMS, KEY_PARAMS_EXT, KEY_PARAMS_EXT1,
            REPLACEMENT_KEY_ID, KEY_PWD_HASH, KEY_ROTATION_STATUS };

    private GUID guid = null;
    private GUID replacementKeyRef = null;
    private GUID drsCriteriaId = null;
    /**
     * Defaults to an empty string while the other reference fields default to null, so a fresh
     * instance returns "" for getKeyName.
     */
    private String keyName = "";
    private String pwdHash = null;
    private boolean rotationEnabledStatus = false;
    /**
     * Raw key material; the setter and getter hand over this array reference itself, so changes
     * through either side affect the stored key.
     */
    private byte[] key = null;
    private String keyType = null;

    /**
     * Set the drsCriteriaRef.<p>
     *
     * @param drsRef The drsCriteriaObject Ref to set.
     */
    public final void setDrsCriteriaRef(GUID drsRef) {
        // Carries the foreign key to the Data Retention Criteria, which is not persisted as a
        // column.
        drsCriteriaId = drsRef;
    }

    /**
     * Get the drsCriteriaRef.<p>
     *
     * @return Returns the drsCriteriaRef.
     */
    public final GUID getDrsCriteriaRef() {
        return drsCriteriaId;
    }

    /**
     * Set the guid.<p>
     *
     * @param imsguid The guid to set.
     */
    public final void setGuid(GUID imsguid) {
        guid = imsguid;
    }

    /**
     * Get the guid.<p>
     *
     * @return Returns the guid.
     */
    public final GUID getGuid() {
        return guid;
    }

    /**
     * Set the keyName.<p>
     *
     * @param name The keyName to set.
     */
    public final void setKeyName(String name) {
        keyName = name;
    }

    /**
     * Get the keyName.<p>
     *
     * @return Returns the keyName.
     */
    public final String getKeyName() {
        return keyName;
    }

    /**
     * @param keyMaterial The key to set.
     */
    public void setKey(byte[] keyMaterial) {
        key = keyMaterial;
    }

    /**
     *
     * @return The actual key material
     */
    public byte[] getKey() {
        // Returns the stored array itself, so callers can modify the key held by this record.
        return key;
    }

    /**
     * @return the pwdHash
     */
    public String getPasswordHash() {
        // Getter and setter names differ (getPasswordHash and setPwdHash), so they do not form a
        // matching bean property pair.
        return pwdHash;
    }

    /**
     * @param passwordHash
     */
    public void setPwdHash(String passwordHash) {
        pwdHash = passwordHash;
    }

    /**
     * Set the replacementKeyRef.<p>
     *
     * @param keyRef The replacement Key Ref to set.
     */
    public final void setReplacementKeyRef(GUID keyRef) {
        replacementKeyRef = keyRef;
    }

    /**
     * Get the replacementKeyRef.<p>
     *
     * @return Returns the replacementKeyRef.
     */
    public final GUID getReplacementKeyRef() {
        // Null until a replacement key is assigned.
        return replacementKeyRef;
    }

    public void setKeyType(String type) {
        keyType = type;
    }

    public String getKeyType() {
        return keyType;
    }

    /**
     * Method to be used to set the automatedRotationEnabled Flag. Identifies
     * whether this key is enabled for key rotation.
     *
     * @param status
     */
    public void setRotationEnabled(boolean status) {
        // Defaults to false, so a new key is excluded from rotation until this is set.
        rotationEnabledStatus = status;
    }

    /*
     * Method to get the automatedRotationEnabled Flag.
     */
    public boolean isRotationEnabled() {
        return rotationEnabledStatus;
    }
}
