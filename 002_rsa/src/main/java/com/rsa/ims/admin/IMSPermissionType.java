/*
 * Defines two permission types for linking and unlinking group members, group to group and group
 * to principal, and resolves or creates permission types by an action and up to two resources. The
 * constructor hands every argument to PermissionType. It then drops any LINK_UNLINK type whose
 * first of two resources is GROUP from the shared VALUES and ACTION_RESOURCE tables, so the
 * inherited lookup does not find such types. For that reason getPermissionType answers the two
 * group link pairs itself and defers to the inherited lookup otherwise. createPermissionType
 * returns a matching existing type or builds a new instance.
 */
package com.rsa.ims.admin;

import com.rsa.common.PermissionType;

public final class IMSPermissionType
        extends PermissionType {
    static final long serialVersionUID = -2378561581580518088L;
    protected static final PermissionType ASSIGN_GROUP_GROUPS = new IMSPermissionType("ASSIGN_GROUP_GROUPS", "LINK_UNLINK", new String[] {"GROUP", "GROUP"}, false, false, true);
    protected static final PermissionType ASSIGN_GROUP_PRINCIPALS = new IMSPermissionType("ASSIGN_GROUP_PRINCIPALS", "LINK_UNLINK", new String[] {"GROUP", "PRINCIPAL"}, false, false, true);

    private IMSPermissionType(final String name, final String action, final String[] adminResources, final boolean allowExclusion, final boolean isRealmScopeOnly, final boolean limitDomainAndIS) {
        super(name, action, adminResources, allowExclusion, isRealmScopeOnly, limitDomainAndIS, true);

        // group link/unlink types are kept out of the shared lookup tables
        if ("LINK_UNLINK".equals(action) && adminResources.length == 2 && "GROUP".equals(adminResources[0])) {
            PermissionType.VALUES.remove(name);

            final String resKey = PermissionType.getKey(action, adminResources);
            PermissionType.ACTION_RESOURCE.remove(resKey);
        }

    }

    /**
     * A null admResource2 means a single-resource lookup. Otherwise action must be non-null,
     * because equals is called on it. Example: ("LINK_UNLINK", "GROUP", "PRINCIPAL") returns
     * ASSIGN_GROUP_PRINCIPALS without touching any table.
     */
    public static PermissionType getPermissionType(final String action, final String admResource1, final String admResource2) {
        if (admResource2 == null) {
            return PermissionType.getPermissionType(action, admResource1);
        } else if (action.equals("LINK_UNLINK") && "GROUP".equals(admResource1) && "PRINCIPAL".equals(admResource2)) {
            return ASSIGN_GROUP_PRINCIPALS;
        } else if (action.equals("LINK_UNLINK") && "GROUP".equals(admResource1) && "GROUP".equals(admResource2)) {
            return ASSIGN_GROUP_GROUPS;
        } else {
            return PermissionType.getPermissionType(action, new String[] {admResource1, admResource2});

        }
    }

    public static PermissionType createPermissionType(final String name, final String action, final String admResource1, final String admResource2, final boolean allowExclusion, final boolean isRealmScopeOnly, final boolean limitDomainAndIS) {
        PermissionType permType = getPermissionType(action, admResource1, admResource2);
        if (permType != null) {
            // An existing type is accepted only if its name and all three flags match. For
            // example, name "ASSIGN_GROUP_GROUPS" with flags false, false, true on LINK_UNLINK
            // GROUP/GROUP returns that constant, while any differing flag throws.
            if (!(name.equals(permType.getName()) && allowExclusion == permType.isAllowExclusion() && isRealmScopeOnly == permType.isRealmScopeOnly() && limitDomainAndIS == permType.isLimitDomainAndISScopeRestriction())) {
                throw new IllegalArgumentException("There exists a permission type on the action " + action + " and resources (" + admResource1 + "," + admResource2 + ") but " + " name, realm scope flag, type exclusion are different.  Old value is " + permType.getName() + "/" + permType.isAllowExclusion() + ", new value is " + name + "/" + allowExclusion + ".");
            }

        } else {
            String[] resources = null;
            // A null or blank second resource gives a one-resource type; for example, admResource2
            // "  " yields {admResource1}.
            if (admResource2 == null || admResource2.trim().length() == 0) {
                resources = new String[] {admResource1};
            } else {
                resources = new String[] {admResource1, admResource2};
            }
            permType = new IMSPermissionType(name, action, resources, allowExclusion, isRealmScopeOnly, limitDomainAndIS);
        }
        return permType;
    }
}
