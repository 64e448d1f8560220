/*
 * Declares the managed entry-point object whose single call hands back a ServiceContent. The
 * result arrives through the supplied Future, not through a return value.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Marked managed and extends ManagedObject, so it describes a server-side object, unlike the data
 * classes here.
 */
@managed
@versionClass(version1.class)
@wsdlName("SsoAdminServiceInstance")
public interface ServiceInstance extends ManagedObject {

    /**
     * Returns the global ServiceContent of the server.
     */
    @versionClass(version1.class)
    @wsdlName("SsoAdminServiceInstance")
    @privilege("System.Anonymous")
    @faults({"SsoFaultInvalidCredentials"})
    void retrieveServiceContent(
        Future<ServiceContent> __completion);

}
