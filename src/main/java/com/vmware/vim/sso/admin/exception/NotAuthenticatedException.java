package com.vmware.vim.sso.admin.exception;

/**
 * The caller is not authenticated.
 */
public class NotAuthenticatedException extends ServiceException {
   private static final long serialVersionUID = 1L;

   /**
    * The admin client turns this into InvalidCredentialsException for configurator and login
    * calls.
    */
   public NotAuthenticatedException(String message, Throwable cause) {
      super(message, cause);
   }
}
