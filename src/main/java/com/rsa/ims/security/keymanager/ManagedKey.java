package com.rsa.ims.security.keymanager;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * A key kept by the {@link KeyManager}: its encoded bytes, the crypto definition name that
 * tells how to construct it, its binding name and GUID, and the reference to the key that
 * replaced it once it is archived.
 */
public interface ManagedKey extends Serializable {

    /**
     * Set when the key is bound. Versions of one binding name differ only by GUID.
     */
    GUID getGuid();

    String getKeyName();

    byte[] getKey();

    void setKey(byte[] encodedKey);

    String getCryptoDefName();

    void setCryptoDefName(String defName);

    /**
     * Null for the current key of a name, otherwise the GUID of the key that replaced it.
     */
    GUID getReplacementKeyRef();

    /**
     * @return true once a replacement key is set
     */
    boolean isArchived();

    GUID getDrsCriteriaRef();

    boolean isRotationEnabled();

    void setRotationEnabled(boolean isRotationEnabled);

    boolean isRotationCapable();

    void setRotationCapable(boolean isRotationCapable);
}
