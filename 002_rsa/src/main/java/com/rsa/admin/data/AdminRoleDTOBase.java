package com.rsa.admin.data;

import com.rsa.common.dto.CommonDTO;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * This is base class for admin role data TO.
 * </p>
 */
public class AdminRoleDTOBase implements Serializable, CommonDTO
{

    /**
     * Serialized form depends on this value; subclasses declare their own.
     */
    private static final long serialVersionUID = -6469830233344363406L;

    /**
     * The role name attribute.
     */
    public static final String NAME_ATTRIBUTE = "NAME";

    /**
     * The role description attribute.
     */
    public static final String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";

    /**
     * The role delegation flag attribute.
     */
    public static final String DELEGATION_FLAG = "CAN_DELEGATE";

    /**
     * The role last modified by attribute.
     */
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";

    /**
     * The role last modified by attribute date.
     */
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

    /**
     * The admin role's security domain scope.
     */
    public static final String SECURITY_DOMAIN_SCOPE = "DOMAIN_SCOPE";

    /**
     * The admin role's identity source scope.
     */
    public static final String IDENTITY_SOURCE_SCOPE = "IS_SCOPE";

    /**
     * The admin role to's version as it is stored in ADS.
     */
    private int rowVersion = 0;

    /**
     * The role guid.
     */
    private String guid = null;

    /**
     * The role name.
     */
    private String name = null;

    /**
     * The role description.
     */
    private String description = null;

    /**
     * The role last modified on.
     */
    private Date lastModifiedOn = null;

    /**
     * The role last modified by.
     */
    private String lastModifiedBy = null;

    /**
     * The role securitydomain name.
     */
    private String securityDomainName = null;

    /**
     * The role securitydomain id.
     */
    private String securityDomainGuid = null;

    /**
     * The role delegatable flag.
     */
    private boolean delegatable = false;

    /**
     * The role super admin role flag.
     */
    private boolean superAdminRole = false;
    
    /**
     * No validator annotation is placed on this property's getter, unlike name and description.
     */
    private String principalRestriction = null;
    
    private String groupRestriction = null;

    /**
     * Constructs an <code>AdminRoleDTOBase</code>
     */
    public AdminRoleDTOBase()
    {
    }

    /**
     * Method to return the description TO in the Administrative Role
     * 
     * @return Description Default:<code>null</code>
     */
    @StringValidator(maximumLength = 255)
    public String getDescription()
    {
        // The annotation limits a non-null description to 255 characters when the validator runs;
        // the getter itself enforces nothing.
        return this.description;
    }

    /**
     * Method to set the description TO in the Administrative Role
     * 
     * @param description
     *            to be set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Method to return the name of the user who last updated the Administrative
     * Role TO
     * 
     * @return Last Modified By Default:<code>null</code>
     */
    public String getLastModifiedBy()
    {
        return this.lastModifiedBy;
    }

    /**
     * Method to set the name of the user who last updated the Administrative
     * Role
     * 
     * @param lastModifiedBy
     *            to be set
     */
    public void setLastModifiedBy(String lastModifiedBy)
    {
        this.lastModifiedBy = lastModifiedBy;
    }

    /**
     * Method to return the date on which the Administrative Role TO was last
     * updated
     * 
     * @return The date on which the TO was last modified
     */
    public Date getLastModifiedOn()
    {
        // Returns the stored Date object, so a caller that mutates it changes this object's
        // timestamp.
        return this.lastModifiedOn;
    }

    /**
     * Method to set the date on which the Administrative Role TO was last
     * updated
     * 
     * @param lastModifiedOn
     *            to be set
     */
    public void setLastModifiedOn(Date lastModifiedOn)
    {
        // Stores the caller's Date instance as is; later changes to it are seen here.
        this.lastModifiedOn = lastModifiedOn;
    }



    /**
     * Method to return the name of the Administrative Role TO
     * 
     * @return The name of the Administrative Role
     */
    @StringValidator(maximumLength = 100)
    public String getName()
    {
        // The annotation limits the name to 100 characters when validated, shorter than the 255
        // allowed for the description.
        return this.name;
    }

    /**
     * Method to set the name of the Administrative Role to be set
     * 
     * @param name
     *            to be set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Method to return the guid for the Administrative Role object
     * 
     * @return The guid for the Administrative Role
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * Method to set the guid for the Administrative Role
     * 
     * @param guid
     *            to be set
     */
    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    /**
     * Method to indicate whether the Administrative Role can be delegated or
     * not
     * 
     * @return <code>true</code> if the role can be delegated else
     *         <code>false</code>
     */
    public boolean isDelegatable()
    {
        return this.delegatable;
    }

    /**
     * Method to set the Administrative Role delegation flag
     * 
     * @param delegatable
     *            to be set
     */
    public void setDelegatable(boolean delegatable)
    {
        this.delegatable = delegatable;
    }

    /**
     * Method to return the Security Domain guid for the Administrative Role
     * 
     * @return The Security Domain guid of the role
     */
    public String getSecurityDomainGuid()
    {
        return this.securityDomainGuid;
    }

    /**
     * Method to set the Security Domain guid for the Administrative Role
     * 
     * @param securityDomainGuid
     *            to be set
     */
    public void setSecurityDomainGuid(String securityDomainGuid)
    {
        this.securityDomainGuid = securityDomainGuid;
    }

    /**
     * Method to return the Security Domain name for the Administrative Role
     * 
     * @return The Security Domain name of the role
     */
    public String getSecurityDomainName()
    {
        return this.securityDomainName;
    }

    /**
     * Method to set the Security Domain name for the Administrative Role
     * 
     * @param securityDomainName
     *            to be set
     */
    public void setSecurityDomainName(String securityDomainName)
    {
        this.securityDomainName = securityDomainName;
    }

    /**
     * Method to return if the Administrative Role TO is super admin type
     * 
     * @return <code>true</code> if the role is a super admin type else
     *         <code>false</code>
     */
    public boolean isSuperAdminRole()
    {
        return this.superAdminRole;
    }

    /**
     * Method to set the super admin flag for the Administrative Role TO
     * 
     * @param superAdminRole
     *            to be set
     */
    public void setSuperAdminRole(boolean superAdminRole)
    {
        this.superAdminRole = superAdminRole;
    }

    /**
     * Method to get the admin role to's row version.
     * 
     * @return The admin role to's row version.
     */
    public int getRowVersion()
    {
        // Subclasses may override this pair with their own field, so code that reads the base
        // field directly can see a different value.
        return this.rowVersion;
    }

    /**
     * Method to set the admin role to's row version.
     * 
     * @param rowVersion
     *            The admin role to's row version as it is stored is ADS.
     */
    public void setRowVersion(int rowVersion)
    {
        this.rowVersion = rowVersion;
    }
    
    /**
     * Get the restriction on principal names to which the admin role can be
     * assigned.
     * 
     * @return the restriction on principal names to which the admin role can
     * be assigned.
     */
    public String getPrincipalRestriction()
    {
        return this.principalRestriction;
    }
    
    /**
     * Set the restriction on principal names to which the admin role can be
     * assigned.
     * 
     * @param principalRestriction
     *            the restriction on principal names to which the admin role
     *            can be assigned.
     */
    public void setPrincipalRestriction(String principalRestriction)
    {
        this.principalRestriction = principalRestriction;
    }
    
    /**
     * Get the restriction on group names to which the admin role can be
     * assigned.
     * 
     * @return the restriction on group names to which the admin role can be
     * assigned.
     */
    public String getGroupRestriction()
    {
        return this.groupRestriction;
    }
    
    /**
     * Set the restriction on group names to which the admin role can be
     * assigned.
     * 
     * @param groupRestriction
     *            the restriction on group names to which the admin role can
     *            be assigned.
     */
    public void setGroupRestriction(String groupRestriction)
    {
        this.groupRestriction = groupRestriction;
    }
}
