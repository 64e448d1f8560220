/*
 * Mutable holder of a principal's key values (its GUID, identity source id and key, owner id and
 * exuid), whose setters store whatever they are given, null included, without checks.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

public class PrincipalDataKeysDTO {

    private GUID guid;
    /**
     * Typed as GUID here, as is ownerId, while PrincipalDataAccessDTO holds both ids as Strings,
     * so values passed between the two need converting.
     */
    private GUID identitySourceId;
    private String identitySourceKey;
    private GUID ownerId;
    private String exuid;

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public GUID getIdentitySourceId() {
        return identitySourceId;
    }

    public void setIdentitySourceId(GUID identitySourceId) {
        this.identitySourceId = identitySourceId;
    }

    public String getIdentitySourceKey() {
        return identitySourceKey;
    }

    public void setIdentitySourceKey(String identitySourceKey) {
        this.identitySourceKey = identitySourceKey;
    }

    public GUID getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(GUID ownerId) {
        this.ownerId = ownerId;
    }

    public String getExuid() {
        return exuid;
    }

    public void setExuid(String exuid) {
        this.exuid = exuid;
    }
    
}
