/*
 * Holds the basic role data: key, name, description, principal and group restrictions, owning
 * security domain, delegation and super-admin flags, row version, and last-modified details. The
 * constants are string keys for these attributes. Some values differ from the constant names, for
 * example SECURITY_DOMAIN_ID is "OWNER_ID" and DELEGATION_FLAG is "CAN_DELEGATE".
 * getDomainObjectDetails lazily builds a single audit description that reads the fields whenever
 * it is called.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.util.Date;

/**
 * Represents an Admin role - limited info.
 *
 */
public class AdminRoleBase {

    /**
     * The owning domain's key is "OWNER_ID", not a domain-named value. The two scope keys apply to
     * the array fields of the AdminRole subclass.
     */
    public static final String NAME_ATTRIBUTE  = "NAME";
    public static final String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";
    public static final String SECURITY_DOMAIN_ID  = "OWNER_ID";
    public static final String DELEGATION_FLAG = "CAN_DELEGATE";
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
    public static final String SECURITY_DOMAIN_SCOPE = "DOMAIN_SCOPE";
    public static final String IDENTITY_SOURCE_SCOPE = "IS_SCOPE";
    
    /**
     * Exposed as getKey and setKey. It is null until set, and while null the audit id reports
     * "UNKNOWN".
     */
    private GUID roleID = null;
    private String description;
    private String name;
    private String principalRestriction = null;
    private String groupRestriction = null;
    private GUID securityDomain = null;
    private boolean delegable = false;
    private boolean superAdminRole = false;
    /**
     * Defaults to 0. The converter and AdminRole.deepCopy pass it through unchanged.
     */
    private int rowVersion = 0;
    private Date lastModified = null;
    private String modifiedBy = null;
    /**
     * Built on the first getDomainObjectDetails call and then reused for the life of the role.
     */
    private DomainObjectDetails logDetails;
    

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPrincipalRestriction(String principalRestriction) {
        this.principalRestriction = principalRestriction;
    }

    /**
     * Returns the principal restriction for administering or null if there is
     * no restriction.
     *
     * @return principalRestriction the principal restriction or null.
     */
    public String getPrincipalRestriction() {
        return principalRestriction;
    }

    public void setGroupRestriction(String groupRestriction) {
        this.groupRestriction = groupRestriction;
    }

    public String getGroupRestriction() {
        return groupRestriction;
    }

    public GUID getKey() {
        return roleID;
    }

    public void setKey(GUID roleID) {
        this.roleID = roleID;
    }

    public boolean isDelegable() {
        return delegable;
    }

    public void setDelegable(boolean canDelegate) {
        this.delegable = canDelegate;
    }

    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    public Date getLastModified () {
        return lastModified;
    }

    public String getModifiedBy () {
        return modifiedBy;
    }

    public void setLastModified (Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setModifiedBy (String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    /**
     * @return the securityDomain
     */
    public GUID getSecurityDomain() {
        return securityDomain;
    }

    /**
     * @param securityDomain the securityDomain to set
     */
    public void setSecurityDomain(GUID securityDomain) {
        this.securityDomain = securityDomain;
    }
    

    /**
     * @return returns the superAdminRole
     */
    public boolean isSuperAdminRole() {
        return superAdminRole;
    }

    /**
     * @param superAdminRole the superAdminRole to set
     */
    public void setSuperAdminRole(boolean superAdminRole) {
        this.superAdminRole = superAdminRole;
    }
    
    /**
     * The anonymous class reads the outer fields at call time rather than taking a snapshot. For
     * example, if getId is called before setKey it returns "UNKNOWN"; after setKey(g), the same
     * cached object returns g.toString().
     */
    public DomainObjectDetails getDomainObjectDetails() {
    	if (logDetails == null) {
    		logDetails = new DomainObjectDetails() {
    			public String getName() {
    				return AdminRoleBase.this.name;
    			}

    			public DomainObjectType getType() {
    				return DomainObjectType.ADMIN_ROLE;
    			}

    			public String getId() {
    				return (roleID!=null)?roleID.toString():"UNKNOWN";
    			}

    			public String getIdentitySourceId() {
    				// Roles report no identity source, so this is always null.
    				return null;
    			}

    			public String getSecurityDomainId() {
    				// Uses the domain GUID's getId value, or "UNKNOWN" when no security domain has
    				// been set.
    				return (securityDomain!=null)?securityDomain.getId():"UNKNOWN";
    			}    		
    		};
    	}
    	return logDetails;
    }
    
    
}
