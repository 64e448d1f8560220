/*
 * Exposes role queries and role assignment as VMODL service methods. Each method converts the
 * VMODL principal id to the internal type and hands the work to VmodlEnhancer.invokeVmodlMethod,
 * along with an audit text and a call body that uses the injected RoleManager. The two role checks
 * share invokeHasRole, which compares the user's current role with a minimum role. setRole passes
 * the role name through to RoleManager.setRole. Results and errors reach the caller through the
 * Future it supplies.
 */
package com.vmware.vim.sso.admin.vlsi;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.admin.RoleManagementService;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.VmodlTypeConversions;
import com.vmware.vim.sso.admin.vlsi.util.VmodlEnhancer;
import com.vmware.vim.sso.vlsi.RoleMapper;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * VLSI wrapper of {@link RoleManagementService}
 */
public class RoleManagementServiceImpl extends ManagedObjectBase implements RoleManagementService {

   private static final Log log = LogFactory.getLog(RoleManagementServiceImpl.class);

   /**
    * Every role lookup and role change is delegated here; the constructor asserts it is non-null.
    */
   private final RoleManager _roleManager;

   public RoleManagementServiceImpl(String moId, AdapterServer server, RoleManager roleManager) {
      super(moId, server);
      assert roleManager != null;
      _roleManager = roleManager;
   }

   @Override
   public void hasRegularUserRole(
         final PrincipalId principalIdVmodl,
         Future<Boolean> future) {
      invokeHasRole(VmodlTypeConversions.fromVmodl(principalIdVmodl), RoleMapper.Role.RegularUser, future);
   }

   @Override
   public void hasAdministratorRole(
         PrincipalId principalIdVmodl,
         Future<Boolean> future) {
      invokeHasRole(VmodlTypeConversions.fromVmodl(principalIdVmodl),
            RoleMapper.Role.Administrator, future);
   }

   @Override
   public void setRole(final PrincipalId principalIdVmodl,
         final String roleVmodl, Future<Boolean> future) {
      VmodlEnhancer.invokeVmodlMethod(
            new VmodlEnhancer.VmodlMethod<Boolean>() {
               @Override
               public String getAuditLog() {
                  return String.format("Setting %s role to %s",
                        roleVmodl, VmodlTypeConversions.fromVmodl(principalIdVmodl));
               }

               @Override
               public Boolean call() throws InvalidPrincipalException,
                     NotAuthenticatedException {
                  // Role.valueOf needs the string to match an enum constant name exactly,
                  // including case; any other value throws IllegalArgumentException and null
                  // throws NullPointerException. The boolean comes straight from the manager's
                  // report of whether the role changed.
                  return _roleManager.setRole((VmodlTypeConversions.fromVmodl(principalIdVmodl)),
                        RoleMapper.Role.valueOf(roleVmodl));
               }
            }, future, log);
   }

   private void
   invokeHasRole(final com.vmware.vim.sso.PrincipalId userId,
         final RoleMapper.Role role, Future<Boolean> future) {
      VmodlEnhancer.invokeVmodlMethod(
            new VmodlEnhancer.VmodlMethod<Boolean>() {
               @Override
               public String getAuditLog() {
                  return String.format("Checking %s role for user %s",
                        role.name(), userId);
               }

               @Override
               public Boolean call() throws InvalidPrincipalException,
                     SystemException, NotAuthenticatedException,
                     NoPermissionException {
                  // Enum compareTo follows the declaration order of RoleMapper.Role, so the check
                  // passes when the user's role is declared at or after the checked one, not only
                  // when it is equal.
                  return _roleManager.getRole(userId).compareTo(role) >= 0;
               }
            }, future, log);
   }
}
