package com.vmware.vim.sso.authnplugin;

/**
 * Each create call returns a new, separately owned context that the caller must dispose.
 */
public interface NegotiationContextFactory {

   /**
    * Creates a new instance of {@link NegotiationContext}.
    *
    * @return a new NegotiationContext instance
    * @throws NegotiationException
    */
   NegotiationContext create() throws NegotiationException;
}
