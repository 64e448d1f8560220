package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.ServerConfigurator;

/**
 * Remote access to the admin services of a server.
 */
public interface AdminClient {

   /**
    * Calls made through the configurator use this client's session. They cannot be used after
    * dispose.
    */
   ServerConfigurator getServerConfigurator();

   Replication getReplication();

   /** Releases the client; it cannot be used afterwards. */
   void dispose();
}
