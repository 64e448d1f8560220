package com.rsa.admin.data;

import com.rsa.common.dto.CommonDTO;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Date;

/**
 * This is the AdminRoleDTOBase class.
 * 
 * 
 */
public class AdminRoleDTOBase implements Serializable, CommonDTO
{

	private static final long serialVersionUID = -6469830233344363406L;

	/**
	 * These constants are attribute names used as keys for role columns or attributes, not values
	 * of the fields below.
	 */
	public static final String NAME_ATTRIBUTE = "NAME";
	public static final String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";
	public static final String DELEGATION_FLAG = "CAN_DELEGATE";
	public static final String DISABLE_AUTO_INCLUDES_CHILD_SDS_FLAG = "DISABLE_AUTO_INCLUDES_CHILD_SDS";
	public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	/**
	 * The security domain scope key is spelled "DOMAIN_SCOPE" while the Java constant adds a
	 * SECURITY prefix; lookups must use the string value.
	 */
	public static final String SECURITY_DOMAIN_SCOPE = "DOMAIN_SCOPE";
	public static final String IDENTITY_SOURCE_SCOPE = "IS_SCOPE";

	/** The version of the role record in the database. */
	private int rowVersion = 0;

	/** The role's GUID. */
	private String guid = null;

	/** The role's name. */
	private String name = null;

	/** The descriptoin of the role. */
	private String description = null;

	/** The date this role record was last modified. */
	private Date lastModifiedOn = null;

	/** The login UID of the user that last modified this role. */
	private String lastModifiedBy = null;

	/** The name of the security domain to which this role belongs. */
	private String securityDomainName = null;

	/** The GUID of the security domain to which this role belongs. */
	private String securityDomainGuid = null;

	/** Can this role be delegated. */
	private boolean delegatable = false;

	/** Is this role a Super Admin Role */
	private boolean superAdminRole = false;

	/** Whether automatic inclusion of child security domains is disabled. */
	private boolean disableAutoIncludesChildSDs = false;

	/** The attribute representing the principal restriction */
	private String principalRestriction = null;

	/** The attribute representing the group restriction */
	private String groupRestriction = null;

	/** Whether this role is read-only. */
	private boolean readOnly = false;

	/**
	 * Retrieves the role's description.
	 * 
	 * @return Indicates the role's description.
	 */
	@StringValidator(maximumLength = 255)
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Updates the role's description.
	 * 
	 * @param aDescription
	 *            - Indicates new role description.
	 */
	public void setDescription(String aDescription)
	{
		this.description = aDescription;
	}

	/**
	 * Get the login uid of the user that last modified this role (a
	 * conditional attribute of CommonDTO)
	 * 
	 * @return The LoginUid of the last user who modified this role
	 */
	@Override
	public String getLastModifiedBy()
	{
		return this.lastModifiedBy;
	}

	/**
	 * Sets the login UID of the user that last modified this role.
	 * 
	 * @param aLastModifiedBy
	 *            - The LoginUID of the last user who modified this role
	 */
	@Override
	public void setLastModifiedBy(String aLastModifiedBy)
	{
		this.lastModifiedBy = aLastModifiedBy;
	}

	/**
	 * Retrieves the date this role record was last modified (a conditional
	 * attribute of CommonDTO)
	 * 
	 * @return The date the role record was last modified.
	 */
	@Override
	public Date getLastModifiedOn()
	{
		return this.lastModifiedOn;
	}

	/**
	 * Updates the last modified date.
	 * 
	 * @param aLastModifiedOn
	 *            - Indicates the new last modified date.
	 */
	@Override
	public void setLastModifiedOn(Date aLastModifiedOn)
	{
		this.lastModifiedOn = aLastModifiedOn;
	}

	/**
	 * Retrieves the role's name.
	 * 
	 * @return Indicates the role name.
	 */
	@StringValidator(maximumLength = 100)
	public String getName()
	{
		return this.name;
	}

	/**
	 * Updates the role name.
	 * 
	 * @param aName
	 *            - Indicates new role name.
	 */
	public void setName(String aName)
	{
		this.name = aName;
	}

	/**
	 * Retrieves the role GUID.
	 * 
	 * @return Indicates the role GUID.
	 */
	@Override
	public String getGuid()
	{
		return this.guid;
	}

	/**
	 * Updates the role's GUID.
	 * 
	 * @param aGuid
	 *            - Indicates new role GUID.
	 */
	@Override
	public void setGuid(String aGuid)
	{
		this.guid = aGuid;
	}

	/**
	 * Returns if this Admin Role can be delegated
	 * 
	 * @return delegatable
	 */
	public boolean isDelegatable()
	{
		return delegatable;
	}

	/**
	 * Set if this Admin Role can be delegated
	 * 
	 * @param delegatable
	 *            - indicates if this Admin Role can be delegated.
	 */
	public void setDelegatable(boolean delegatable)
	{
		this.delegatable = delegatable;
	}

	/**
	 * Gets the security domain's guid.
	 * 
	 * @return guid of the security domain that this role belongs to.
	 */
	public String getSecurityDomainGuid()
	{
		return securityDomainGuid;
	}

	/**
	 * Sets the security domain's guid.
	 * 
	 * @param domain
	 *            guid of the security domain that this role belongs to.
	 */
	public void setSecurityDomainGuid(String domain)
	{
		securityDomainGuid = domain;
	}

	/**
	 * Gets the security domain's name.
	 * 
	 * @return name of the security domain that this role belongs to.
	 */
	public String getSecurityDomainName()
	{
		return securityDomainName;
	}

	/**
	 * Sets the security domain's name.
	 * 
	 * @param name
	 *            of the security domain that this role belongs to.
	 */
	public void setSecurityDomainName(String name)
	{
		securityDomainName = name;
	}

	/**
	 * Is this role a Super Admin Role
	 * 
	 * @return superAdminRole
	 */
	public boolean isSuperAdminRole()
	{
		return superAdminRole;
	}

	/**
	 * Set if this role is a Super Admin Role
	 * 
	 * @param superAdmin
	 */
	public void setSuperAdminRole(boolean superAdmin)
	{
		this.superAdminRole = superAdmin;
	}

	/**
	 * Gets whether automatic inclusion of child security domains is disabled
	 * 
	 * @return disableAutoIncludesChildSDs
	 */
	public boolean isDisableAutoIncludesChildSDs()
	{
		return disableAutoIncludesChildSDs;
	}

	/**
	 * Sets whether automatic inclusion of child security domains is disabled
	 * 
	 * @param disableAutoIncludesChildSDs
	 */
	public void setDisableAutoIncludesChildSDs(boolean disableAutoIncludesChildSDs)
	{
		this.disableAutoIncludesChildSDs = disableAutoIncludesChildSDs;
	}

	/**
	 * Retrieves the row version for this administration role
	 * 
	 * @return the row version for this administration role
	 */

	public int getRowVersion()
	{
		// The row version is used with the stored record to detect concurrent updates; callers
		// should send back the value they read.
		return rowVersion;
	}

	/**
	 * Set administrative roles's row version
	 * 
	 * @param version
	 *            - row version for this administration role
	 */
	public void setRowVersion(int version)
	{
		this.rowVersion = version;
	}

	/**
	 * Returns the principal restriction string
	 * 
	 */
	public String getPrincipalRestriction()
	{
		return principalRestriction;
	}

	/**
	 * Stores the restriction string as given; null means no principal restriction is set.
	 */
	public void setPrincipalRestriction(String restriction)
	{
		this.principalRestriction = restriction;
	}

	/**
	 * Returns the group restriction string
	 * 
	 */
	public String getGroupRestriction()
	{
		return groupRestriction;
	}

	/**
	 * Sets the group restriction string
	 * 
	 * @param restriction
	 *            the group restriction
	 */
	public void setGroupRestriction(String restriction)
	{
		this.groupRestriction = restriction;
	}

	/**
	 * Returns whether this role is read-only.
	 * 
	 * @return true if this role is read-only
	 */
	public boolean isReadOnly()
	{
		return this.readOnly;
	}

	/**
	 * Marks whether this role is read-only.
	 * 
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}
}
