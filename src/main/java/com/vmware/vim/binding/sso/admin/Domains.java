/*
 * Holds a snapshot of domain configuration as a plain data object: an array of external domain
 * entries plus the names of the system and local OS domains. Values come in through either
 * constructor, the public fields or the setters, which all write the same fields without
 * validation. They go out through the getters or toString. The annotations on the class and
 * accessors give the property order and mark which properties are lists or optional, for the
 * binding layer that maps this object by its wsdl name.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.list;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Domains consist of external and system domains.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminDomains")
@data
@propertyOrder({"externalDomains", "systemDomainName", "localOSDomainName"})

public class Domains extends DynamicDataImpl {
    // Fixed serialization version; changing it makes instances serialized under the old value fail
    // to deserialize.
    private static final long serialVersionUID = 1L;
    /**
    * List of external domains connected to the PSC.
    */
    public ExternalDomain [] externalDomains;
    /**
    * Identification of the local system domain.
    */
    public String systemDomainName;
    /**
    * Identification of the local operating system domain
    */
    public String localOSDomainName;

    public Domains() { }

    // Stores the array reference as given, so later changes to the caller's array show through
    // externalDomains.
    public Domains(ExternalDomain [] externalDomains,String systemDomainName,String localOSDomainName) {
        this.externalDomains = externalDomains;
        this.systemDomainName = systemDomainName;
        this.localOSDomainName = localOSDomainName;
    }
    @list @optional @versionClass(version1.class)
    public ExternalDomain [] getExternalDomains() {
        return externalDomains;
    }
    @list @optional @versionClass(version1.class)
    public void setExternalDomains(ExternalDomain [] externalDomains) {
        this.externalDomains = externalDomains;    }
    
    // Unlike the other two properties, systemDomainName carries no @optional marker.
    @versionClass(version1.class)
    public String getSystemDomainName() {
        return systemDomainName;
    }
    @versionClass(version1.class)
    public void setSystemDomainName(String systemDomainName) {
        this.systemDomainName = systemDomainName;    }
    
    @optional @versionClass(version1.class)
    public String getLocalOSDomainName() {
        return localOSDomainName;
    }
    @optional @versionClass(version1.class)
    public void setLocalOSDomainName(String localOSDomainName) {
        this.localOSDomainName = localOSDomainName;    }
    
    public String toString() {
        StringBuilder objString = new StringBuilder(120);

        objString.append("com.vmware.vim.binding.sso.admin.Domains");
        objString.append(":\n");
        objString.append("externalDomains = ");
        // Appending an array prints its type and identity hash, not its elements; null fields
        // print as "null".
        objString.append(this.externalDomains);
        objString.append(",\n");
        objString.append("systemDomainName = ");
        objString.append(this.systemDomainName);
        objString.append(",\n");
        objString.append("localOSDomainName = ");
        objString.append(this.localOSDomainName);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());

        return objString.toString();
    }
}
