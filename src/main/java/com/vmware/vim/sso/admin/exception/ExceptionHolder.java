package com.vmware.vim.sso.admin.exception;

/**
 * Carries a checked exception through code that may only throw unchecked ones; the original is
 * the cause.
 */
public class ExceptionHolder extends SystemException {
   private static final long serialVersionUID = 1L;

   /**
    * Callers reach the carried checked exception through getCause.
    */
   public ExceptionHolder(Throwable cause) {
      super(cause);
   }

   public ExceptionHolder(String message, Throwable cause) {
      super(message, cause);
   }
}
