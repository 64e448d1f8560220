package com.vmware.vim.sso.client.exception;

/**
 * The certificate of the server cannot be validated against the trusted certificates.
 */
public class CertificateValidationException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * Checked exception, so callers must handle an untrusted server certificate explicitly.
    */
   public CertificateValidationException(String message) {
      super(message);
   }

   public CertificateValidationException(String message, Throwable cause) {
      super(message, cause);
   }
}
