package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Managed binding of the SsoAdminReplicationService; every call completes through its Future.
 */
@managed
@versionClass(version1.class)
@wsdlName("SsoAdminReplicationService")
public interface ReplicationService extends ManagedObject {

   /**
    * Both replication calls declare Sso.AdminServer.Administer. The exported state arrives as a
    * Binary, the same type importFullState accepts.
    */
   @versionClass(version1.class)
   @wsdlName("ExportFullState")
   @privilege("Sso.AdminServer.Administer")
   void exportFullState(Future<Binary> future);

   @versionClass(version1.class)
   @wsdlName("ImportFullState")
   @privilege("Sso.AdminServer.Administer")
   void importFullState(@name("fullState") @versionClass(version1.class) Binary fullState,
         Future<Void> future);
}
