package com.vmware.vim.sso.client.exception;

/**
 * An unexpected failure in the client.
 */
public class InternalError extends RuntimeException {
   private static final long serialVersionUID = 1L;

   /**
    * Unchecked; wherever this class is imported, its name shadows java.lang.InternalError.
    */
   public InternalError(String message) {
      super(message);
   }

   public InternalError(String message, Throwable cause) {
      super(message, cause);
   }
}
