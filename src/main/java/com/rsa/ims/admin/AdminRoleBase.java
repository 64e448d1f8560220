package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.util.Date;

/**
 * The <code>AdminRoleBase</code> class represents an admin role in IMS. This is a lightweight representation of an AdminRole.
 * 
 */
public class AdminRoleBase {

    /** Name of admin role's name attribute */
    public static final String NAME_ATTRIBUTE = "NAME";
    /** Name of admin role's description attribute */
    public static final String DESCRIPTION_ATTRIBUTE = "DESCRIPTION";
    /** Name of admin role's security domain attribute */
    public static final String SECURITY_DOMAIN_ID = "OWNER_ID";
    /** Name of admin role's delegation flag attribute */
    public static final String DELEGATION_FLAG = "CAN_DELEGATE";
    /**
     * Indicates whether child security domains are filtered or not
     */
    public static final String DISABLE_AUTO_INCLUDES_CHILD_SDS_FLAG = "DISABLE_AUTO_INCLUDES_CHILD_SDS";
    /** Name of admin role's object last updated attribute */
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    /** Name of admin role's last updated on attribute */
    public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";


    /** Name of admin role's scopes/domains attribute, for 'filter by' purpose */
    public static final String SECURITY_DOMAIN_SCOPE = "DOMAIN_SCOPE";
    /** Name of admin role's identity scope/source attribute, for 'filter by' purpose */
    public static final String IDENTITY_SOURCE_SCOPE = "IS_SCOPE";

    /**
     * The role key; null until set, and log details then show it as UNKNOWN.
     */
    private GUID roleID = null;
    private String description;
    private String name;
    private String principalRestriction = null;
    private String groupRestriction = null;
    private GUID securityDomain = null;
    private boolean delegable = false;
    // false = filter out child security domains; true = disable filtering
    private boolean disableAutoIncludesChildSDs = false;
    private boolean superAdminRole = false;
    /**
     * Used for optimistic concurrency checks, so it must match the stored row when updating.
     */
    private int rowVersion = 0;
    private Date lastModified = null;
    private String modifiedBy = null;
    /**
     * Built on first call and then kept, so repeated calls return the same object.
     */
    private DomainObjectDetails logDetails; // lazy created
    private boolean readOnly = false;


    /**
     * Sets the role's description
     * 
     * @param description
     *            the descripton for this admin role
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /** Returns a description for the admin role. */
    public String getDescription() {
        return this.description;
    }


    /**
     * Sets the admin role's name
     * 
     * @param name
     *            the name for the admin role
     */
    public void setName(String name) {
        this.name = name;
    }


    /** Returns the admin role's name. */
    public String getName() {
        return this.name;
    }


    /**
     * Sets a rule that restricts the users which can be managed by this admin role
     * 
     * @param condition
     *            an expression, in form "attribute opr value ...", that limits the users that can be managed
     * 
     */
    public void setPrincipalRestriction(String condition) {
        this.principalRestriction = condition;
    }


    /** Returns the principal restriction or null if no restriction set */
    public String getPrincipalRestriction() {
        return this.principalRestriction;
    }


    /**
     * Sets the group restriction of the role.
     * 
     * @param condition
     *            string format condition expression that restricts the role operation
     * 
     */
    public void setGroupRestriction(String condition) {
        this.groupRestriction = condition;
    }


    /** Returns an expression string which set the group restriction. */
    public String getGroupRestriction() {
        return this.groupRestriction;
    }


    /** Returns the GUID for this admin role */
    public GUID getKey() {
        return this.roleID;
    }


    /**
     * Sets the unique key for the admin role
     * 
     * @param id
     *            the key for this admin role, must not conflict with any existing admin role keys
     **/
    public void setKey(GUID id) {
        this.roleID = id;
    }


    /** Can principals assigned this role delegate it to other principals. */
    public boolean isDelegable() {
        return this.delegable;
    }


    /**
     * Sets the can role delegate flag
     * 
     * @param canDelegate
     *            if true, this role can be delegated
     */
    public void setDelegable(boolean canDelegate) {
        this.delegable = canDelegate;
    }


    /**
     * Controls if scope includes only explicitly selected domains, or if the selection also includes sub-domains relative to the selected domains
     * 
     * True means 
     *     If a domain is selected as scope, do not automatically include its sub-domains. 
     *     Also, if a sub-domain is selected, but its parent domain is not selected, manage does not allow selection of the sub-domain in scope definition of new role.  
     * False means (ensures sub-domains of a selected domain do not expose themselves to users in the selected domain)
     *     If a domain is selected as scope, automatically include its sub-domains. 
     *     Also, if a sub-domain is selected, but its parent domain is not selected, manage will only allow selection of sub-domain in scope definition of new role if the current role being edited also allows sub-domain selection (disableAutoIncludesChildSDs is false). This is to prevent exposure of sub-domains the current role may not select on itself.
     * 
     * @return disableAutoIncludesChildSDs flag
     */
    public boolean isDisableAutoIncludesChildSDs() {
        return this.disableAutoIncludesChildSDs;
    }


    /**
     * Sets the role to disablePermitSubdomain if requested
     * 
     * @param disableAutoIncludesChildSDs
     *            if true, this role will not include sub-domains of domains by default
     */
    public void setDisableAutoIncludesChildSDs(boolean disableAutoIncludesChildSDs) {
        this.disableAutoIncludesChildSDs = disableAutoIncludesChildSDs;
    }


    /** Returns the row version of this admin role */
    public int getRowVersion() {
        return this.rowVersion;
    }


    /**
     * Sets the admin role's version number.
     * 
     * <code>Note:</code> Think very carefully before setting the version of a <code>AdminRole</code> as it used internally to perform optimistic concurrency checks.
     * 
     * @param version
     *            a number
     */
    public void setRowVersion(int version) {
        this.rowVersion = version;
    }


    /** Returns the date the admin role was last modified. */
    public Date getLastModified() {
        return lastModified;
    }


    /** Returns the ID of the principal that performed the last update to this admin role. */
    public String getModifiedBy() {
        return this.modifiedBy;
    }


    /** Sets the last modification date of the admin role. */
    public void setLastModified(Date modDate) {
        lastModified = modDate;
    }


    /** Sets the principal id of the last person to modify the admin role. */
    public void setModifiedBy(String id) {
        modifiedBy = id;
    }


    /** Returns the security domain that this admin role belongs to. */
    public GUID getSecurityDomain() {
        return securityDomain;
    }


    /** Sets the security domain that this admin role belongs to. */
    public void setSecurityDomain(GUID domain) {
        securityDomain = domain;
    }


    /** Is the role a super admin role. */
    public boolean isSuperAdminRole() {
        return superAdminRole;
    }


    /**
     * Sets whether the role is a super admin role for system's security domain only. The super admin role is an admin role that can only be assigned by someone who
     * already has
     * the Super Admin role.
     * 
     * @param flag
     *            a boolean that indicates a super admin role
     */
    public void setSuperAdminRole(boolean flag) {
        superAdminRole = flag;
    }


    /**
     * Returns the logging details for an IMA domain object.
     * 
     * @return Object containing the details, created on first use
     */
    public DomainObjectDetails getDomainObjectDetails() {
        if (logDetails == null) {
            // The anonymous class reads the fields on every call, so later renames or key changes
            // show up in the log details.
            logDetails = new DomainObjectDetails() {

                @Override
                public String getName() {
                    return name;
                }


                @Override
                public DomainObjectType getType() {
                    return DomainObjectType.ADMIN_ROLE;
                }


                @Override
                public String getId() {
                    // "UNKNOWN" appears in logs for a role that has not been saved yet.
                    return roleID != null ? roleID.toString() : "UNKNOWN";
                }


                @Override
                public String getIdentitySourceId() {
                    // An admin role does not belong to an identity source, so this is always null.
                    return null;
                }


                @Override
                public String getSecurityDomainId() {
                    // Returns the domain's own id string, or "UNKNOWN" when no domain is set.
                    return securityDomain != null ? securityDomain.getId() : "UNKNOWN";
                }
            };
        }

        return logDetails;
    }


    /**
     * Returns whether the admin role is read only.
     * 
     * @return If it is read only.
     */
    public boolean isReadOnly() {
        return readOnly;
    }


    /**
     * Sets whether the admin role is read only.
     * 
     * @param readOnly
     *            true if the admin role is read only
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
