package com.rsa.ims.admin;

import com.rsa.common.GUID;

import java.util.Arrays;

/**
 * The <code>AdminRole</code> class represents an admin role in IMS.
 * 
 */
public final class AdminRole extends AdminRoleBase {

    /**
     * Null means no domain scope has been set; deepCopy keeps null as null.
     */
    private GUID[] domainScopeIDs = null;
    // false = filter out child security domains; true = disable filtering
    private boolean disableAutoIncludesChildSDs = false;
    private GUID[] identityScopeIDs = null;
    private Permission[] permissions = null;


    /**
     * Sets the admin role security domain scope
     * 
     * @param securityDomains
     *            the security domains to set the admin role's scope to
     */
    public void setSecurityDomainScope(GUID[] securityDomains) {
        this.domainScopeIDs = securityDomains;
    }


    /**
     * Gets the admin role's security domain scope
     * 
     * @return the GUIDs of the security domains included in the scope
     */
    public GUID[] getSecurityDomainScope() {
        return this.domainScopeIDs;
    }


    /** {@inheritDoc} */
    @Override
    public boolean isDisableAutoIncludesChildSDs() {
        return this.disableAutoIncludesChildSDs;
    }


    /** {@inheritDoc} */
    @Override
    public void setDisableAutoIncludesChildSDs(boolean disableAutoIncludesChildSDs) {
        this.disableAutoIncludesChildSDs = disableAutoIncludesChildSDs;
    }


    /**
     * Sets the admin role identity source scope
     * 
     * @param identitySources
     *            the identity sources to set the admin role's scope to
     */
    public void setIdentitySourceScope(GUID[] identitySources) {
        identityScopeIDs = identitySources;
    }


    /** Returns the admin role's identity source scope. */
    public GUID[] getIdentitySourceScope() {
        return identityScopeIDs;
    }


    /**
     * Sets the role's permissions
     * 
     * @param permissions
     *            the <code>Permission</code> objects to set the <code>AdminRole</code>'s permissions to
     */
    public void setPermissions(Permission[] permissions) {
        this.permissions = permissions;
    }


    /** Returns the admin role's permissions. */
    public Permission[] getPermissions() {
        return this.permissions;
    }


    /**
     * Returns a deep copy of the passed in AdminRole
     * 
     * @param role
     *            the role to deep copy
     * 
     * @return a deep copy of the passed in admin role
     */
    public static AdminRole deepCopy(AdminRole role) {
        AdminRole clone = new AdminRole();

        clone.setDelegable(role.isDelegable());
        clone.setDescription(role.getDescription());
        clone.setDisableAutoIncludesChildSDs(role.isDisableAutoIncludesChildSDs());
        clone.setGroupRestriction(role.getGroupRestriction());
        // Cloned so the copy does not share the scope array; the GUID elements themselves are
        // shared.
        clone.setIdentitySourceScope(role.getIdentitySourceScope() == null ? null : role.getIdentitySourceScope().clone());
        clone.setKey(role.getKey());
        clone.setLastModified(role.getLastModified());
        clone.setModifiedBy(role.getModifiedBy());
        clone.setName(role.getName());

        // Each permission is cloned, so changing one on the copy leaves the source role untouched.
        Permission[] orig = role.getPermissions();
        Permission[] permCopy = null;
        if (orig != null) {
            permCopy = new Permission[orig.length];
            for (int i = orig.length - 1; i >= 0; --i) {
                // A null element would throw a NullPointerException here.
                permCopy[i] = (Permission) orig[i].clone();
            }
        }
        // Passes null on when the source role has no permissions.
        clone.setPermissions(permCopy);

        clone.setPrincipalRestriction(role.getPrincipalRestriction());
        // The row version is copied so that an update made from the copy still passes the
        // optimistic concurrency check.
        clone.setRowVersion(role.getRowVersion());
        clone.setSecurityDomain(role.getSecurityDomain());
        // A shallow array clone, like the identity scope above.
        clone.setSecurityDomainScope(role.getSecurityDomainScope() == null ? null : role.getSecurityDomainScope().clone());
        clone.setSuperAdminRole(role.isSuperAdminRole());
        clone.setReadOnly(role.isReadOnly());
        return clone;
    }


    @Override
    public String toString() {
        // Prints only the scope and permission arrays, not the fields inherited from the base
        // class.
        return "AdminRole{" + "domainScopeIDs=" + (domainScopeIDs == null ? null : Arrays.asList(domainScopeIDs)) + ", identityScopeIDs="
                + (identityScopeIDs == null ? null : Arrays.asList(identityScopeIDs)) + ", permissions=" + (permissions == null ? null : Arrays.asList(permissions))
                + '}';
    }
}
