package com.vmware.vim.sso.admin.exception;

/**
 * Base of the checked exceptions of the admin API: the request cannot be carried out for a reason
 * the caller can act on.
 */
public class ServiceException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * Message-only form, for failures with no underlying exception to chain.
    */
   public ServiceException(String message) {
      super(message);
   }

   public ServiceException(String message, Throwable cause) {
      super(message, cause);
   }
}
