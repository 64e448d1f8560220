package com.vmware.vim.sso.client.exception;

/**
 * The token service refused to issue the token, e.g. because the credentials are wrong.
 */
public class TokenRequestRejectedException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * Checked; acquireToken raises it when the response holds a SOAP fault.
    */
   public TokenRequestRejectedException(String message) {
      super(message);
   }

   public TokenRequestRejectedException(String message, Throwable cause) {
      super(message, cause);
   }
}
