package com.rsa.authmgr.admin.tokenmgt.data;

/**
 * Data of Token Attribute DTO as it is carried between the commands and the services.
 */
public class TokenAttributeDTO implements java.io.Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String securityDomainGuid;
    private String guid;
    private String name;

    public String getGuid() {
        return guid;
    }

    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }
}
