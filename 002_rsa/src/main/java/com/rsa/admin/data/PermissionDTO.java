/*
 * Describes one permission by a type string plus an optional list of excluded attribute names.
 * Equality compares the type and treats the excluded list as unordered, while the hash depends on
 * the type alone.
 */
package com.rsa.admin.data;

import java.io.Serializable;
import java.util.Arrays;

public final class PermissionDTO implements Serializable {

    private String type = null;
    private String[] excludedAttributes = null;

    static final long serialVersionUID = 4501116876162720707L;

    public PermissionDTO() {
        //Bean Constructor
    }

    public PermissionDTO(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String[] getExcludedAttributes() {
        return excludedAttributes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExcludedAttributes(String[] excludedAttributes) {
        this.excludedAttributes = excludedAttributes;
    }

    /**
     * Null and zero-length excluded lists count as the same. Otherwise both lists need the same
     * length, and every entry of the other list must appear in this one, in any order; for
     * example, {"cn","mail"} equals {"mail","cn"}, but not {"cn"}.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PermissionDTO)) {
            return false;
        }

        PermissionDTO dto = (PermissionDTO) o;
        return (type.equals(dto.type) &&
                ((excludedAttributes == null || excludedAttributes.length == 0) ?
                        (dto.excludedAttributes == null || dto.excludedAttributes.length == 0) :
                        (dto.excludedAttributes != null &&
                                excludedAttributes.length == dto.excludedAttributes.length &&
                                Arrays.asList(excludedAttributes).containsAll(
                                        Arrays.asList(dto.excludedAttributes)))));
    }

    /**
     * Only the type feeds the hash, which stays consistent with equals because equal objects must
     * have equal types; permissions that differ only in excluded attributes share a hash.
     */
    @Override
    public int hashCode() {
        return getType().hashCode();
    }


}
