/*
 * Holds one permission type and a set of excluded attribute GUIDs. Equality depends on the type
 * and the set, with a null set and an empty set counted as equal. The hash uses only the type, so
 * equal instances still hash alike.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.PermissionType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class Permission
        implements Cloneable {
    private PermissionType actionResource = null;
    private GUID[] excludedAttr = null;
    private Set<GUID> excludedSet = null;

    public Permission() {}

    public Permission(PermissionType pt) {
        this.actionResource = pt;
    }

    public void setPermissionType(PermissionType pt) {
        this.actionResource = pt;
    }

    /**
     * Rebuilds the set from the array and skips null entries. A null or empty array yields an
     * empty set, never null; for example, {g1, null, g1} gives {g1}.
     */
    public void setExcludedAttributes(GUID[] pAttr) {
        this.excludedAttr = pAttr;
        if (this.excludedAttr == null || this.excludedAttr.length <= 0) {
            this.excludedSet = new HashSet();
        } else {
            this.excludedSet = new HashSet();
            for (int i = this.excludedAttr.length - 1; i >= 0; --i) {
                if (this.excludedAttr[i] == null) continue;
                this.excludedSet.add(this.excludedAttr[i]);
            }
        }
    }

    /**
     * Stores the given set as is and leaves excludedAttr unchanged, so toString can still print
     * the earlier array.
     */
    public void setExcludedAttributes(Set<GUID> pAttr) {
        this.excludedSet = pAttr;
    }

    public Set<GUID> getExcludedAttributes() {
        return this.excludedSet;
    }

    public PermissionType getPermissionType() {
        return this.actionResource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Permission)) {
            return false;
        }
        Permission p = (Permission) o;
        // a null and an empty exclusion set are treated as equal
        return !(!this.actionResource.equals(p.actionResource) || (this.excludedSet == null || this.excludedSet.size() == 0 ? p.excludedSet != null && p.excludedSet.size() != 0 : !this.excludedSet.equals(p.excludedSet)));
    }

    @Override
    public int hashCode() {
        return this.actionResource == null ? 0 : this.actionResource.hashCode();
    }

    @Override
    public Object clone() {
        // The clone shares the PermissionType but gets its own set, rebuilt from an array copy. A
        // null set becomes an empty one, which still compares equal to the original through the
        // null/empty rule.
        Permission clonedPerm = new Permission();
        clonedPerm.setPermissionType(this.getPermissionType());
        clonedPerm.setExcludedAttributes(this.excludedSet == null ? null : this.excludedSet.toArray(new GUID[0]));
        return clonedPerm;
    }

    @Override
    public String toString() {
        return "Permission{actionResource=" + actionResource + ", excludedAttr=" + (excludedAttr == null ? null : Arrays.asList(excludedAttr)) + ", excludedSet=" + excludedSet + '}';
    }
}
