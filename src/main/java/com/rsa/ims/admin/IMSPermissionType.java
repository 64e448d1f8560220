package com.rsa.ims.admin;

import com.rsa.common.PermissionType;

public final class IMSPermissionType extends PermissionType {

	static final long serialVersionUID = -2378561581580518088L;
	/**
	 * Built at class load; the constructor then removes them from the shared lookup maps, so only
	 * getPermissionType below returns them.
	 */
	protected static final PermissionType ASSIGN_GROUP_GROUPS = new IMSPermissionType("ASSIGN_GROUP_GROUPS", "LINK_UNLINK", new String[] { "GROUP", "GROUP" }, false, false, true, false);
	protected static final PermissionType ASSIGN_GROUP_PRINCIPALS = new IMSPermissionType("ASSIGN_GROUP_PRINCIPALS", "LINK_UNLINK", new String[] { "GROUP", "PRINCIPAL" }, false, false, true, false);

	private IMSPermissionType(final String name, final String action, final String[] adminResources, final boolean allowExclusion, final boolean realmScopeOnly,
			final boolean limitDomainAndISScopeRestriction, final boolean globalScope) {
		super(name, action, adminResources, allowExclusion, realmScopeOnly, limitDomainAndISScopeRestriction, true, globalScope);
		// Two-resource LINK_UNLINK types on GROUP are kept out of the parent's VALUES and
		// ACTION_RESOURCE maps, presumably filled by the super constructor, so parent lookups by
		// name or key do not find them.
		if ("LINK_UNLINK".equals(action) && (adminResources.length == 2) && "GROUP".equals(adminResources[0])) {
			VALUES.remove(name);
			final String key = PermissionType.getKey(action, adminResources);
			ACTION_RESOURCE.remove(key);
		}
	}

	/**
	 * Returns the permission type for the given parameters. Returns null if no permission type with
	 * the given actions and resources exist. Otherwise, returns the permission type that matches
	 * (action, resource1, resource2).
	 * @param action - the action
	 * @param resource1 - the object to be operated on
	 * @param resource2 - the second object to be operated on
	 * @return the PermissionType whose parameters match the input parameters, or null if none were
	 *         found
	 */
	public static PermissionType getPermissionType(final String action, final String resource1, final String resource2) {
		// A null second resource falls back to the single-resource lookup.
		if (resource2 == null) {
			return PermissionType.getPermissionType(action, resource1);
		}

		// These two pairs return the constants directly, because they are not present in the
		// parent's maps.
		if (action.equals("LINK_UNLINK") && "GROUP".equals(resource1) && "PRINCIPAL".equals(resource2)) {
			return ASSIGN_GROUP_PRINCIPALS;
		}
		if (action.equals("LINK_UNLINK") && "GROUP".equals(resource1) && "GROUP".equals(resource2)) {
			return ASSIGN_GROUP_GROUPS;
		}
		// Any other pair is looked up in the parent's registry; null if none exists.
		return PermissionType.getPermissionType(action, new String[] { resource1, resource2 });
	}

	/**
	 * Returns a permission type with the given information. IllegalArgumentException if there exists
	 * a permission type on the action and resources, but of different names or different parameters.
	 * @param name - the name of the permission type.
	 * @param action - the action for the permission type.
	 * @param resource1 - the object to be operated on
	 * @param resource2
	 * @param allowExclusion
	 * @param realmScopeOnly
	 * @param limitDomainAndISScopeRestriction
	 * @param globalScope
	 * @return the permission type
	 */
	public static PermissionType createPermissionType(final String name, final String action, final String resource1, final String resource2, final boolean allowExclusion, final boolean realmScopeOnly,
			final boolean limitDomainAndISScopeRestriction, final boolean globalScope) {

		// Reuses an existing type on a match; differing attributes for the same action and
		// resources raise an error.
		PermissionType perm = getPermissionType(action, resource1, resource2);
		if (perm != null) {
			// Every attribute must agree, so a second registration with a different name also
			// fails.
			if (!name.equals(perm.getName()) || (allowExclusion != perm.isAllowExclusion()) || (realmScopeOnly != perm.isRealmScopeOnly()) || (limitDomainAndISScopeRestriction != perm.isLimitDomainAndISScopeRestriction())
					|| (globalScope != perm.hasGlobalScope())) {
				throw new IllegalArgumentException("There exists a permission type on the action " + action + " and resources (" + resource1 + "," + resource2 + ") but "
						+ "name, realm scope flag, type exclusion flag, scope restriction flag, " + "and global scope flag are different. " + "Old value is " + "name: " + perm.getName() + " "
						+ "realm scope: " + perm.isRealmScopeOnly() + " " + "type exclusion: " + perm.isAllowExclusion() + " " + "domain and is scope restriction: "
						+ perm.isLimitDomainAndISScopeRestriction() + " " + "global scope: " + perm.hasGlobalScope() + ", new value is " + "name: " + name + " " + "realm scope: " + realmScopeOnly + " "
						+ "type exclusion: " + allowExclusion + " " + "domain and is scope restriction: " + limitDomainAndISScopeRestriction + " " + "global scope: " + globalScope + ".");
			}

		}
		else {
			String[] adminResource = (String[]) null;
			// A blank or null second resource makes a one-resource type, e.g. ("GROUP", " ") gives
			// ["GROUP"].
			if ((resource2 == null) || (resource2.trim().length() == 0)) {
				adminResource = new String[] { resource1 };
			}
			else {
				adminResource = new String[] { resource1, resource2 };
			}
			// The constructor may drop the new type from the shared maps, so a later call with the
			// same arguments may create it again.
			perm = new IMSPermissionType(name, action, adminResource, allowExclusion, realmScopeOnly, limitDomainAndISScopeRestriction, globalScope);
		}
		return perm;
	}
}
