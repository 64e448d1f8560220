package com.vmware.vim.sso.admin.exception;

/**
 * The password policy given is not valid.
 */
public class InvalidPasswordPolicyException extends ServiceException {
   private static final long serialVersionUID = 1L;

   /**
    * Message and cause pass on unchanged.
    */
   public InvalidPasswordPolicyException(String message, Throwable cause) {
      super(message, cause);
   }
}
