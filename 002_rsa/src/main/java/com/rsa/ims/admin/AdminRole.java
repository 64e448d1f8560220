/*
 * Extends the base role with two GUID scope arrays and a Permission array, each of which may be
 * null. The setters and getters store and return the caller's arrays by reference, so later
 * changes to an array show up in the role. deepCopy builds an independent copy: it clones the
 * arrays and each Permission, and copies every other field across. toString prints only the three
 * fields declared here.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;

import java.util.Arrays;

/**
 * Represents an Admin role.
 *
 */
public final class AdminRole extends AdminRoleBase {

    /**
     * The security domains within which the admin has privileges. Can be null.
     */
    private GUID[] domainScopeIDs = null;

    /**
     * Identity sources the role covers. It may be null, and deepCopy keeps a null as null.
     */
    private GUID[] identityScopeIDs = null;

    /**
     * The permission this role gives its assignee. Can be null.
     */
    private Permission[] permissions = null;

    /**
     * Stores the array reference itself, not a copy.
     */
    public void setSecurityDomainScope(GUID[] userDomainIDs) {
        domainScopeIDs = userDomainIDs;
    }

    public GUID[] getSecurityDomainScope() {
        return domainScopeIDs;
    }

    public void setIdentitySourceScope( GUID[] identitySourceIDs ) {
        identityScopeIDs = identitySourceIDs;
    }

    public GUID[] getIdentitySourceScope() {
        return identityScopeIDs;
    }

    public void setPermissions(Permission[] permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns the permissions that this role gives its assignee.
     * @return permissions the permissions for this role. Can be null.
     */
    public Permission[] getPermissions() {
        return permissions;
    }

    /**
     * original must be non-null because it is dereferenced at once. The GUID arrays are cloned
     * shallowly, so the copy shares their GUID elements. The Date and the String fields are shared
     * as well.
     */
    public static AdminRole deepCopy(AdminRole original)
    {
        AdminRole copy = new AdminRole();

        copy.setDelegable(original.isDelegable());

        copy.setDescription(original.getDescription());

        copy.setGroupRestriction(original.getGroupRestriction());

        GUID identityScopeIDs[] = original.getIdentitySourceScope();
        copy.setIdentitySourceScope(identityScopeIDs == null ? null : (GUID[])identityScopeIDs.clone());

        copy.setKey(original.getKey());

        copy.setLastModified(original.getLastModified());

        copy.setModifiedBy(original.getModifiedBy());

        copy.setName(original.getName());

        // Each Permission is cloned on its own, so editing a copied permission leaves the original
        // unchanged. For a length-3 array, indexes 2, 1 and 0 are filled in turn. A null element
        // would throw NullPointerException on clone.
        Permission[] permissions = original.getPermissions();
        Permission[] copyPermissions = null;
        if (permissions != null) {
            copyPermissions = new Permission[permissions.length];
            for(int j = permissions.length - 1; j >= 0; j--) {
                copyPermissions[j] = (Permission)permissions[j].clone();
            }
        }
        copy.setPermissions(copyPermissions);

        copy.setPrincipalRestriction(original.getPrincipalRestriction());

        copy.setRowVersion(original.getRowVersion());

        copy.setSecurityDomain(original.getSecurityDomain());

        GUID domainIDs[] = original.getSecurityDomainScope();
        copy.setSecurityDomainScope(domainIDs == null ? null : (GUID[])domainIDs.clone());

        copy.setSuperAdminRole(original.isSuperAdminRole());
        return copy;
    }

    @Override
    public String toString() {
        // Arrays.asList makes the element toString values appear in the output. Null arrays print
        // as null.
        return "AdminRole{" +
                "domainScopeIDs=" + (domainScopeIDs == null ? null : Arrays.asList(domainScopeIDs)) +
                ", identityScopeIDs=" + (identityScopeIDs == null ? null : Arrays.asList(identityScopeIDs)) +
                ", permissions=" + (permissions == null ? null : Arrays.asList(permissions)) +
                '}';
    }
}
