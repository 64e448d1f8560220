/*
 * Stand-in for com.vmware.vim.vmomi.server.exception.InvalidSignatureException of the web-service framework (not to be
 * had): the token a request carries cannot be accepted.
 */
package com.vmware.vim.vmomi.server.exception;

public class InvalidSignatureException extends Exception {
   private static final long serialVersionUID = 1L;

   public InvalidSignatureException(String message, Throwable cause) {
      super(message, cause);
   }
}
