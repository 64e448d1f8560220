/*
 * Checked exception carrying a message, a cause or both, thrown when a negotiation or a native GSS
 * call fails.
 */
package com.vmware.vim.sso.authnplugin;

/**
 * Thrown to indicate errors during a negotiation.
 */
public class NegotiationException extends Exception {
   private static final long serialVersionUID = -1954555572537841109L;

   public NegotiationException(String msg) {
      super(msg);
   }

   public NegotiationException(Throwable cause) {
      super(cause);
   }

   public NegotiationException(String msg, Throwable cause) {
      super(msg, cause);
   }
}
