package com.vmware.vim.sso.admin.client;

/**
 * The server does not accept the client's authentication data.
 */
public class InvalidCredentialsException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   /**
    * Unchecked. The cause holds the underlying fault or exception.
    */
   public InvalidCredentialsException(String message, Throwable cause) {
      super(message, cause);
   }
}
