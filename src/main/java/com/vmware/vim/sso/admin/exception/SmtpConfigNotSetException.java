package com.vmware.vim.sso.admin.exception;

/**
 * No SMTP configuration is set on the server.
 */
public class SmtpConfigNotSetException extends ServiceException {
   private static final long serialVersionUID = 1L;

   /**
    * Checked, so callers that need mail must handle the missing configuration.
    */
   public SmtpConfigNotSetException(String message) {
      super(message);
   }
}
