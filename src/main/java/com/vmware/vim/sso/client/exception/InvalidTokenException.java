package com.vmware.vim.sso.client.exception;

/**
 * The token cannot be accepted: it is malformed, its signature does not verify against the trusted certificates, or it is not valid at this time.
 */
public class InvalidTokenException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * Checked; acquireToken raises it when the service response carries no SAML assertion.
    */
   public InvalidTokenException(String message) {
      super(message);
   }

   public InvalidTokenException(String message, Throwable cause) {
      super(message, cause);
   }
}
