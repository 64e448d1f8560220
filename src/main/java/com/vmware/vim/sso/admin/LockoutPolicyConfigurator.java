package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Reads and changes the account lockout policy.
 */
public interface LockoutPolicyConfigurator {

   LockoutPolicy getLockoutPolicy() throws SystemException;

   /**
    * Takes a whole LockoutPolicy; there is no call to change a single setting.
    */
   void updateLockoutPolicy(LockoutPolicy policy) throws SystemException;
}
