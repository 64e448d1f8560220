/*
 * Declares admin-server queries about deployment: whether the server is multi-site, and two
 * configuration packages returned as Binary. All three methods are declared with
 * Sso.AdminServer.Administer and share the same four faults, including SsoFaultInternalFault.
 * retrieveReplicaConfigurationPackage also declares NotSupported.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

@managed
@versionClass(version1.class)
@wsdlName("SsoAdminDeploymentInformationService")
public interface DeploymentInformationService extends
      ManagedObject {

   @versionClass(version1.class)
   @wsdlName("IsMultiSiteDeployment")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials", "SsoFaultInternalFault"})
   public void isMultiSiteDeployment(Future<Boolean> _returnValue);

   /**
    * The package comes back as a Binary through the Future, not as structured data.
    */
   @versionClass(version1.class)
   @wsdlName("RetrieveHaBackupConfigurationPackage")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials", "SsoFaultInternalFault"})
   public void retrieveHaBackupConfigurationPackage(Future<Binary> _returnValue);

   /**
    * This is the only call here that declares NotSupported, so callers must handle it on top of
    * the common four faults.
    */
   @versionClass(version1.class)
   @wsdlName("RetrieveReplicaConfigurationPackage")
   @privilege("Sso.AdminServer.Administer")
   @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission",
         "SsoFaultInvalidCredentials", "SsoFaultInternalFault", "NotSupported"})
   public void retrieveReplicaConfigurationPackage(Future<Binary> _returnValue);
}
