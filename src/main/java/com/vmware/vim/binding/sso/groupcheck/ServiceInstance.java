package com.vmware.vim.binding.sso.groupcheck;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * The entry point of the group check service.
 */
@versionClass(version1.class)
@managed
@wsdlName("SsoGroupcheckServiceInstance")
public interface ServiceInstance extends ManagedObject {
   /**
    * Retrieve the service content, containing references to the other managed
    * objects used by this service.
    *
    * @return The service content.
    */
   @versionClass(version1.class)
   @privilege("System.Anonymous")
   @faults("SsoFaultInvalidCredentials")
   @wsdlName("SsoGroupcheckServiceInstance")
   void retrieveServiceContent(
      Future<ServiceContent> _result);
}
