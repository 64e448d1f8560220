package com.rsa.admin.data;

import com.rsa.common.NameValuePair;
import com.rsa.common.dto.IdentifiableDTO;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Date;

/**
 * A DTO that represents a single attribute definition.
 * 
 * 
 */
public final class AttributeDefinitionDTO implements Serializable, IdentifiableDTO
{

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
	 * Logical type codes stored in logicalType; exactly one applies at a time, and a new
	 * definition starts as EXTENDED.
	 */
	public static final byte UNKNOWN = (byte) 0x00;
	public static final byte SYSTEM = (byte) 0x01;
	public static final byte CORE = (byte) 0x02;
	public static final byte EXTENDED = (byte) 0x03;
	public static final byte EXTERNAL = (byte) 0x04;

	/** The attribute's guid. */
	private String guid;

	/** The attribute's name. */
	private String name;

	/** This value's display text. */
	private String displayText;

	/** This value's domain object type. */
	private String domainObjectType;

	/** The attribute's data type. */
	private short dataType;

	/**
	 * Logical type of the attribute: system, core, extended or external.
	 */
	private byte logicalType = EXTENDED;

	/** Domain admins can change this attribute's values. */
	private boolean delegatable = true;

	/** Indicates whether this attribute can be exported. */
	private boolean exportable = false;

	/** Indicates that this attribute's value cannot be changed by a client. */
	private boolean readOnly = false;

	/** This attribute is multi-value. */
	private boolean multiValue = false;

	/** This attribute is intrinsic. */
	private boolean intrinsic = false;

	/** This attribute's pick list options. */
	private NameValuePair[] pickListOptions;

	/** The Identity Source GUID typically, but may be some other GUID */
	private String externalAttributeProvider = null;

	/** the security domain GUID. */
	private String securityDomainGuid = null;

	/** The administrator that last updated this record. */
	private String lastUpdatedBy = null;

	/** The time this record was last updated. */
	private Date lastUpdatedOn = null;

	/** This attributes version. */
	private int rowVersion = 0;

	/** Is this attribute required. */
	private boolean required = false;

	/** The attribute category. */
	private String category = null;

	/** The attribute's tool tip. */
	private String toolTip = null;

	/**
	 * Indicates if this attribute definition represents a system attribute.
	 */
	private transient boolean systemAttribute;

	/**
	 * Indicates whether this attribute represents a core attribute.
	 */
	private transient boolean coreAttribute;

	/**
	 * Indicates whether this attribute represents an extended attribute.
	 */
	private transient boolean extendedAttribute;

	/**
	 * Indicates that this attribute is external.
	 */
	private transient boolean externalAttribute;

	/**
	 * Indicates that this attribute's has pick list.
	 */
	private transient boolean hasPickList;

	/**
	 * Gets the attribute's data type.
	 * 
	 * @return the attribute's data type.
	 */
	@NumberRangeValidator(minimumValue = 500, maximumValue = 1003)
	public short getDataType()
	{
		return this.dataType;
	}

	/**
	 * Updates the attribute's data type.
	 * 
	 * @param type
	 *            - Indicates the new attribute data type.
	 */
	public void setDataType(short type)
	{
		this.dataType = type;
	}

	/**
	 * Gets the logical type.
	 * 
	 * @return the logical type.
	 */
	public byte getLogicalType()
	{
		return this.logicalType;
	}

	/**
	 * Updates the logical type.
	 * 
	 * @param type
	 *            - Indicates the new logical type.
	 */
	public void setLogicalType(byte type)
	{
		this.logicalType = type;
	}

	/**
	 * Updates the logical type if the flag is set; otherwise leaves it unchanged.
	 * 
	 * @param type
	 *            - Indicates the new logical type.
	 * @param b
	 *            - Indicates if the logical type should be set.
	 */
	private void setLogicalType(byte type, boolean b)
	{
		// Passing false leaves the current type in place, so setSystemAttribute(false) on a system
		// attribute keeps it a system attribute rather than clearing it.
		if (b)
		{
			this.logicalType = type;
		}
	}

	/**
	 * Gets whether the attribute values can be changed by domain admins.
	 * 
	 * @return true if the attribute's values can be changed by domain admins.
	 */
	public boolean isDelegatable()
	{
		return this.delegatable;
	}

	/**
	 * Updates whether domain administrators can delegate with this attribute as
	 * a criterion.
	 * 
	 * @param bDelegatable
	 *            - Indicates whether domain administrators can delegate with
	 *            this attribute as a criterion.
	 */
	public void setDelegatable(boolean bDelegatable)
	{
		this.delegatable = bDelegatable;
	}

	/**
	 * Gets the attribute's domain object type.
	 * 
	 * @return the attribute's domain object type.
	 */
	@NullValidator()
	public String getDomainObjectType()
	{
		return this.domainObjectType;
	}

	/**
	 * Updates the attribute's domain object type.
	 * 
	 * @param type
	 *            - Indicates the attribute's new domain object type.
	 */
	public void setDomainObjectType(String type)
	{
		this.domainObjectType = type;
	}

	/**
	 * Gets whether this attribute is a system attribute.
	 * 
	 * @return true if this attribute is a system attribute.
	 */
	public boolean isSystemAttribute()
	{
		// These booleans are computed from logicalType; the transient fields with the same names
		// are never read, so only logicalType is serialized as the source of truth.
		if (this.logicalType == SYSTEM)
		{
			return true;
		}

		return false;
	}

	/**
	 * Updates whether this attribute is a system attribute.
	 * 
	 * @param system
	 *            - Indicates whether this attribute is a system attribute.
	 */
	public void setSystemAttribute(boolean system)
	{
		// Setting several of these flags to true leaves the type of the last call, since they all
		// write the single logicalType field.
		this.setLogicalType(SYSTEM, system);
	}

	/**
	 * Gets whether this attribute is a core attribute.
	 * 
	 * @return true if this attribute is a core attribute.
	 */
	public boolean isCoreAttribute()
	{
		if (this.logicalType == CORE)
		{
			return true;
		}

		return false;
	}

	/**
	 * Updates whether this attribute is a core attribute.
	 * 
	 * @param aCore
	 *            - Indicates whether this attribute is a core attribute.
	 */
	public void setCoreAttribute(boolean aCore)
	{
		this.setLogicalType(CORE, aCore);
	}

	/**
	 * Gets whether this attribute is an extended attribute.
	 * 
	 * @return true if this attribute is an extended attribute.
	 */
	public boolean isExtendedAttribute()
	{
		if (this.logicalType == EXTENDED)
		{
			return true;
		}

		return false;
	}

	/**
	 * Updates whether this attribute is an extended attribute.
	 * 
	 * @param extended
	 *            - Indicates whether this attribute is a extended attribute.
	 */
	public void setExtendedAttribute(boolean extended)
	{
		this.setLogicalType(EXTENDED, extended);
	}

	/**
	 * Gets whether this attribute is an external attribute.
	 * 
	 * @return true if this attribute is a external attribute.
	 */
	public boolean isExternalAttribute()
	{
		if (this.logicalType == EXTERNAL)
		{
			return true;
		}

		return false;
	}

	/**
	 * Updates whether this attribute is a External attribute.
	 * 
	 * @param external
	 *            - Indicates whether this attribute is a external attribute.
	 */
	public void setExternalAttribute(boolean external)
	{
		this.setLogicalType(EXTERNAL, external);
	}

	/**
	 * Gets the external attribute provider's guid.
	 * 
	 * @return the external attribute provider's guid
	 */
	public String getExternalAttributeProvider()
	{
		return externalAttributeProvider;
	}

	/**
	 * Updates the external attribute provider's guid.
	 * 
	 * @param pExternalAttributeProvider
	 *            - Indicates the new external atribute provider's guid
	 */
	public void setExternalAttributeProvider(String pExternalAttributeProvider)
	{
		this.externalAttributeProvider = pExternalAttributeProvider;
	}

	/**
	 * Gets whether this attributes can be exported.
	 * 
	 * @return true if this attribute can be should be exported.
	 */
	public boolean isExportable()
	{
		return this.exportable;
	}

	/**
	 * Updates whether this attributes can be exported.
	 * 
	 * @param bExportable
	 *            - Indicates whether this attributes can be exported.
	 */
	public void setExportable(boolean bExportable)
	{
		this.exportable = bExportable;
	}

	/**
	 * Returns whether this attribute can have multiple values.
	 * 
	 * @return true if this attribute can have multiple values.
	 */
	public boolean isMultiValue()
	{
		return this.multiValue;
	}

	/**
	 * Updates whether this attribute can have multiple values.
	 * 
	 * @param bMultiValue
	 *            - Indicates whether this attribute can have multiple values.
	 */
	public void setMultiValue(boolean bMultiValue)
	{
		this.multiValue = bMultiValue;
	}

	/**
	 * Returns whether this attribute is intrinsic.
	 * 
	 * @return true if this attribute is flagged as intrinsic.
	 */
	public boolean isIntrinsic()
	{
		return this.intrinsic;
	}

	/**
	 * Sets whether this attribute is intrinsic.
	 * 
	 * @param bIntrinsic
	 *            - Indicates whether this attribute is intrinsic.
	 */
	public void setIntrinsic(boolean bIntrinsic)
	{
		this.intrinsic = bIntrinsic;
	}

	/**
	 * Gets the attribute's name.
	 * 
	 * @return the attribute name.
	 */
	@NullValidator()
	@StringValidator(maximumLength = 255)
	public String getName()
	{
		return this.name;
	}

	/**
	 * Updates the attribute's name.
	 * 
	 * @param pName
	 *            - Indicates the attribute's new name.
	 */
	public void setName(String pName)
	{
		this.name = pName;
	}

	/**
	 * Gets the collection of pick list options for this value.
	 * 
	 * @return this value's pick list options
	 */
	public NameValuePair[] getPickListOptions()
	{
		return this.pickListOptions;
	}

	/**
	 * Set this attribute's collection of pick list options.
	 * 
	 * @param options
	 *            - Indicates this value's collection of pick list options.
	 */
	public void setPickListOptions(NameValuePair[] options)
	{
		this.pickListOptions = options;
	}

	/**
	 * Gets this attribute's guid.
	 * 
	 * @return the attribute's guid.
	 */
	@Override
	@GUIDValidator()
	public String getGuid()
	{
		return this.guid;
	}

	/**
	 * Updates the attribute's guid.
	 * 
	 * @param pGuid
	 *            - Indicates the new guid.
	 */
	@Override
	public void setGuid(String pGuid)
	{
		this.guid = pGuid;
	}

	/**
	 * Gets the display text of the attribute.
	 * 
	 * @return a String representing a display text of the attribute.
	 */
	@StringValidator(maximumLength = 255)
	public String getDisplayText()
	{
		return this.displayText;
	}

	/**
	 * Updates the attribute's display text.
	 * 
	 * @param pDisplayText
	 *            - Indicates the attribute's new display text.
	 */
	public void setDisplayText(String pDisplayText)
	{
		this.displayText = pDisplayText;
	}

	/**
	 * Get the security domain guid
	 * 
	 * @return the security domain guid
	 * 
	 * 
	 */
	@GUIDValidator
	public String getSecurityDomainGuid()
	{
		return securityDomainGuid;
	}

	/**
	 * Set the security domain guid
	 * 
	 * @param secDom
	 *            - the security domain guid
	 * 
	 * 
	 */
	public void setSecurityDomainGuid(String secDom)
	{
		this.securityDomainGuid = secDom;
	}

	/**
	 * Get the user id of the last user to update this attribute
	 * 
	 * @return the user id of the last user to update this attribute
	 * 
	 * 
	 */
	@StringValidator(maximumLength = 255)
	public String getLastUpdatedBy()
	{
		return lastUpdatedBy;
	}

	/**
	 * Set the user id of the last user to update this attribute
	 * 
	 * @param loginUID
	 *            the user id of the last user to update this attribute
	 * 
	 * 
	 */
	public void setLastUpdatedBy(String loginUID)
	{
		this.lastUpdatedBy = loginUID;
	}

	/**
	 * Get the time this attribute was last updated
	 * 
	 * @return the time this attribute was last updated
	 * 
	 * 
	 */
	public Date getLastUpdatedOn()
	{
		return lastUpdatedOn;
	}

	/**
	 * Set the time this attribute was last updated
	 * 
	 * @param date
	 *            the time this attribute was last updated
	 * 
	 * 
	 */
	public void setLastUpdatedOn(Date date)
	{
		this.lastUpdatedOn = date;
	}

	/**
	 * Get attribute's row version
	 * 
	 * @return the row version
	 */
	public int getRowVersion()
	{
		return rowVersion;
	}

	/**
	 * Set attribute's row version
	 * 
	 * @param version
	 *            - latest row version of the attribute
	 */
	public void setRowVersion(int version)
	{
		this.rowVersion = version;
	}

	/**
	 * Is this attribute read only
	 * 
	 * @return true if this attribute is read only
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Allows this attribute to be (made) read only.
	 * 
	 * @param isReadOnly
	 */
	public void setReadOnly(boolean isReadOnly)
	{
		this.readOnly = isReadOnly;
	}

	/**
	 * Does this attribute have a pick list
	 * 
	 * @return true if this attribute has pick list
	 */
	public boolean isHasPickList()
	{
		// A non-null array counts as a pick list even when it is empty.
		if (this.pickListOptions != null)
			return true;

		return false;
	}

	/**
	 * Clears the pick list options when set to false; true has no effect.
	 * 
	 * @param pHasPickList
	 */
	public void setHasPickList(boolean pHasPickList)
	{
		// Passing true cannot create options; setPickListOptions must be used for that.
		if (!pHasPickList)
		{
			this.pickListOptions = null;
		}
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * Categories longer than 32 characters fail validation.
	 */
	@StringValidator(maximumLength = 32)
	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	/**
	 * Tool tips longer than 75 characters fail validation.
	 */
	@StringValidator(maximumLength = 75)
	public String getToolTip()
	{
		return toolTip;
	}

	public void setToolTip(String toolTip)
	{
		this.toolTip = toolTip;
	}
}
