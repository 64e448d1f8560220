package com.vmware.vim.sso.admin.exception;

/**
 * The caller has not the rights the request needs.
 */
public class NoPermissionException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   /**
    * Extends RuntimeException, not ServiceException. It carries a message only, no cause.
    */
   public NoPermissionException(String message) {
      super(message);
   }
}
