package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A group of principals.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminGroup")
@data
@propertyOrder({"id", "alias", "details"})
public class Group extends DynamicDataImpl {
    // Under Java serialization, changing this value makes instances written by earlier builds of
    // this class unreadable.
    private static final long serialVersionUID = 1L;
    /**
    * Group identifier.
    */
    public PrincipalId id;
    /**
    * Group identifier in the alias domain, if any.
    */
    public PrincipalId alias;
    /**
    * Group details.
    */
    public GroupDetails details;

    // Leaves id, alias and details null. Only alias is marked @optional, so id and details are
    // expected to be set.
    public Group() { }

    // The PrincipalId and GroupDetails objects are kept by reference. Changing them later through
    // the caller's handle also changes this group.
    public Group(PrincipalId id,PrincipalId alias,GroupDetails details) {
        this.id = id;
        this.alias = alias;
        this.details = details;
    }
    @versionClass(version1.class)
    public PrincipalId getId() {
        return id;
    }
    @versionClass(version1.class)
    public void setId(PrincipalId id) {
        this.id = id;
    }
    @optional @versionClass(version1.class)
    public PrincipalId getAlias() {
        return alias;
    }
    @optional @versionClass(version1.class)
    public void setAlias(PrincipalId alias) {
        this.alias = alias;
    }
    @versionClass(version1.class)
    public GroupDetails getDetails() {
        return details;
    }
    @versionClass(version1.class)
    public void setDetails(GroupDetails details) {
        this.details = details;
    }

    // id and alias print as full PrincipalId blocks through their own toString, or as "null" when
    // unset.
    public String toString() {
        StringBuilder objString = new StringBuilder(160);
        objString.append("com.vmware.vim.binding.sso.admin.Group");
        objString.append(":\n");
        objString.append("id = ");
        objString.append(this.id);
        objString.append(",\n");
        objString.append("alias = ");
        objString.append(this.alias);
        objString.append(",\n");
        objString.append("details = ");
        objString.append(this.details);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
