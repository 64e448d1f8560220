package com.rsa.authmgr.admin.crossrealm.data;

import java.util.Date;

/**
 * Data of Trusted User Group DTO as it is carried between the commands and the services.
 */
public class TrustedUserGroupDTO implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String guid;
    private Date lastModifiedDate;
    private String lastModifiedBy;
    private String notes;
    private String name;
    private String securityDomainId;
    private long rowVersion;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String getGuid() {
        return guid;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public String getNotes() {
        return notes;
    }

    public String getName() {
        return name;
    }

    public String getSecurityDomainId() {
        return securityDomainId;
    }

    public long getRowVersion() {
        return rowVersion;
    }
}
