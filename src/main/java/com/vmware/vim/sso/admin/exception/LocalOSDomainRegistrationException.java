package com.vmware.vim.sso.admin.exception;

/**
 * The local OS domain cannot be registered, e.g. because it already is.
 */
public class LocalOSDomainRegistrationException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   /**
    * Extends RuntimeException directly, not ServiceException, so a handler that catches
    * ServiceException misses it.
    */
   public LocalOSDomainRegistrationException(String message) {
      super(message);
   }
}
