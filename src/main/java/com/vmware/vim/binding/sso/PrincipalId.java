package com.vmware.vim.binding.sso;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Principal identifier: the principal's name and the domain it belongs to.
 */
@versionClass(version1.class)
@wsdlName("SsoPrincipalId")
@data
@propertyOrder({"name", "domain"})
public class PrincipalId extends DynamicDataImpl {
    private static final long serialVersionUID = 1L;
    /**
    * Principal name.
    */
    public String name;
    /**
    * Domain the principal belongs to.
    */
    public String domain;

    // Leaves name and domain null. Both accessors lack @optional, so both are expected to be set.
    public PrincipalId() { }

    public PrincipalId(String name,String domain) {
        this.name = name;
        this.domain = domain;
    }
    @versionClass(version1.class)
    public String getName() {
        return name;
    }
    @versionClass(version1.class)
    public void setName(String name) {
        this.name = name;
    }
    @versionClass(version1.class)
    public String getDomain() {
        return domain;
    }
    @versionClass(version1.class)
    public void setDomain(String domain) {
        this.domain = domain;
    }

    // With name "svc" and domain unset, this prints "name = svc," and "domain = null" on separate
    // lines. The superclass text follows.
    public String toString() {
        StringBuilder objString = new StringBuilder(120);
        objString.append("com.vmware.vim.binding.sso.PrincipalId");
        objString.append(":\n");
        objString.append("name = ");
        objString.append(this.name);
        objString.append(",\n");
        objString.append("domain = ");
        objString.append(this.domain);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
