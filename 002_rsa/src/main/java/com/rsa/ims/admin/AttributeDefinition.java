package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.ims.common.IdentifiableDomainObject;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.util.Arrays;
import java.util.Date;

/**
 * Object representation of an Attribute Definition that is stored in the data store.
 * Each Attribute Definition is uniquely identifiable using its GUID.<p/>
 *
 * Attributes are categorized into logical types:
 * <ul>
 * <li>System</li>
 * <li>Core</li>
 * <li>Extended</li>
 * <li>External</li>
 * </ul>
 *
 */
public final class AttributeDefinition implements Cloneable, IdentifiableDomainObject
{
    /**
     * Column names for the stored definition. The getters and fields use other names (for example
     * PUBLISH_FLAG is "EXPORTABLE" and LAST_MODIFIED_ON is "LAST_UPDATED_ON"), so match on these
     * values, not the Java names.
     */
    public static final String NAME_ATTRIBUTE             = "NAME";
    public static final String DATA_TYPE                  = "DATA_TYPE";
    public static final String PUBLISH_FLAG               = "EXPORTABLE";
    public static final String EXTERNAL_FLAG              = "EXT_ATTR";
    public static final String MULTI_VALUE_FLAG           = "MULTI_VALUE";
    public static final String LAST_MODIFIED_ON        = "LAST_UPDATED_ON";
    public static final String LAST_MODIFIED_BY        = "LAST_UPDATED_BY";
    public static final String CATEGORY_ID               = "CATEGORY";

    private String name;
    private char dataType;
    private GUID guid;
    private GUID securityDomain;
    private String lastUpdatedBy;
    private Date lastUpdatedOn;
    private String domainObjectType;
    /**
     * Any definition built without the full constructor starts as EXTENDED until setLogicalType is
     * called.
     */
    private byte logicalType = EXTENDED;
    private boolean delegatable;
    private boolean readOnly;
    private boolean multiValue;
    private boolean intrinsic;
    private boolean exportable;
    private String externalAttributeProvider;
    private String notes;
    private int rowVersion;
    private NameValuePair[] pickList;
    /**
     * Starts false. The no-argument constructor also leaves readOnly, multiValue, intrinsic,
     * exportable and delegatable false, and rowVersion 0.
     */
    private boolean required = false;
    private String category = null;
	private String toolTip = null;

    //System Attribute Types

    /**
     * Indicates that attribute is of unknown type.
     */
    public static final byte UNKNOWN = 0;

    /**
     * System attribute type.
     */
    public static final byte SYSTEM = 1;

    /**
     * Core attribute type.
     */
    public static final byte CORE = 2;

    /**
     * Extended attribute type; the default logical type.
     */
    public static final byte EXTENDED = 3;

    /**
     * External attribute type.
     */
    public static final byte EXTERNAL = 4;

    /**
     * Built on the first getDomainObjectDetails call and then reused for the life of this object.
     */
    private DomainObjectDetails logDetails;

    /**
     * Default empty constructor
     */
    public AttributeDefinition() {
    }

    /**
     * Constructor that sets the identifying values and marks the attribute read-only.
     *
     * @param guid the <code>GUID</code> for this attribute.
     * @param name the name of the attribute
     * @param type the attribute type (refer to constants)
     * @param dataType the data type of the attribute
     * @param securityDomain the domain object type of the attribute
     */
    public AttributeDefinition(GUID guid, String name, byte type, char dataType, String securityDomain)
    {
        // Unlike the no-argument constructor, this one also marks the definition read-only.
        // Callers that want an editable definition must call setReadOnly(false) afterwards.
        this.guid = guid;
        this.name = name;
        this.logicalType = type;
        this.dataType = dataType;
        this.domainObjectType = securityDomain;
        this.readOnly = true;
    }

    /**
     * Sets the <code>lastUpdatedBy</code> to the specified value.
     *
     * @param lastUpdatedBy the name of the administrator that last modified
     * the attribute.
     */
    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    /**
     * Sets <code>lastUpdatedOn</code> to the specified value.
     *
     * @param lastUpdatedOn the date that the attribute was last modified.
     */
    public void setLastUpdatedOn(Date lastUpdatedOn)
    {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * Sets <code>domainObjectType</code> to the specified value.
     *
     * @param securityDomain the domain object type of the attribute.
     */
    public void setDomainObjectType(String securityDomain)
    {
        this.domainObjectType = securityDomain;
    }

    /**
     * Sets the attribute's logical type.
     *
     * @param type the attribute type (refer to constants)
     */
    public void setLogicalType(byte type)
    {
        // The value is not checked against the constants. A value outside 0 to 4 makes every
        // isXxxAttribute method return false.
        this.logicalType = type;
    }

    /**
     * Sets <code>readOnly</code> to the specified value..
     *
     * @param readOnly indicates if attribute is read-only.
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Sets <code>multiValue</code> to the specified value.
     *
     * @param multiValue indicates if attribute is has multiple values.
     */
    public void setMultiValue(boolean multiValue)
    {
        this.multiValue = multiValue;
    }

    /**
     * Sets <code>intrinsic</code> to the specified value..
     *
     * @param intrinsic indicates if attribute is intrinsic.
     */
    public void setIntrinsic(boolean intrinsic)
    {
        this.intrinsic = intrinsic;
    }

    /**
     * Sets if the attribute is exportable.
     *
     * @param exportable indicates if attribute is exportable.
     */
    public void setExportable(boolean exportable)
    {
        this.exportable = exportable;
    }

    /**
     * Sets <code>externalAttributeProvider</code> to the specified value.
     *
     * @param externalAttributeProvider name of the external attribute provider.
     */
    public void setExternalAttributeProvider(String externalAttributeProvider)
    {
        this.externalAttributeProvider = externalAttributeProvider;
    }

    /**
     * Returns <code>lastUpdatedBy</code> value.
     *
     * @return  the name of the administrator that last modified
     *          the attribute.
     */
    public String getLastUpdatedBy()
    {
        return lastUpdatedBy;
    }

    /**
     * Returns <code>lastUpdatedOn</code> value.
     *
     * @return the date that the attribute was last modified.
     */
    public Date getLastUpdatedOn()
    {
        return lastUpdatedOn;
    }

    /**
     * Returns the domain object type of this attribute.
     *
     * @return the domain object type of the attribute.
     */
    public String getDomainObjectType()
    {
        return domainObjectType;
    }

    /**
     * Returns the attribute type.
     *
     * @return  attribute type
     */
    public byte getLogicalType()
    {
        return logicalType;
    }

    /**
     * Returns <code>true</code> if attribute is a system attribute,
     * <code>false</code> otherwise.
     *
     * @return boolean operator
     */
    public boolean isSystemAttribute()
    {
        // This and the three checks below compare only the logicalType byte, so at most one of
        // them can be true at a time.
        return logicalType == SYSTEM;
    }

    /**
     * Returns <code>true</code> if attribute is a core attribute,
     * <code>false</code> otherwise.
     *
     * @return boolean operator
     */
    public boolean isCoreAttribute()
    {
        return logicalType == CORE;
    }

    /**
     * Returns <code>true</code> if attribute is a extended attribute,
     * <code>false</code> otherwise.
     *
     * @return boolean operator
     */
    public boolean isExtendedAttribute()
    {
        return logicalType == EXTENDED;
    }

    /**
     * Returns <code>true</code> if attribute is a external attribute,
     * <code>false</code> otherwise.
     *
     * @return boolean operator
     */
    public boolean isExternalAttribute()
    {
        return logicalType == EXTERNAL;
    }

    /**
     * Returns <code>true</code> if attribute is read-only,
     * <code>false</code> otherwise.
     *
     * @return boolean operator
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * Returns <code>true</code> if attribute is multi-valued,
     * <code>false</code> otherwise.
     *
     * @return boolean operator
     */
    public boolean isMultiValue()
    {
        return multiValue;
    }

    /**
     * Returns <code>true</code> if attribute is intrinsic,
     * <code>false</code> otherwise.
     *
     * @return boolean operator
     */
    public boolean isIntrinsic()
    {
        return intrinsic;
    }

    /**
     * Returns <code>true</code> if attribute is exportable,
     * <code>false</code> otherwise.
     *
     * @return boolean operator
     */
    public boolean isExportable()
    {
        return exportable;
    }

    /**
     * Returns the external attribute provider name associated
     * with the attribute.
     *
     * @return external attribute provider name
     */
    public String getExternalAttributeProvider()
    {
        return externalAttributeProvider;
    }

    /**
     * Sets the attribute's <code>name</code>..
     * @param name the name of the attribute.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the attribute's name.
     * @return the name of the attribute.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the attribute's <code>dataType</code>..
     * @param dataType the data type of the attribute.
     */
    public void setDataType(char dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns the data type of the attribute.
     * @return the data type of the attribute.
     */
    public char getDataType() {
        return dataType;
    }

    /**
     * Sets the attribute's <code>delegatable</code>..
     * @param delegatable the delegate flag.
     */
    public void setDelegatable(boolean delegatable) {
        this.delegatable = delegatable;
    }

    /**
     * Returns the value of the delegatable flag
     * @return the delegatable flag.
     */
    public boolean isDelegatable() {
        return delegatable;
    }

    /**
     * Returns the GUID of the object.
     * @return the GUID of the object.
     */
    public GUID getGuid() {
        return guid;
    }

    /**
     * Sets the GUID of the object.
     * @param guid The GUID of the object.
     */
    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    /**
     * Returns the security domain of the object.
     * @return the security domain of the object.
     */
    public GUID getSecurityDomain() {
        return securityDomain;
    }

    /**
     * Sets the security domain of the object.
     * @param securityDomain The security domain of the object.
     */
    public void setSecurityDomain(GUID securityDomain) {
        this.securityDomain = securityDomain;
    }

    /**
     * Returns the notes of the object.
     * @return the notes of the object.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets the notes of the object.
     * @param notes The notes of the object.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Returns the row version associated with this object.
     * @return the row version associated with this object.
     */
    public int getRowVersion() {
        return rowVersion;
    }

    /**
     * Sets the row version associated with this object.
     * @param rowVersion The row version associated with this object.
     */
    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    /**
     * Gets the <code>pickList</code> associated with this attribute.
     *
     * @return an array of <code>name-value</code> pairs from which the contents
     * of the <code>pickList</code> is derived.
     */
    public NameValuePair[] getPickList()
    {
        // Returns the stored array itself, not a copy. Changing its elements changes this
        // definition.
        return pickList;
    }

    /**
     * Sets the <code>pickList</code> associated with this attribute.
     *
     * @param pickList an array of <code>name-value</code> pairs from which
     * the contents of the <code>pickList</code> is derived.
     */
    public void setPickList(NameValuePair[] pickList)
    {
        // Keeps the caller's array reference, and null is accepted. toString handles a null pick
        // list.
        this.pickList = pickList;
    }

    @Override
    public String toString() {
        return "AttributeDefinition{" +
                "name='" + name + '\'' +
                ", dataType=" + dataType +
                ", guid=" + guid +
                ", securityDomain=" + securityDomain +
                ", lastUpdatedBy='" + lastUpdatedBy + '\'' +
                ", lastUpdatedOn=" + lastUpdatedOn +
                ", domainObjectType='" + domainObjectType + '\'' +
                ", logicalType=" + logicalType +
                ", delegatable=" + delegatable +
                ", readOnly=" + readOnly +
                ", multiValue=" + multiValue +
                ", intrinsic=" + intrinsic +
                ", exportable=" + exportable +
                ", externalAttributeProvider='" + externalAttributeProvider + '\'' +
                ", notes='" + notes + '\'' +
                ", rowVersion=" + rowVersion +
                ", pickList=" + (pickList == null ? null : Arrays.asList(pickList)) +
                '}';
    }

    /**
     * Returns a dto object that holds on to target identifying details that are logged in AuditSystem.
     *
     * @see IdentifiableDomainObject#getDomainObjectDetails()
     */
    public DomainObjectDetails getDomainObjectDetails() {
        // The details object is created once, but each of its methods reads the current fields of
        // this definition. Later changes to name, guid or securityDomain therefore show up in
        // audit details already handed out.
        if (logDetails == null) {
            logDetails = new DomainObjectDetails() {
                public String getName() {
                    return AttributeDefinition.this.name;
                }

                public DomainObjectType getType() {
                    return DomainObjectType.ATTRIBUTE;
                }

                public String getId() {
                    // A definition without a GUID yet, such as one built before it is added,
                    // reports a null id instead of throwing.
                    return AttributeDefinition.this.guid == null
                            ? null
                            : AttributeDefinition.this.guid.getId();
                }

                public String getIdentitySourceId() {
                    // Attribute definitions report no identity source to the audit details.
                    return null;
                }

                public String getSecurityDomainId() {
                    return AttributeDefinition.this.securityDomain == null
                            ? null
                            : AttributeDefinition.this.securityDomain.getId();
                }
            };
        }
        return logDetails;
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}
}
