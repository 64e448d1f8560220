package com.vmware.vim.sso.authnplugin;

/**
 * This interface abstracts the strategy for storing and removing the map of the contexts.
 */
public interface IncompleteContextsMaintainer {

   /**
    * Returns the context saved under the id, or null if none is held; the LRU implementation also
    * removes it, so a caller owns what it gets back.
    */
   NegotiationContext retrieve(String contextId);

   /**
    * Stores a context that has not finished negotiating so a later request with the same id can
    * continue it.
    */
   void save(String contextId, NegotiationContext context);
}
