/*
 * Holds one managed key as a plain mutable bean: its name, GUID, encoded key bytes, crypto
 * definition name, a DRS criteria reference, a replacement key reference and two rotation flags.
 * Setters store values as given and getters return them unchanged. Archived status is not stored;
 * it is worked out from whether a replacement key reference is set.
 */
package com.rsa.ims.security.keymanager.impl;

import com.rsa.common.GUID;
import com.rsa.ims.security.keymanager.ManagedKey;

public class ManagedKeyImpl implements ManagedKey {

    private static final long serialVersionUID = -1153291973914623011L;

    private String keyName;

    private GUID guid;

    /**
     * When non-null, this reference makes isArchived report true.
     */
    private GUID replacementKeyRef;

    private String cryptoDefName;

    private byte[] key;

    private GUID drsCriteriaRef;

    private boolean rotationCapable;

    private boolean rotationEnabled;

    @Override
    public GUID getGuid() {
        return this.guid;
    }

    public final void setGuid(GUID guid) {
        this.guid = guid;
    }

    @Override
    public GUID getReplacementKeyRef() {
        return this.replacementKeyRef;
    }

    public final void setReplacementKeyRef(GUID replacementKeyRef) {
        this.replacementKeyRef = replacementKeyRef;
    }

    public final void setDrsCriteriaRef(GUID drsCriteriaRef) {
        this.drsCriteriaRef = drsCriteriaRef;
    }

    @Override
    public boolean isArchived() {
        // Any non-null replacement reference makes the key archived, and setting it back to null
        // makes isArchived false again.
        return this.getReplacementKeyRef() != null;
    }

    @Override
    public void setRotationEnabled(boolean isRotationEnabled) {
        this.rotationEnabled = isRotationEnabled;
    }

    @Override
    public void setRotationCapable(boolean isRotationCapable) {
        this.rotationCapable = isRotationCapable;
    }

    @Override
    public String getKeyName() {
        return keyName;
    }

    public final void setKeyName(String name) {
        this.keyName = name;
    }

    @Override
    public byte[] getKey() {
        return this.key;
    }

    @Override
    public void setKey(byte[] encodedKey) {
        // Stores the caller's array reference itself, so getKey returns that same array and later
        // changes to it show through.
        this.key = encodedKey;
    }

    @Override
    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    @Override
    public boolean isRotationCapable() {
        return rotationCapable;
    }

    @Override
    public GUID getDrsCriteriaRef() {
        return this.drsCriteriaRef;
    }

    @Override
    public String getCryptoDefName() {
        return cryptoDefName;
    }

    @Override
    public void setCryptoDefName(String defName) {
        this.cryptoDefName = defName;
    }

}
