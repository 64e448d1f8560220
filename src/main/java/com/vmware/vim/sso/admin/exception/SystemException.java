package com.vmware.vim.sso.admin.exception;

/**
 * Base of the unchecked exceptions of the admin API: the server failed to carry out the request.
 */
public class SystemException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public SystemException(String message) {
      super(message);
   }

   public SystemException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * With only a cause, the message becomes the cause's toString, or null when the cause is null.
    */
   public SystemException(Throwable cause) {
      super(cause);
   }
}
