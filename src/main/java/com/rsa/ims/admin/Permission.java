package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.PermissionType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Class to encapsulate CRUD permission on principal for
 * domain or principal attributes.
 *
 */

public final class Permission implements Cloneable
{
    /**
     * Null until a type is given through the constructor or setPermissionType; equals and hashCode
     * accept null here.
     */
    private PermissionType actionResource = null;
    private GUID [] excludedAttr = null;
    private Set<GUID> excludedSet = null;

    /**
     * Leaves the type and both exclusion fields null; equals still matches this object to any
     * Permission with a null type and no exclusions.
     */
    public Permission() {
    }

    /**
     * Creates a Permission object
     * @param type         a valid PermissionType
     */
    public Permission(PermissionType type) {
        actionResource = type;
    }

    /**
     * This is to specify Create, Read, Update or Delete Domain or
     * principal(s)
     * @param type         a valid PermissionType
     */
    public void setPermissionType (PermissionType type) {
        actionResource = type;
    }

    /**
     * Takes an excluded set of attribute GUID that could not be read,
     * added or deleted for a CRUD on Domain,
     * or a set of principal GUIDs or
     * attribute GUIDs cannot be read to be used to apply CRUD on principals

     * @param excludeAttr      GUID array
     */
    public void setExcludedAttributes (GUID[] excludeAttr) {
        // The array is kept as given only for toString; equals, clone and the getter read
        // excludedSet alone.
        excludedAttr = excludeAttr;
        // A null or empty array yields an empty set rather than null, and null entries are
        // skipped, so {a, null, a} becomes a one-element set.
        if (excludedAttr != null && excludedAttr.length > 0) {
            excludedSet = new HashSet<GUID>();
            // Walks the array backwards; the order makes no difference because the result is a
            // HashSet.
            for (int i=excludedAttr.length-1; i>=0; i--) {
                if (excludedAttr[i] != null) {
                    excludedSet.add(excludedAttr[i]);
                }
            }
        }
        else {
            excludedSet = new HashSet<GUID>();
        }
    }

    /**
     * Stores the caller's set as is, null included, and leaves excludedAttr pointing at any
     * earlier array, so toString can show stale array content.
     */
    public void setExcludedAttributes (Set<GUID> excludeSet) {
        excludedSet = excludeSet;
    }

    public Set<GUID> getExcludedAttributes () {
        // Returns the stored set itself, so changes made through it alter this object's equals
        // result. It is null before either setter has run.
        return excludedSet;
    }

    /**
     * @return  PermissionType
     */
    public PermissionType getPermissionType () {
        return actionResource;
    }

    @Override
    public boolean equals (Object permission) {
        if (this == permission) { return (true); }

        //  check 'permission' for type
        if (!(permission instanceof Permission)) { return (false); }

        Permission type = (Permission)permission;

        if (actionResource == null ? type.actionResource != null
                : actionResource.equals(type.actionResource) == false) {return (false);}
        // A null excluded set and an empty one count as equal, so a Permission with no exclusions
        // matches another whatever way it was built.
        if (excludedSet == null || excludedSet.size() == 0) {
            if (type.excludedSet != null && type.excludedSet.size() != 0) {
                return false;
            }
        }
        else if (excludedSet != null && excludedSet.equals(type.excludedSet) == false) {
            return false;
        }

        //  same type and same excluded attributes
        return (true);
    }
    @Override
    public int hashCode () {
        // Only the permission type is hashed, which keeps equal objects hashing alike even when
        // null and empty excluded sets are treated as the same.
        return (actionResource == null) ? 0 : actionResource.hashCode();
    }

    @Override
    public Object clone()
    {
        // The copy gets a fresh set built from an array, so later changes to either object's set
        // do not reach the other; a null set becomes an empty one in the copy.
        Permission clone = new Permission();
        clone.setPermissionType (getPermissionType());
        // Entries go through the array setter, so a null element held by a set from
        // setExcludedAttributes(Set) is not carried into the copy. The copy's excludedAttr is this
        // new array, not the original's.
        clone.setExcludedAttributes (excludedSet == null ? null :
                                         excludedSet.toArray
                                             (new GUID[0]));
        return clone;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "actionResource=" + actionResource +
                ", excludedAttr=" + (excludedAttr == null ? null : Arrays.asList(excludedAttr)) +
                ", excludedSet=" + excludedSet +
                '}';
    }
}
