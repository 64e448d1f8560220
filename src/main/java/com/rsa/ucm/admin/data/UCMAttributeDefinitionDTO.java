/*
 * Holds the definition of a user attribute: id, name, identity source, data type, label,
 * description, pick list, audit fields and two field-type settings, make and update, each kept as
 * an int id and a string value. Instances order by attribute id through compareTo. The int
 * constants 0 to 4 are declared here for field-type ids, while the setters store any int
 * unchanged.
 */
package com.rsa.ucm.admin.data;

import java.io.Serializable;
import java.util.Date;

/**
 * DTO class for holding AttributeDefintion
 */
public class UCMAttributeDefinitionDTO implements Serializable, Comparable<UCMAttributeDefinitionDTO> {

	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = -2440849872959086125L;

	private String attributeID;
	private String attributeName;
	private String identitySourceID =  null;
	private int makeFieldTypeID;
	private int updateFieldTypeID;
	private String makeFieldTypeValue;
	private String updateFieldTypeValue;
	private String label;
	/**
	 * Starts as an empty string rather than null, so getDescription returns "" until set;
	 * setDescription(null) still stores null.
	 */
	private String description = "";
	private String attributeDataType;
	private boolean coreOrExtAttribute = false;
	// Core attribute variable
	private boolean intrinsic= false;
	private boolean multiValue = false;
	private String[] pickList;
	private String lastUpdatedBy = null;
	private Date lastUpdatedOn=  null;
	/**
	 * isHasPickList recomputes this from pickList on every call, so a value given to
	 * setHasPickList is replaced at the next read.
	 */
	private boolean hasPickList = false;
	/**
	 * Defaults to "0"; the setter stores any string unchanged, including null.
	 */
	private String includeShipping = "0";

	/**
	 * Field-type ids; NO_SELECTION is 0, which is also the default of the two int field-type
	 * fields until a setter runs.
	 */
	public static final int READONLY = 1;
	public static final int REQUIRED = 2;
	public static final int HIDDEN = 3;
	public static final int EDITABLE = 4;
	public static final int NO_SELECTION = 0;
	private String resultantAttribute;
	
	/**@return the {@link UCMAttributeDefinitionDTO#includeShipping}~.*/
    public String getIncludeShipping()
    {
        return includeShipping;
    }
	
	/**
	 * @param {@link UCMAttributeDefinitionDTO#includeShipping}.
	 */
    public void setIncludeShipping(String includeShipping)
    {
        this.includeShipping = includeShipping;
    }
    
	public String getAttributeDataType(){
		return attributeDataType;
	}
	
	public void setAttributeDataType(String attributeDataType){
		this.attributeDataType = attributeDataType;
	}
	
	public String getAttributeID() {
		return attributeID;
	}
	
	public void setAttributeID(String attributeId) {
		this.attributeID = attributeId;
	}
	
	public String getAttributeName() {
		return attributeName;
	}
	
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public boolean isCoreOrExtAttribute(){
		return coreOrExtAttribute;
	}
	
	public void setCoreOrExtAttribute(boolean coreOrExtAttribute){
		this.coreOrExtAttribute = coreOrExtAttribute;
	}

	public boolean isIntrinsic() {
		return this.intrinsic;
	}

	// Core attributes can be either Intrinsic or Non-intrinsic
	public void setIntrinsic(boolean pIntrinsic) {
		this.intrinsic = pIntrinsic;
	}

	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}

	public String getIdentitySourceID() {
		return identitySourceID;
	}

	public void setIdentitySourceID(String identitySourceID) {
		this.identitySourceID = identitySourceID;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastUpdatedOn() {
		return lastUpdatedOn;
	}

	public void setLastUpdatedOn(Date lastUpdatedOn) {
		this.lastUpdatedOn = lastUpdatedOn;
	}
	
	public boolean isMultiValue(){
		return multiValue;
	}
	
	public void setMultiValue(boolean multiValue){
		this.multiValue = multiValue;
	}
	
	public String[] getPickList() {
		return pickList;
	}

	/**
	 * Stores the caller's array reference, so later changes to that array show up here and in
	 * isHasPickList.
	 */
	public void setPickList(String[] pickList) {
		this.pickList = pickList;
	}

	public int getMakeFieldTypeID() {
		return makeFieldTypeID;
	}

	public void setMakeFieldTypeID(int makeFieldTypeId) {
		this.makeFieldTypeID = makeFieldTypeId;
	}

	public String getMakeFieldTypeValue() {
		return makeFieldTypeValue;
	}

	public void setMakeFieldTypeValue(String makeFieldTypeValue) {
		this.makeFieldTypeValue = makeFieldTypeValue;
	}

	/**
	 * True whenever pickList is non-null, even for an empty array; false only for null.
	 */
	public boolean isHasPickList() {
		hasPickList = (pickList != null);
		return hasPickList;
	}

	public void setHasPickList(boolean hasPickList) {
		this.hasPickList = hasPickList;
	}

	public String getResultantAttribute() {
		return resultantAttribute;
	}

	public void setResultantAttribute(String resultantAttribute) {
		this.resultantAttribute = resultantAttribute;
	}
	
	/**
	 * Orders by attributeID using String natural order, which compares UTF-16 code units and is
	 * case-sensitive, so "B" (66) sorts before "a" (97). A null attributeID on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(UCMAttributeDefinitionDTO obj) {
		return getAttributeID().compareTo(obj.getAttributeID());
	}
	
	public int getUpdateFieldTypeID() {
		return updateFieldTypeID;
	}

	public void setUpdateFieldTypeID(int updateFieldTypeId) {
		this.updateFieldTypeID = updateFieldTypeId;
	}

	public String getUpdateFieldTypeValue() {
		return updateFieldTypeValue;
	}

	public void setUpdateFieldTypeValue(String updateFieldTypeValue) {
		this.updateFieldTypeValue = updateFieldTypeValue;
	}

}
