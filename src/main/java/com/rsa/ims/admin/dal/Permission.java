/*
 * Describes one permission as an action, up to two resource names, a condition and a set of
 * attribute ids, with value equality over those fields. Its hash comes from the permission type
 * looked up from the action and the two resource names.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.common.PermissionType;
import com.rsa.ims.admin.IMSPermissionType;

import java.util.Set;

public class Permission {
    private GUID id;
    private String condition;
    private String action;
    private String res1Name;
    private String res2Name;

    private Set<GUID> attributes;

    public GUID getId() {
        return this.id;
    }

    public void setId(GUID id) {
        this.id = id;
    }

    public String getCondition() {
        return this.condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRes1Name() {
        return this.res1Name;
    }

    public void setRes1Name(String res1Name) {
        this.res1Name = res1Name;
    }

    public String getRes2Name() {
        return this.res2Name;
    }

    public void setRes2Name(String res2Name) {
        this.res2Name = res2Name;
    }

    public Set<GUID> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(Set<GUID> attributes) {
        this.attributes = attributes;
    }

    @Override
	public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Permission)) {
            return false;
        }

        Permission p = (Permission)o;
        // Each field is compared null-safely, so two nulls match. The id is not compared, so
        // permissions with different ids but equal content are equal.
        boolean b = (this.action == null ? p.action == null : this.action.equals(p.action));
        b = b && (this.res1Name == null ? p.res1Name == null : this.res1Name.equals(p.res1Name));
        b = b && (this.res2Name == null ? p.res2Name == null : this.res2Name.equals(p.res2Name));
        b = b && (this.condition == null ? p.condition == null : this.condition.equals(p.condition));
        b = b && (this.attributes == null ? p.attributes == null : this.attributes.equals(p.attributes));
        return b;
    }

    /**
     * Only action and the two resource names feed the hash. Permissions that differ only in
     * condition or attributes share a hash yet stay unequal, and equal permissions always reach
     * the same lookup.
     */
    @Override
	public int hashCode() {
        return getPermissionType().hashCode();
    }

    public PermissionType getPermissionType() {
        return IMSPermissionType.getPermissionType(this.action, this.res1Name, this.res2Name);
    }
}
