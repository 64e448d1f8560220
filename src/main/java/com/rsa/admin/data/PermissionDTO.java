package com.rsa.admin.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 *
 * Permission class. This class allows the caller to uniquely identify a
 * permission that it has set to an identity. You may also post a list of excluded
 * attributes for that permission.
 *
 */
public final class PermissionDTO implements Serializable {

    /**
     * Used by equals and hashCode, so it must be set before either is called.
     */
    private String type = null;

    private String[] excludedAttributes = null;

    static final long serialVersionUID = 4501116876162720707L;

    /**
     * Default constructor
     */
    public PermissionDTO() {
    }

    /**
     * Permission constructor
     *
     * @param type to set
     */
    public PermissionDTO(String type) {
        this.type = type;
    }

    /**
     * Gets the type
     *
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * Gets the excluded attributes
     *
     * @return the excluded attributes
     */
    public String[] getExcludedAttributes() {
        return this.excludedAttributes;
    }

    /**
     * Sets the type
     *
     * @param type
     *            to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets the excluded attributes
     *
     * @param excludedAttributes
     *            excluded attributes to set
     */
    public void setExcludedAttributes(String[] excludedAttributes) {
        this.excludedAttributes = excludedAttributes;
    }

    /**
     * Checks that the specified object "anObject" is equal to this object which is a permission.
     *
     * @param anObject
     *            to compare
     * @return true if equals, false otherwise
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        // A subclass instance can compare equal, but the class is final, so only PermissionDTO
        // qualifies.
        if (!(anObject instanceof PermissionDTO)) {
            return false;
        }
        PermissionDTO perm = (PermissionDTO) anObject;
        // Types must match exactly. A null or empty excluded list equals only another null or
        // empty list; otherwise both lists must have the same length and this list must contain
        // every entry of the other, so the order does not matter: {"a","b"} equals {"b","a"}.
        return (this.type.equals(perm.type)
                && ((this.excludedAttributes == null || this.excludedAttributes.length == 0)
                        ? (perm.excludedAttributes == null || perm.excludedAttributes.length == 0)
                        : (perm.excludedAttributes != null
                                && this.excludedAttributes.length == perm.excludedAttributes.length
                                && Arrays.asList(this.excludedAttributes).containsAll(
                                        Arrays.asList(perm.excludedAttributes)))));
    }

    /**
     * Computes the hash code, which is the hash code of the type.
     *
     * @return the hashcode
     */
    @Override
    public int hashCode() {
        // Only the type is hashed, which stays consistent with equals because equal permissions
        // always have equal types.
        return getType().hashCode();
    }
}
