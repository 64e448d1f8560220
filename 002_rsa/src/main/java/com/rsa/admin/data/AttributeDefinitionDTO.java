package com.rsa.admin.data;

import com.rsa.common.NameValuePair;
import com.rsa.common.dto.IdentifiableDTO;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Date;

public final class AttributeDefinitionDTO implements Serializable, IdentifiableDTO
{
    /**
     * Serialized form depends on this value; changing it breaks reading previously serialized
     * definitions.
     */
    private static final long serialVersionUID = -3059031726526984393L;

    public static final String NAME_ATTRIBUTE = "NAME";

    public static final String DATA_TYPE = "DATA_TYPE";

    public static final String PUBLISH_FLAG = "EXPORTABLE";

    public static final String CATEGORY_ID = "CATEGORY";

    public static final String EXTERNAL_FLAG = "EXT_ATTR";

    public static final String MULTI_VALUE_FLAG = "MULTI_VALUE";

    public static final String INTRINSIC_FLAG = "INTRINSIC";

    public static final String LAST_MODIFIED_ON = "LAST_UPDATED_ON";

    public static final String LAST_MODIFIED_BY = "LAST_UPDATED_BY";

    /**
     * The guid on the attribute definition.
     */
    private String guid;

    /**
     * The name of the attribute definition.
     */
    private String name;

    /**
     * The name of the attribute definition that should be displayed to end
     * users.
     */
    private String displayText;

    /**
     * The guid of the domain object definition this attribute definition
     * belongs to.
     */
    private String domainObjectType;

    /**
     * The data type of the attribute definition.
     */
    private short dataType;

    /**
     * New definitions default to EXTENDED; the four is/set attribute helpers below all read and
     * write this single byte.
     */
    private byte logicalType = EXTENDED;

    /**
     * UNKNOWN is never assigned by this class; it appears only if set through
     * setLogicalType(byte).
     */
    public static final byte UNKNOWN = 0;

    public static final byte SYSTEM = 1;

    public static final byte CORE = 2;

    public static final byte EXTENDED = 3;

    public static final byte EXTERNAL = 4;

    /**
     * Is this attribute definition delegatable.
     */
    private boolean delegatable = true;

    /**
     * Is this attribute definition exportable.
     */
    private boolean exportable = false;

    /**
     * Is this attribute definition read only.
     */
    private boolean readOnly = false;

    /**
     * Is this attribute definition multivalue.
     */
    private boolean multiValue = false;

    /**
     * Is this attribute definition intrinsic.
     */
    private boolean intrinsic = false;

    /**
     * List of all pick list options for this attribute definition.
     */
    private NameValuePair[] pickListOptions;

    /**
     * The external attribute provider of this attribute definition.
     */
    private String externalAttributeProvider = null;

    /**
     * The guid of the security domain the attribute definition belongs to.
     */
    private String securityDomainGuid = null;

    /**
     * The user that last updated this attribute definition.
     */
    private String lastUpdatedBy = null;

    /**
     * The date that this attribute definition was last updated.
     */
    private Date lastUpdatedOn = null;

    /**
     * The rowversion of the attribute definition as stored in ADS.
     */
    private int rowVersion = 0;

    /**
     * Is this attribute definition required.
     */
    private boolean required = false;

    /**
     * The category of the attribute definition.
     */
    private String category = null;

    /**
     * The tooltip for the attribute definition.
     */
    private String toolTip;

    /**
     * These transient flags are never read or written; the matching is/set methods use logicalType
     * and pickListOptions instead, and the flags are dropped on serialization.
     */
    private transient boolean systemAttribute;
    private transient boolean coreAttribute;
    private transient boolean extendedAttribute;
    private transient boolean externalAttribute;
    private transient boolean hasPickList;

    /**
     * Method to get the attribute definition's data type.
     * 
     * @return The attribute definition's data type.
     */
    @NumberRangeValidator(minimumValue = 500, maximumValue = 1003)
    public short getDataType()
    {
        // The annotation accepts values from 500 to 1003 when validated; the field itself defaults
        // to 0, which falls outside that range.
        return this.dataType;
    }

    /**
     * Method to set the attribute definition's data type.
     * 
     * @param dataType
     *            The attribute definition's data type.
     */
    public void setDataType(short dataType)
    {
        this.dataType = dataType;
    }

    /**
     * Method to return the logical type of this attribute definition.
     * 
     * @return The logical type of the attribute definition.
     */
    public byte getLogicalType()
    {
        return this.logicalType;
    }

    /**
     * Method to set the logical type of the attribute definition.
     * 
     * @param logicalType
     *            The logical type of the attribute definition.
     */
    public void setLogicalType(byte logicalType)
    {
        // Accepts any byte, including values outside the UNKNOWN to EXTERNAL constants.
        this.logicalType = logicalType;
    }

    /**
     * Method to set the logical type of the attribute definition.
     * 
     * @param logicalType
     *            The logical type of the attribute definition.
     * @param enabled
     *            If the logical type should be set.
     */
    private void setLogicalType(byte logicalType, boolean enabled)
    {
        // Passing false leaves the current type unchanged rather than clearing it, so
        // setSystemAttribute(false) on a SYSTEM definition still reports SYSTEM.
        if (enabled)
        {
            this.logicalType = logicalType;
        }
    }

    /**
     * Method to get the whether this attribute definition is delegatable.
     * 
     * @return <code>true</code> to if the attribute definition is delegatable,
     *         <code>false</code> if it is not.
     */
    public boolean isDelegatable()
    {
        return this.delegatable;
    }

    /**
     * Method to set whether this attribute definition is delegatable.
     * 
     * @param delegatable
     *            <code>true</code> to if the attribute definition is
     *            delegatable, <code>false</code> if it is not.
     */
    public void setDelegatable(boolean delegatable)
    {
        this.delegatable = delegatable;
    }

    /**
     * Method to get the guid of the domain object this attribute definition
     * belongs to.
     * 
     * @return The guid of the domain object this attribute definition belongs
     *         to.
     */
    public String getDomainObjectType()
    {
        return this.domainObjectType;
    }

    /**
     * Method to set the guid of the domain object this attribute definition
     * belongs to.
     * 
     * @param domainObjectType
     *            The guid of the domain object this attribute definition
     *            belongs to.
     */
    public void setDomainObjectType(String domainObjectType)
    {
        this.domainObjectType = domainObjectType;
    }

    public boolean isSystemAttribute()
    {
        // Exactly one of the four logical type checks can be true at a time, since all compare
        // against the one logicalType field.
        return (this.logicalType == SYSTEM);
    }

    public void setSystemAttribute(boolean enabled)
    {
        // Turning one type on replaces any other; for example setCoreAttribute(true) after
        // setSystemAttribute(true) leaves isSystemAttribute() false.
        this.setLogicalType(SYSTEM, enabled);
    }

    public boolean isCoreAttribute()
    {
        return (this.logicalType == CORE);
    }

    public void setCoreAttribute(boolean enabled)
    {
        this.setLogicalType(CORE, enabled);
    }

    public boolean isExtendedAttribute()
    {
        return (this.logicalType == EXTENDED);
    }

    public void setExtendedAttribute(boolean enabled)
    {
        this.setLogicalType(EXTENDED, enabled);
    }

    public boolean isExternalAttribute()
    {
        return (this.logicalType == EXTERNAL);
    }

    public void setExternalAttribute(boolean enabled)
    {
        this.setLogicalType(EXTERNAL, enabled);
    }

    /**
     * Method to get the name of the external attribute provider this external
     * attribute should be attached to.
     * 
     * @return The guid of the external attribute provider.
     */
    public String getExternalAttributeProvider()
    {
        return this.externalAttributeProvider;
    }

    /**
     * Method to set the name of the external attribute provider this external
     * attribute should be attached to.
     * 
     * @param externalAttributeProvider
     *            The guid of the external attribute provider.
     */
    public void setExternalAttributeProvider(String externalAttributeProvider)
    {
        this.externalAttributeProvider = externalAttributeProvider;
    }

    /**
     * Method to get the whether this attribute definition should be exported.
     * 
     * @return <code>true</code> if the attribute definition is exported,
     *         <code>false</code> if it is not.
     */
    public boolean isExportable()
    {
        return this.exportable;
    }

    /**
     * Method to set the whether this attribute definition should be exported.
     * 
     * @param isExportable
     *            <code>true</code> if the attribute definition is exported,
     *            <code>false</code> if it is not.
     */
    public void setExportable(boolean isExportable)
    {
        this.exportable = isExportable;
    }

    /**
     * Method to get the whether this attribute definition is multivalue.
     * 
     * @return <code>true</code> if the attribute definition is multivalue, has
     *         multiple values, <code>false</code> if it is not.
     */
    public boolean isMultiValue()
    {
        return this.multiValue;
    }

    /**
     * Method to set whether this attribute definition is multivalue.
     * 
     * @param isMultiValue
     *            <code>true</code> if the attribute definition is multivalue,
     *            <code>false</code> if it is not.
     */
    public void setMultiValue(boolean isMultiValue)
    {
        this.multiValue = isMultiValue;
    }

    /**
     * Method to get whether this attribute definition is intrinsic.
     * 
     * @return <code>true</code> if the attribute definition is intrinsic,
     *         <code>false</code> if it is not.
     */
    public boolean isIntrinsic()
    {
        return this.intrinsic;
    }

    /**
     * Method to set whether this attribute definition is intrinsic.
     * 
     * @param intrinsic
     *            <code>true</code> if the attribute definition is intrinsic,
     *            <code>false</code> if it is not.
     */
    public void setIntrinsic(boolean intrinsic)
    {
        this.intrinsic = intrinsic;
    }

    /**
     * Method to get the name of the attribute definition.
     * 
     * @return The name of the attribute definition.
     */
    @NullValidator
    @StringValidator(maximumLength = 255)
    public String getName()
    {
        return this.name;
    }

    /**
     * Method to set the name of the attribute definition.
     * 
     * @param name
     *            The name of the attribute definition.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Method to get all the pick list options for the attribute definition.
     * 
     * @return All the pick list options for the attribute definition.
     */
    public NameValuePair[] getPickListOptions()
    {
        return this.pickListOptions;
    }

    /**
     * Method to set all the pick list options for the attribute definition.
     * 
     * @param pickListOptions
     *            All the pick list options for the attribute definition.
     */
    public void setPickListOptions(NameValuePair[] pickListOptions)
    {
        this.pickListOptions = pickListOptions;
    }

    /**
     * Method to get the guid of the attribute definition.
     * 
     * @return The guid of the attribute definition.
     */
    @GUIDValidator
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * Method to set the guid of the attribute definition.
     * 
     * @param guid
     *            The guid of the attribute definition.
     */
    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    /**
     * Method to get the name of the attribute definition displayed to end
     * users.
     * 
     * @return The name of the attribute definition displayed to end users.
     */
    @StringValidator(maximumLength = 255)
    public String getDisplayText()
    {
        return this.displayText;
    }

    /**
     * Method to set the name of the attribute definition displayed to end
     * users.
     * 
     * @param displayText
     *            The name of the attribute definition displayed to end users.
     */
    public void setDisplayText(String displayText)
    {
        this.displayText = displayText;
    }

    /**
     * Method to get the guid of the security domain the attribute definition
     * belongs to.
     * 
     * @return The security domain of the attribute definition.
     */
    @GUIDValidator
    public String getSecurityDomainGuid()
    {
        return this.securityDomainGuid;
    }

    /**
     * Method to set the guid of the security domain the attribute definition
     * belongs to.
     * 
     * @param securityDomainGuid
     *            The security domain of the attribute definition.
     */
    public void setSecurityDomainGuid(String securityDomainGuid)
    {
        this.securityDomainGuid = securityDomainGuid;
    }

    /**
     * Method to get the last user to update this attribute definition.
     * 
     * @return The last user to update this attribute definition.
     */
    @StringValidator(maximumLength = 255)
    public String getLastUpdatedBy()
    {
        return this.lastUpdatedBy;
    }

    /**
     * Method to set the last user to update this attribute definition.
     * 
     * @param lastUpdatedBy
     *            The last user to update this attribute definition.
     */
    public void setLastUpdatedBy(String lastUpdatedBy)
    {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    /**
     * Method to get the last time this attribute definition was updated.
     * 
     * @return The last time this attribute definition was updated.
     */
    public Date getLastUpdatedOn()
    {
        return this.lastUpdatedOn;
    }

    /**
     * Method to set the last time this attribute definition was updated.
     * 
     * @param lastUpdatedOn
     *            The last time this attribute definition was updated.
     */
    public void setLastUpdatedOn(Date lastUpdatedOn)
    {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    /**
     * Method to get the row version of the attribute definition.
     * 
     * @return The row version of the attribute definition.
     */
    public int getRowVersion()
    {
        return this.rowVersion;
    }

    /**
     * Method to set the row version of the attribute definition.
     * 
     * @param rowVersion
     *            The row version of the attribute definition.
     */
    public void setRowVersion(int rowVersion)
    {
        this.rowVersion = rowVersion;
    }

    /**
     * Method to get if this attribuite definition is read only.
     * 
     * @return <code>true</code> to if the attribute definition is read only,
     *         <code>false</code> if it is not.
     */
    public boolean isReadOnly()
    {
        return this.readOnly;
    }

    /**
     * Method to set if this attribuite definition is read only.
     * 
     * @param readOnly
     *            <code>true</code> to if the attribute definition is read only,
     *            <code>false</code> if it is not.
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Method to get if this attribuite definition has a pick list.
     * 
     * @return <code>true</code> to if the attribute definition has a pick list,
     *         <code>false</code> if it is not.
     */
    public boolean isHasPickList()
    {
        // Derived from the options array rather than stored: an empty but non-null array still
        // counts as having a pick list.
        return (this.pickListOptions != null);
    }

    /**
     * Method to set if this attribuite definition has a pick list. Passing
     * <code>false</code> clears the pick list options.
     * 
     * @param hasPickList
     *            <code>true</code> to if the attribute definition has a pick
     *            list, <code>false</code> if it is not. <br>
     */
    public void setHasPickList(boolean hasPickList)
    {
        // Passing true does nothing; a pick list exists only once setPickListOptions supplies a
        // non-null array.
        if (!hasPickList)
        {
            this.pickListOptions = null;
        }
    }

    /**
     * Method to return whether or not a user must provide a value for this
     * attribute when this attribute definition is used in any action that calls
     * for the provision of attribute values. For example, when a user is being
     * created a value for a a required attribute must be provided.
     * 
     * @return <code>true</code> if the attribute definition is required,
     *         <code>false</code> if it is not.
     */
    public boolean isRequired()
    {
        return this.required;
    }

    /**
     * Method to set whether or not a user must provide a value for this
     * attribute when this attribute definition is used in any action that calls
     * for the provision of attribute values. For example, when a user is being
     * created a value for a a required attribute must be provided.
     * 
     * @param required
     *            <code>true</code> if the attribute definition is required,
     *            <code>false</code> if it is not.
     */
    public void setRequired(boolean required)
    {
        this.required = required;
    }

    /**
     * The category of the attribute definition.
     * 
     * @return The category of the attribute definition.
     */
    @StringValidator(maximumLength = 32)
    public String getCategory()
    {
        // The annotation caps a category at 32 characters when validated.
        return this.category;
    }

    /**
     * Method to set the the category of the attribute definition.
     * 
     * @param category
     *            The category of the attribute definition.
     */
    public void setCategory(String category)
    {
        this.category = category;
    }

    /**
     * The tooltip of the attribute definition.
     * 
     * @return The tooltip of the attribute definition.
     */
    @StringValidator(maximumLength = 75)
    public String getToolTip()
    {
        // The annotation caps a tooltip at 75 characters when validated.
        return this.toolTip;
    }

    /**
     * Method to set the the tooltip of the attribute definition.
     * 
     * @param toolTip
     *            The tooltip of the attribute definition.
     */
    public void setToolTip(String toolTip)
    {
        this.toolTip = toolTip;
    }
}
