/*
 * Holds one managed key's name, identifier, cipher definition name, raw key bytes, replacement and
 * criteria references, and two rotation flags, all set and read through plain accessors. Archived
 * status has no field of its own and is derived from the replacement reference. The object keeps
 * no other state and does no validation, so any value, including null, is accepted by every
 * setter.
 */
package com.rsa.ims.security.keymanager.impl;

import com.rsa.common.GUID;
import com.rsa.ims.security.keymanager.ManagedKey;

public class ManagedKeyImpl implements ManagedKey {

    private static final long serialVersionUID = -1153291973914623011L;

    private String keyName;
    private GUID guid;
    /**
     * A non-null value marks this key as archived; see isArchived.
     */
    private GUID replacementKeyRef;
    private String cryptoDefName;
    /**
     * getKey and setKey pass this same array reference in both directions, so later changes to the
     * array by a caller are seen here.
     */
    private byte[] key;
    private GUID drsCriteriaRef;
    private boolean rotationCapable;
    private boolean rotationEnabled;

    public GUID getGuid() {
        return guid;
    }

    public final void setGuid(GUID guid) {
        this.guid = guid;
    }

    public GUID getReplacementKeyRef() {
        return replacementKeyRef;
    }

    public final void setReplacementKeyRef(GUID replacementKeyRef) {
        this.replacementKeyRef = replacementKeyRef;
    }

    public final void setDrsCriteriaRef(GUID drsCriteriaRef) {
        this.drsCriteriaRef = drsCriteriaRef;
    }

    /**
     * True exactly when a replacement key reference is set, so setting that reference back to null
     * makes the key count as not archived again.
     */
    public boolean isArchived() {
        return getReplacementKeyRef() != null;
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setRotationCapable(boolean rotationCapable) {
        this.rotationCapable = rotationCapable;
    }

    public String getKeyName() {
        return this.keyName;
    }

    public final void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public byte[] getKey() {
        return this.key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public boolean isRotationEnabled() {
        return this.rotationEnabled;
    }

    public boolean isRotationCapable() {
        return this.rotationCapable;
    }

    public GUID getDrsCriteriaRef() {
        return drsCriteriaRef;
    }

    @Override
    public String getCryptoDefName() {
        return cryptoDefName;
    }

    @Override
    public void setCryptoDefName(String cryptoDefName) {
        this.cryptoDefName = cryptoDefName;

    }

}
