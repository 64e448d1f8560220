package com.vmware.vim.sso.admin.server.ims;

/**
 * The user name or password given does not authenticate the user.
 */
public class InvalidCredentialsException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   /**
    * Unchecked, unlike ServiceException, so it need not be declared along the call path.
    */
   public InvalidCredentialsException(String message) {
      super(message);
   }

   public InvalidCredentialsException(String message, Throwable cause) {
      super(message, cause);
   }
}
