package com.rsa.authmgr.admin.crossrealm.data;

import java.util.Date;

/**
 * Data of Trusted User Group DTO as it is carried between the commands and the services:
 * the list form plus the realm id and the last change.
 */
public class TrustedUserGroupDTO extends ListTrustedUserGroupDTO {

    /**
     * Fixed at 1 so serialized forms stay readable across builds as long as the field set keeps
     * its shape.
     */
    private static final long serialVersionUID = 1L;
    private Date lastModifiedDate;
    private String lastModifiedBy;
    /**
     * Kept as a string; this class never parses it into a GUID.
     */
    private String securityDomainId;

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public String getSecurityDomainId() {
        return securityDomainId;
    }
}
