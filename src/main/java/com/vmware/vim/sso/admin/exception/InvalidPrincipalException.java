package com.vmware.vim.sso.admin.exception;

/**
 * The principal named does not exist or cannot be used for the request.
 */
public class InvalidPrincipalException extends ServiceException {
   private static final long serialVersionUID = 1L;

   private final String principal;

   public InvalidPrincipalException(String principal) {
      // The principal appears in the message and is kept for getPrincipal. Null prints as "null".
      super("Invalid principal: " + principal);
      this.principal = principal;
   }

   public InvalidPrincipalException(Throwable cause, String principal) {
      super("Invalid principal: " + principal, cause);
      this.principal = principal;
   }

   public String getPrincipal() {
      return principal;
   }
}
