package com.rsa.authmgr.admin.attributemgt.data;

import java.util.Date;

/**
 * Data of AM Attribute Definition DTO as it is carried between the commands and the services.
 */
public class AMAttributeDefinitionDTO implements java.io.Serializable {

    /**
     * Fixed at 1. Serialized instances stay readable across builds only while the fields stay
     * compatible with this version.
     */
    private static final long serialVersionUID = 1L;
    private String guid;
    private String category;
    private String attrName;
    /**
     * A primitive long, so an unset attribute number reads as 0, never null.
     */
    private long attrNumber;
    private String attrType;
    private String defaultValue;
    private String imsAttrLogicalId;
    private String lastUpdatedBy;
    /**
     * The Date is stored and returned by reference. Changing it after a set or get also changes
     * this DTO.
     */
    private Date lastUpdatedOn;
    /**
     * The three booleans read as false until set. An unset definition looks single-valued,
     * optional and with a non-editable default.
     */
    private boolean multiValued;
    private String notes;
    private boolean required;
    /**
     * Carried as a plain long and reads as 0 when never set.
     */
    private long rowVersion;
    private String securityDomainGuid;
    private boolean defaultValueEditable;

    public String getGuid() {
        return guid;
    }

    public String getCategory() {
        return category;
    }

    public String getAttrName() {
        return attrName;
    }

    public long getAttrNumber() {
        return attrNumber;
    }

    public String getAttrType() {
        return attrType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getImsAttrLogicalId() {
        return imsAttrLogicalId;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isRequired() {
        return required;
    }

    public long getRowVersion() {
        return rowVersion;
    }

    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    public boolean isDefaultValueEditable() {
        return defaultValueEditable;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public void setAttrNumber(long attrNumber) {
        this.attrNumber = attrNumber;
    }

    public void setAttrType(String attrType) {
        this.attrType = attrType;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setImsAttrLogicalId(String imsAttrLogicalId) {
        this.imsAttrLogicalId = imsAttrLogicalId;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    public void setDefaultValueEditable(boolean defaultValueEditable) {
        this.defaultValueEditable = defaultValueEditable;
    }
}
