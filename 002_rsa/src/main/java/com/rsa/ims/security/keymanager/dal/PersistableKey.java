/*
 * Holds one stored key as a serializable bean: its GUID, name, raw key bytes, type, password hash,
 * replacement-key reference, DRS criteria reference and rotation flag. The string constants name
 * the stored fields, and FIELDS groups nine of them.
 */
package com.rsa.ims.security.keymanager.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

public class PersistableKey implements Serializable {

    private static final long serialVersionUID = 233650922802095455L;

    public static final String ID = "ID";

    public static final String KEY_NAME = "KEY_NAME";

    public static final String REPLACEMENT_KEY_ID = "REPLACEMENT_KEY_ID";

    public static final String KEY_TYPE = "KEY_TYPE";

    public static final String KEY_PARAMS = "KEY_PARAMS";

    public static final String KEY_PARAMS_EXT = "KEY_PARAMS_EXT";

    public static final String KEY_PARAMS_EXT1 = "KEY_PARAMS_EXT1";

    public static final String KEY_PWD_HASH = "KEY_PWD_HASH";

    public static final String KEY_ROTATION_STATUS = "KEY_ROTATION_STATUS";

    public static final String DRS_CRITERIA = "DRS_CRITERIA";

    /**
     * Lists nine names, leaving out DRS_CRITERIA, and orders them differently from the constant
     * declarations.
     */
    public static final String[] FIELDS =
    new String[] {
        ID, KEY_NAME, KEY_TYPE, KEY_PARAMS, KEY_PARAMS_EXT, KEY_PARAMS_EXT1, REPLACEMENT_KEY_ID, KEY_PWD_HASH,
        KEY_ROTATION_STATUS
    };

    /**
     * Null until set.
     */
    private GUID guid = null;

    /**
     * Null when no replacement key has been recorded.
     */
    private GUID replacementKeyRef = null;

    /**
     * Set only through setDrsCriteriaRef.
     */
    private GUID drsCriteriaId = null;

    /**
     * Starts as an empty string rather than null, unlike the other reference fields.
     */
    private String keyName = "";

    private String pwdHash = null;

    private boolean rotationEnabledStatus = false;

    /**
     * Raw key bytes; setKey and getKey pass the array reference through without copying.
     */
    private byte[] key = null;

    private String keyType = null;

    /**
     * Final, so subclasses cannot override this accessor.
     */
    public final void setDrsCriteriaRef(GUID drsCriteriaId) {
        this.drsCriteriaId = drsCriteriaId;
    }

    public final GUID getDrsCriteriaRef() {
        return this.drsCriteriaId;
    }

    public final void setGuid(GUID guid) {
        this.guid = guid;
    }

    public final GUID getGuid() {
        return this.guid;
    }

    public final void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public final String getKeyName() {
        return this.keyName;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return this.key;
    }

    /**
     * Read with getPasswordHash and written with setPwdHash.
     */
    public String getPasswordHash() {
        return pwdHash;
    }

    public void setPwdHash(String pwdHash) {
        this.pwdHash = pwdHash;
    }

    public final void setReplacementKeyRef(GUID replacementKeyRef) {
        this.replacementKeyRef = replacementKeyRef;
    }

    public final GUID getReplacementKeyRef() {
        return this.replacementKeyRef;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getKeyType() {
        return keyType;
    }

    /**
     * Defaults to false until set.
     */
    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabledStatus = rotationEnabled;
    }

    public boolean isRotationEnabled() {
        return this.rotationEnabledStatus;
    }

}
