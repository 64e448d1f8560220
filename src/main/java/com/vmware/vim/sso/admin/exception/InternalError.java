package com.vmware.vim.sso.admin.exception;

/**
 * An unexpected failure inside the server.
 */
public class InternalError extends SystemException {
   private static final long serialVersionUID = 1L;

   /**
    * Shares its simple name with java.lang.InternalError. Outside this package only an explicit
    * import selects this class.
    */
   public InternalError(String message) {
      super(message);
   }

   public InternalError(String message, Throwable cause) {
      super(message, cause);
   }
}
