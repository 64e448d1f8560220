/*
 * Stand-in for com.vmware.vim.vmomi.server.Authorizer of the web-service framework (not to be had):
 * decides, before a managed method runs, whether its caller may call it.
 */
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SecurityError;

import java.util.List;

public interface Authorizer {

   /** A privilege asked for on a managed object. */
   public static final class MoRefPrivilege {
      private final ManagedObjectReference moRef;
      private final String privilegeId;

      public MoRefPrivilege(ManagedObjectReference moRef, String privilegeId) {
         this.moRef = moRef;
         this.privilegeId = privilegeId;
      }

      public ManagedObjectReference getMoRef() {
         return moRef;
      }

      public String getPrivilegeId() {
         return privilegeId;
      }
   }

   /** Receives the authorizer's decision. */
   public interface Future {
      void setAuthorized();

      void setSecurityError(SecurityError error);
   }

   void authorize(Activation activation, List<MoRefPrivilege> moRefPrivileges, Future future);
}
