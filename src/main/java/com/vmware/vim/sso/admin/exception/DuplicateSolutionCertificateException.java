package com.vmware.vim.sso.admin.exception;

/**
 * A solution user with the same certificate subject is already registered.
 */
public class DuplicateSolutionCertificateException extends ServiceException {
   private static final long serialVersionUID = 1L;

   /**
    * Message and cause pass on unchanged. No certificate is kept.
    */
   public DuplicateSolutionCertificateException(String message, Throwable cause) {
      super(message, cause);
   }
}
