package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.impl.SecurityTokenServiceImpl;

/**
 * Creates token service clients.
 */
public final class DefaultSecurityTokenServiceFactory {

   /**
    * This makes a new client on every call; nothing is cached or shared.
    */
   public static SecurityTokenService getSecurityTokenService(SecurityTokenServiceConfig config) {
      return new SecurityTokenServiceImpl(config);
   }

   private DefaultSecurityTokenServiceFactory() {
   }
}
