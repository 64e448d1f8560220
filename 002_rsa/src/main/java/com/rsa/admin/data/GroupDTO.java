package com.rsa.admin.data;

import com.rsa.common.dto.CommonDTO;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.RegexValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Date;

public class GroupDTO implements Serializable, CommonDTO
{
    public static final String NAME = "NAME";
    public static final String AD_GROUP_TYPE = "AD_GROUP_TYPE";
    /**
     * Lists the core attribute names: NAME and AD_GROUP_TYPE.
     */
    public static final String[] CORE_ATTRS = {NAME, AD_GROUP_TYPE };

    public static final String ROW_VERSION = "ROW_VERSION";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String OWNER = "OWNER_ID";
    public static final String IDENTITY_SOURCE = "IDENTITY_SRC_ID";
    public static final String IDENTITY_KEY = "IDENTITY_SRC_KEY";
    public static final String MODIFIED_BY = "LAST_UPDATED_BY";
    public static final String MODIFIED_ON = "LAST_UPDATED_ON";
    /**
     * ROW_VERSION is defined above but is not included in this system attribute list.
     */
    public static final String[] SYSTEM_ATTRS =
    {
        OWNER, IDENTITY_SOURCE, IDENTITY_KEY, DESCRIPTION, MODIFIED_BY,
        MODIFIED_ON
    };
        
    /**
     * Active Directory group flags - Domain Local, Universal, or Global,
     * each combined with the security group bit
     */
    public static final String ADS_GROUP_TYPE_GLOBAL_GROUP = Integer.toString(0x80000002);
    /**
     * These are string forms of negative ints because the high bit is set; for example 0x80000004
     * becomes "-2147483644".
     */
    public static final String ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP = Integer.toString(0x80000004);
    public static final String ADS_GROUP_TYPE_UNIVERSAL_GROUP = Integer.toString(0x80000008);
    
    /**
     * the guid of this object
     */
    private String guid;
    
    /**
     * the object's name
     */
    private String name;
    
    /**
     * This is a flag bit. 
     */
    private String adGroupType;
    
    /**
     * the description of the group
     */
    private String description;
    
    /**
     * The value is stored as given; nothing in this class checks that it is a valid LDAP query.
     */
    private String memberUserFilter;
    
    private String securityDomainGuid;
    
    private String identitySourceGuid;
    
    private Date lastModifiedOn;
    
    private String lastModifiedBy;
    
    /**
     * Unlike the role and attribute definition classes, the row version here is a long.
     */
    private long rowVersion;
    
    private AttributeDTO[] attributes;
    
    /**
     * implements serializable
     */
    private static final long serialVersionUID = 8093866045158112311L;

    /**
     * Retrieves the description
     * @return the description
     */
    @StringValidator(maximumLength = 255)
    @RegexValidator(regex = "^[^<>&%`]*$")
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Sets the description
     * @param description the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * return the last modified by person
     * @return the the lastModifiedBy
     */
    public String getLastModifiedBy()
    {
        return this.lastModifiedBy;
    }

    /**
     * set this object's last modified by person
     * @param lastModifiedBy the lastModifiedBy to set
     */
    public void setLastModifiedBy(String lastModifiedBy)
    {
        this.lastModifiedBy = lastModifiedBy;
    }

    /**
     * get this object's last modified time
     * @return the lastModifiedOn
     */
    public Date getLastModifiedOn()
    {
        return this.lastModifiedOn;
    }

    /**
     * set the object's last modified date
     * @param lastModifiedOn the lastModifiedOn to set
     */
    public void setLastModifiedOn(Date lastModifiedOn)
    {
        this.lastModifiedOn = lastModifiedOn;
    }

    /**
     * Retrieve the member user filter.  The member user filter is an LDAP query
     * that can be used to define membership in a dynamic group.
     * 
     * @return member user filter (LDAP query).
     */
    public String getMemberUserFilter()
    {
        return this.memberUserFilter;
    }

    /**
     * Set the member user filter.  The member user filter is an LDAP query
     * that can be used to define membership in a dynamic group.
     * 
     * @param memberUserFilter
     *    a valid LDAP query.
     */
    public void setMemberUserFilter(String memberUserFilter)
    {
        this.memberUserFilter = memberUserFilter;
    }

    /**
     * return this object's name
     * @return the name
     */
    @NullValidator
    @StringValidator(maximumLength = 64)
    @RegexValidator(regex = "^[^<>&%\\\\\\/\\[\\]\\:\\;\\|\\=\\,\\+\\*\\?]+$")
    public String getName()
    {
        // The name must be non-null, at most 64 characters, and contain none of the listed
        // characters, such as angle brackets, slashes, brackets, colon, semicolon, pipe, equals,
        // comma, plus, asterisk and question mark.
        return this.name;
    }

    /**
     * set the object's name
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * return the ad group type
     * @return the adGroupType
     */
    public String getADGroupType()
    {
        // Holds the group type as a decimal string, compared against the ADS_GROUP_TYPE constants
        // rather than as an int.
        return this.adGroupType;
    }

    /**
     * set this object's active directory group type
     * @param adGroupType the adGroupType to set
     */
    public void setADGroupType(String adGroupType)
    {
        this.adGroupType = adGroupType;
    }

    /**
     * return an array of <code>AttributeDTO</code> 
     * @return the attributes
     */
    public AttributeDTO[] getAttributes()
    {
        // Returns the stored array directly; it may be null when no attributes have been set.
        return this.attributes;
    }

    /**
     * set the <code>AttributeDTO</code> object array. 
     * @param attributes the attributes to set
     */
    public void setAttributes(AttributeDTO[] attributes)
    {
        this.attributes = attributes;
    }

    /**
     * returns the object identifier 
     * @return the guid
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * Sets the object identifier
     * @param guid the guid to set
     */
    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    /**
     * return the security domain guid
     * @return the securityDomainGuid 
     */
    @GUIDValidator
    public String getSecurityDomainGuid()
    {
        return this.securityDomainGuid;
    }

    /**
     * set this object's security domain guid
     * @param securityDomainGuid the securityDomainGuid to set
     */
    public void setSecurityDomainGuid(String securityDomainGuid)
    {
        this.securityDomainGuid = securityDomainGuid;
    }

    /**
     * returns the identity source guid
     * @return the identitySourceGuid
     */
    @GUIDValidator
    public String getIdentitySourceGuid()
    {
        return this.identitySourceGuid;
    }

    /**
     * sets the identity source guid
     * @param identitySourceGuid the identitySourceGuid to set
     */
    public void setIdentitySourceGuid(String identitySourceGuid)
    {
        this.identitySourceGuid = identitySourceGuid;
    }

    public long getRowVersion()
    {
        return this.rowVersion;
    }

    public void setRowVersion(long rowVersion)
    {
        this.rowVersion = rowVersion;
    }
}
