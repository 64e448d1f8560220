/*
 * Stores incomplete negotiation contexts by context id in a bounded LRU map. Retrieve removes the
 * entry, so each saved context is handed to one caller, who must save it again to continue. When
 * the map is full, saving a new id evicts the least recently used entry and disposes its context.
 * Map access is synchronized on this maintainer.
 */
package com.vmware.vim.sso.authnplugin;

import java.util.Map;

import org.apache.commons.collections.map.AbstractLinkedMap;
import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The most simple implementation of <code>IncompleteContextsMaintainer</code> with
 * basic LRU strategy for maintaining the size of the storage - when it reaches a
 * certain threshold, it removes the longest-unaccessed entries (LRU cache).
 */
public final class LruContextsMaintainer implements IncompleteContextsMaintainer {
   private static Log log = LogFactory.getLog(LruContextsMaintainer.class);

   private final Map<String, NegotiationContext> _contextMap;

   private static final class LruContextMap extends LRUMap {
      private static final long serialVersionUID = -1481736128173641257L;

      public LruContextMap(int maxCount) {
         super(maxCount);
      }

      @Override
      protected final boolean removeLRU(AbstractLinkedMap.LinkEntry entry) {
         try {
            // Dispose the evicted context so its resources are released
            NegotiationContext ctx = (NegotiationContext) entry.getValue();
            ctx.dispose();
         } catch (ClassCastException e) {
            log.error("Unsupported object type in LruContextsMaintainer", e);
         }

         return true;
      }
   }

   public LruContextsMaintainer(int maxCount) {
      if (maxCount <= 0)
         throw new IllegalArgumentException("Invalid maxCount: must be positive");
      // For example, with maxCount 100, saving a 101st distinct id evicts and disposes the oldest
      // context.
      _contextMap = new LruContextMap(maxCount);
   }

   @Override
   public NegotiationContext retrieve(String id) {
      ValidateUtil.validateNonNull("id", id);
      synchronized (this) {
         // Remove rather than get: a second retrieve of the same id returns null until the context
         // is saved again.
         return _contextMap.remove(id);
      }
   }

   @Override
   public void save(String id, NegotiationContext context) {
      ValidateUtil.validateNonNull("id", id);
      ValidateUtil.validateNonNull("context", context);
      NegotiationContext existingCtx;
      synchronized (this) {
         existingCtx = _contextMap.put(id, context);
      }
      if (existingCtx != context)
         log.warn("Logic warning: an existing context was replaced with different one. This might indicate a memory leak.");
   }

}
