package com.vmware.vim.sso.admin.exception;

/**
 * The password does not meet the password policy.
 */
public class PasswordPolicyViolationException extends ServiceException {
   private static final long serialVersionUID = 1L;

   /**
    * Keeps the failure that rejected the password as the cause.
    */
   public PasswordPolicyViolationException(String message, Throwable cause) {
      super(message, cause);
   }
}
