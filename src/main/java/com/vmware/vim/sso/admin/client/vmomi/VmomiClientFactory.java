package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.sso.admin.client.AdminClientFactory;

/**
 * Creates factories of admin clients that reach the admin web service.
 */
public final class VmomiClientFactory {

   /**
    * SSL setup runs in the factory's constructor, so an SSL misconfiguration fails here with
    * InternalError.
    */
   public static AdminClientFactory createAdminClientFactory(VmomiClientConfiguration config) {
      if (config == null) {
         throw new IllegalArgumentException("A configuration is required");
      }
      return new VmomiAdminClientFactory(config);
   }

   private VmomiClientFactory() {
   }
}
