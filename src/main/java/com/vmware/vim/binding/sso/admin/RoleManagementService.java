package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Managed binding of the SsoAdminRoleManagementService; every call completes through its Future.
 */
@managed
@versionClass(version1.class)
@wsdlName("SsoAdminRoleManagementService")
public interface RoleManagementService extends ManagedObject {

   /**
    * The two role queries need only System.Read. setRole below needs Sso.AdminServer.Administer.
    */
   @versionClass(version1.class)
   @wsdlName("HasRegularUserRole")
   @privilege("System.Read")
   void hasRegularUserRole(@name("principalIdVmodl") @versionClass(version1.class) PrincipalId principalIdVmodl,
         Future<Boolean> future);

   @versionClass(version1.class)
   @wsdlName("HasAdministratorRole")
   @privilege("System.Read")
   void hasAdministratorRole(@name("principalIdVmodl") @versionClass(version1.class) PrincipalId principalIdVmodl,
         Future<Boolean> future);

   /**
    * The role is a free-form String, and nothing in this interface limits its values. The outcome
    * is reported as a Boolean through the Future.
    */
   @versionClass(version1.class)
   @wsdlName("SetRole")
   @privilege("Sso.AdminServer.Administer")
   void setRole(@name("principalIdVmodl") @versionClass(version1.class) PrincipalId principalIdVmodl,
         @name("roleVmodl") @versionClass(version1.class) String roleVmodl,
         Future<Boolean> future);
}
