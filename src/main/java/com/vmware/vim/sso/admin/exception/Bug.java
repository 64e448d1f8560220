package com.vmware.vim.sso.admin.exception;

/**
 * A state the code holds cannot happen has happened: a programming error.
 */
public class Bug extends InternalError {
   private static final long serialVersionUID = 1L;

   public Bug(String message) {
      super(message);
   }

   public Bug(String message, Throwable cause) {
      super(message, cause);
   }

   public Bug(Throwable cause) {
      // With no message given, it is built from the cause's toString with "Bug: " in front.
      super("Bug: " + cause, cause);
   }
}
