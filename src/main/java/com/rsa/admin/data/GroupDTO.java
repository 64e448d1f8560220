package com.rsa.admin.data;

import com.rsa.common.dto.CommonDTO;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Date;

/**
 * Data Transfer Object class for group.
 * 
 * 
 * 
 */
public class GroupDTO implements Serializable, CommonDTO
{

	public static final String NAME = "NAME";
	public static final String AD_GROUP_TYPE = "AD_GROUP_TYPE";
	/**
	 * Core attribute names for a group; SYSTEM_ATTRS lists the system ones, and ROW_VERSION is in
	 * neither.
	 */
	public static final String[] CORE_ATTRS =
	{NAME, AD_GROUP_TYPE};

	/**
	 * Not part of CORE_ATTRS or SYSTEM_ATTRS, so code iterating those lists never sees it.
	 */
	public static final String ROW_VERSION = "ROW_VERSION";
	public static final String DESCRIPTION = "DESCRIPTION";
	/**
	 * Several constant names differ from their stored keys, such as OWNER = "OWNER_ID" and
	 * MODIFIED_BY = "LAST_UPDATED_BY"; compare against the value, not the name.
	 */
	public static final String OWNER = "OWNER_ID";
	public static final String IDENTITY_SOURCE = "IDENTITY_SRC_ID";
	public static final String IDENTITY_KEY = "IDENTITY_SRC_KEY";
	public static final String MODIFIED_BY = "LAST_UPDATED_BY";
	public static final String MODIFIED_ON = "LAST_UPDATED_ON";
	/**
	 * DESCRIPTION is counted as a system attribute here, not a core one.
	 */
	public static final String[] SYSTEM_ATTRS =
	{OWNER, IDENTITY_SOURCE, IDENTITY_KEY, DESCRIPTION, MODIFIED_BY, MODIFIED_ON};

	// based on AD type flags
	public static final String ADS_GROUP_TYPE_GLOBAL_GROUP = Integer.toString(0x80000002);
	/**
	 * As in the line above, the hex literal has its top bit set, so the int is negative and
	 * Integer.toString yields the signed form: 0x80000004 is -2147483648 + 4 = -2147483644, and
	 * 0x80000002 gave -2147483646.
	 */
	public static final String ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP = Integer.toString(0x80000004);
	/**
	 * Likewise 0x80000008 gives -2147483648 + 8 = -2147483640.
	 */
	public static final String ADS_GROUP_TYPE_UNIVERSAL_GROUP = Integer.toString(0x80000008);

	/**
	 * Sender and receiver must share this value, or deserialization fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 8093866045158112311L;

	/** The GUID of this group. This works as the identifier for the object. */
	private String guid;

	/** The display name of the group, i.e., the common name. */
	private String name;

	/** The AD Group type */
	private String adGroupType;

	/**
	 * Is a text description of the group that can be used to differential
	 * groups with similar names.
	 */
	private String description;

	/** String used to identify users who are members of this group. */
	private String memberUserFilter;

	/** GUID of security domain in which this group is valid. */
	private String securityDomainGuid;

	/** GUID of ID source from which this group originated. */
	private String identitySourceGuid;

	/** The time this group was last modified. */
	private Date lastModifiedOn;

	/** The user id of last user who modified this group. */
	private String lastModifiedBy;

	/** The version of the data */
	private long rowVersion;

	/** The description that the identity source holds for the group. */
	private String idSourceDescription;

	/** Attributes of the group */
	private AttributeDTO[] attributes;

	/**
	 * Retrieves groups's description.
	 * 
	 * @return A text description of the group.
	 */
	@StringValidator(maximumLength = 255)
	public String getDescription()
	{
		// Limited to 255 characters by the validator; the setter itself accepts any length.
		return this.description;
	}

	/**
	 * Updates group's description.
	 * 
	 * @param aDescription
	 *            - Description of the group.
	 */
	public void setDescription(String aDescription)
	{
		this.description = aDescription;
	}

	/**
	 * Retrieves the user id of the last user who modified this record (an
	 * auditable attribute of CommonDTO).
	 * 
	 * @return The user id of the last user who modified this record.
	 */
	@Override
	public String getLastModifiedBy()
	{
		return this.lastModifiedBy;
	}

	/**
	 * Updates the user id of the last user who modified this record (an
	 * auditable attribute of CommonDTO).
	 * 
	 * @param aLastModifiedBy
	 *            - Indicates the user id of the last user who modified this
	 *            record.
	 */
	@Override
	public void setLastModifiedBy(String aLastModifiedBy)
	{
		this.lastModifiedBy = aLastModifiedBy;
	}

	/**
	 * Gets the last modified date (an auditable attribute of CommonDTO).
	 * 
	 * @return the value of the last modified date
	 */
	@Override
	public Date getLastModifiedOn()
	{
		return this.lastModifiedOn;
	}

	/**
	 * Sets the last modified date (an auditable attribute of CommonDTO).
	 * 
	 * @param aLastModifiedOn
	 *            - the value of the last modified date
	 */
	@Override
	public void setLastModifiedOn(Date aLastModifiedOn)
	{
		this.lastModifiedOn = aLastModifiedOn;
	}

	/**
	 * Gets the string used to identify users who are members of this group.
	 * 
	 * @return A string used to identify users who are members of this group.
	 */
	public String getMemberUserFilter()
	{
		// Carries no validator, unlike name and description.
		return memberUserFilter;
	}

	/**
	 * Updates the filter string used to resolve membership of this group.
	 * 
	 * @param aMemberUserFilter
	 *            - filter string used to resolve membership of this group.
	 */
	public void setMemberUserFilter(String aMemberUserFilter)
	{
		this.memberUserFilter = aMemberUserFilter;
	}

	/**
	 * Gets the common name of the group.
	 * 
	 * @return Common name of the group
	 */
	@NullValidator()
	@StringValidator(maximumLength = 64)
	public String getName()
	{
		// Required and at most 64 characters when validated; the setter accepts anything.
		return this.name;
	}

	/**
	 * Updates the common name of the group.
	 * 
	 * @param aName
	 *            - Common name of the group.
	 */
	public void setName(String aName)
	{
		this.name = aName;
	}

	/**
	 * Gets the group type. i.e. "-2147483646" for ADSI Global group
	 * (GROUP_TYPE_GLOBAL_GROUP), "-2147483644" for ADSI Domain Local group
	 * (GROUP_TYPE_DOMAIN_LOCAL_GROUP), "-2147483640" for ADSI Universal group
	 * (GROUP_TYPE_UNIVERSAL_GROUP).
	 * 
	 * @return the group type
	 */
	public String getADGroupType()
	{
		// The type is a decimal string matching one of the ADS_GROUP_TYPE constants, not a parsed
		// integer.
		return this.adGroupType;
	}

	/**
	 * Sets the group type i.e. "-2147483646" for ADSI Global group
	 * (GROUP_TYPE_GLOBAL_GROUP), "-2147483644" for ADSI Domain Local group
	 * (GROUP_TYPE_DOMAIN_LOCAL_GROUP), "-2147483640" for ADSI Universal group
	 * (GROUP_TYPE_UNIVERSAL_GROUP).
	 * 
	 * @param adGroupType
	 *            - group type
	 */
	public void setADGroupType(String adGroupType)
	{
		// Not checked against the ADS_GROUP_TYPE constants; any string is stored.
		this.adGroupType = adGroupType;
	}

	/**
	 * Gets the attributes of the group
	 * 
	 * @return the attributes of the group.
	 */
	public AttributeDTO[] getAttributes()
	{
		// Returned by reference; null means no attributes were loaded.
		return this.attributes;
	}

	/**
	 * Sets the attributes of the group
	 * 
	 * @param aAttributes
	 *            - the attributes of the group
	 */
	public void setAttributes(AttributeDTO[] aAttributes)
	{
		// Kept by reference; changes to the caller's array show through this DTO.
		this.attributes = aAttributes;
	}

	/**
	 * Gets the GUID of the group.
	 * 
	 * @return the GUID of the group.
	 */
	@Override
	public String getGuid()
	{
		return this.guid;
	}

	/**
	 * Sets the guid of the group.
	 * 
	 * @param aGuid
	 *            - the GUID of the group.
	 */
	@Override
	public void setGuid(String aGuid)
	{
		this.guid = aGuid;
	}

	/**
	 * Gets security domain GUID to which the group belongs
	 * 
	 * @return group's security domain GUID
	 */
	@GUIDValidator()
	public String getSecurityDomainGuid()
	{
		// Checked as a GUID by the validator; the setter stores any string.
		return this.securityDomainGuid;
	}

	/**
	 * Sets security domain GUID to which the group belongs
	 * 
	 * @param domGuid
	 *            - group's security domain GUID
	 */
	public void setSecurityDomainGuid(String domGuid)
	{
		this.securityDomainGuid = domGuid;
	}

	/**
	 * Gets the GUID of an identity source to which that group belongs to.
	 * 
	 * @return the identity source guid.
	 */
	@GUIDValidator()
	public String getIdentitySourceGuid()
	{
		return identitySourceGuid;
	}

	/**
	 * Sets the GUID of an identity source to which that group belongs to.
	 * 
	 * @param identSrcGuid
	 *            - the identity source guid
	 */
	public void setIdentitySourceGuid(String identSrcGuid)
	{
		this.identitySourceGuid = identSrcGuid;
	}

	/**
	 * Gets optimistic locking version of this group.
	 * 
	 * @return the version
	 */
	public long getRowVersion()
	{
		// Unlike the role and attribute DTOs, the group row version is a long.
		return this.rowVersion;
	}

	/**
	 * Sets the version of the group.
	 * 
	 * @param version
	 *            - the version of the group
	 */
	public void setRowVersion(long version)
	{
		// Defaults to 0 when never set.
		this.rowVersion = version;
	}

	/**
	 * Gets the description that the identity source holds for the group.
	 * 
	 * @return the description from the identity source
	 */
	public String getIdSourceDescription()
	{
		// Carries no validator, so unlike description it has no 255-character limit here.
		return this.idSourceDescription;
	}

	/**
	 * Sets the description that the identity source holds for the group.
	 * 
	 * @param aIdSourceDescription
	 *            - the description from the identity source
	 */
	public void setIdSourceDescription(String aIdSourceDescription)
	{
		this.idSourceDescription = aIdSourceDescription;
	}
}
