package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Group details.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminGroupDetails")
@data
@propertyOrder({"description"})
public class GroupDetails extends DynamicDataImpl {
    private static final long serialVersionUID = 1L;
    /**
    * Group description.
    */
    public String description;

    // description is the only property and it is optional, so an instance whose description is
    // null is still complete.
    public GroupDetails() { }

    // The string is stored as given. Null and empty are both accepted.
    public GroupDetails(String description) {
        this.description = description;
    }
    @optional @versionClass(version1.class)
    public String getDescription() {
        return description;
    }
    @optional @versionClass(version1.class)
    public void setDescription(String description) {
        this.description = description;
    }

    // An unset description prints as "description = null".
    public String toString() {
        StringBuilder objString = new StringBuilder(80);
        objString.append("com.vmware.vim.binding.sso.admin.GroupDetails");
        objString.append(":\n");
        objString.append("description = ");
        objString.append(this.description);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
