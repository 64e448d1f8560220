package com.rsa.authmgr.admin.attributemgt.data;

import java.util.Date;

/**
 * Data of AM Attribute Value DTO as it is carried between the commands and the services.
 */
public abstract class AMAttributeValueDTO implements java.io.Serializable {

    /**
     * The class is abstract, so only subclasses are created and serialized. This id covers the
     * fields declared here.
     */
    private static final long serialVersionUID = 1L;
    private String attrDefGUID;
    private String value;
    private String lastUpdatedBy;
    /**
     * The Date is stored and returned by reference, so callers share the same object with this
     * DTO.
     */
    private Date lastUpdatedOn;
    private String notes;
    private String securityDomain;
    private String id;
    /**
     * A primitive long, so it reads as 0 until set.
     */
    private long rowVersion;

    public void setAttrDefGUID(String attrDefGUID) {
        this.attrDefGUID = attrDefGUID;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSecurityDomain(String securityDomain) {
        this.securityDomain = securityDomain;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String getAttrDefGUID() {
        return attrDefGUID;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public String getNotes() {
        return notes;
    }

    public long getRowVersion() {
        return rowVersion;
    }

    public String getSecurityDomain() {
        return securityDomain;
    }

    public String getValue() {
        return value;
    }
}
