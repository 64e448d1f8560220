package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.InvalidPasswordPolicyException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Reads and changes the password policy of the local domain.
 */
public interface PasswordPolicyConfigurator {

   PasswordPolicy getLocalPasswordPolicy() throws SystemException;

   /**
    * A rejected policy raises its own exception, separate from a server-side SystemException.
    */
   void updateLocalPasswordPolicy(PasswordPolicy policy) throws InvalidPasswordPolicyException, SystemException;
}
