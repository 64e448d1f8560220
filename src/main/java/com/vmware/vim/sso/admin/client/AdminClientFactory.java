package com.vmware.vim.sso.admin.client;

/**
 * Creates admin clients of one server.
 */
public interface AdminClientFactory {

   /**
    * @throws InvalidCredentialsException the authentication data is not accepted
    */
   AdminClient createAdminClient(ClientConfiguration config) throws InvalidCredentialsException;
}
