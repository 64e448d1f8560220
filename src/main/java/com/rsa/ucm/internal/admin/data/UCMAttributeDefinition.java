package com.rsa.ucm.internal.admin.data;

import java.util.Date;

/**
 * Data of UCM Attribute Definition as it is carried between the commands and the services.
 */
public class UCMAttributeDefinition implements java.io.Serializable {

    /**
     * Fixed at 1 so serialized definitions stay readable when fields are added; fields missing
     * from the stream come back as null, false or 0.
     */
    private static final long serialVersionUID = 1L;
    private String attributeDataType;
    private String attributeID;
    private String attributeName;
    /**
     * Booleans start false, so an unset definition reads as single-valued and not intrinsic.
     */
    private boolean coreOrExtAttribute;
    private boolean intrinsic;
    private String description;
    private String identitySourceID;
    private String label;
    private String lastUpdatedBy;
    /**
     * The Date is kept by reference; a caller that changes the Date it passed in or got back
     * changes this definition too.
     */
    private Date lastUpdatedOn;
    /**
     * Both field-type IDs are ints and read 0 until set, so 0 cannot mark a value that was not
     * given.
     */
    private int makeFieldTypeID;
    private String makeFieldTypeValue;
    private int updateFieldTypeID;
    private String updateFieldTypeValue;
    private boolean multiValue;
    /**
     * Array kept and returned as is, null until set; editing it from outside edits the definition.
     */
    private String[] pickList;
    /**
     * A String, not a boolean like the other flags; it is carried through unchanged.
     */
    private String includeShipping;

    public void setAttributeDataType(String attributeDataType) {
        this.attributeDataType = attributeDataType;
    }

    public void setAttributeID(String attributeID) {
        this.attributeID = attributeID;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setCoreOrExtAttribute(boolean coreOrExtAttribute) {
        this.coreOrExtAttribute = coreOrExtAttribute;
    }

    public void setIntrinsic(boolean intrinsic) {
        this.intrinsic = intrinsic;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public void setMakeFieldTypeID(int makeFieldTypeID) {
        this.makeFieldTypeID = makeFieldTypeID;
    }

    public void setMakeFieldTypeValue(String makeFieldTypeValue) {
        this.makeFieldTypeValue = makeFieldTypeValue;
    }

    public void setUpdateFieldTypeID(int updateFieldTypeID) {
        this.updateFieldTypeID = updateFieldTypeID;
    }

    public void setUpdateFieldTypeValue(String updateFieldTypeValue) {
        this.updateFieldTypeValue = updateFieldTypeValue;
    }

    public void setMultiValue(boolean multiValue) {
        this.multiValue = multiValue;
    }

    public void setPickList(String[] pickList) {
        this.pickList = pickList;
    }

    public void setIncludeShipping(String includeShipping) {
        this.includeShipping = includeShipping;
    }

    public String getAttributeDataType() {
        return attributeDataType;
    }

    public String getAttributeID() {
        return attributeID;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public boolean isCoreOrExtAttribute() {
        return coreOrExtAttribute;
    }

    public boolean isIntrinsic() {
        return intrinsic;
    }

    public String getDescription() {
        return description;
    }

    public String getIdentitySourceID() {
        return identitySourceID;
    }

    public String getLabel() {
        return label;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public int getMakeFieldTypeID() {
        return makeFieldTypeID;
    }

    public String getMakeFieldTypeValue() {
        return makeFieldTypeValue;
    }

    public int getUpdateFieldTypeID() {
        return updateFieldTypeID;
    }

    public String getUpdateFieldTypeValue() {
        return updateFieldTypeValue;
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public String[] getPickList() {
        return pickList;
    }

    public String getIncludeShipping() {
        return includeShipping;
    }
}
