/*
 * Keeps negotiation contexts whose multi-leg exchange is still open, keyed by a string id, in a
 * size-bounded LRU map. save stores a context between legs and retrieve removes it, handing
 * ownership back to the caller. When a save would go past maxCount, the least recently used entry
 * is evicted and its context disposed.
 */
package com.vmware.vim.sso.authnplugin;

import java.util.Map;

import org.apache.commons.collections.map.AbstractLinkedMap;
import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LruContextsMaintainer implements IncompleteContextsMaintainer {

   private static Log log = LogFactory.getLog(LruContextsMaintainer.class);

   private static final class LruContextMap extends LRUMap {
      private static final long serialVersionUID = -1481736128173641257L;

      public LruContextMap(int maxCount) {
         super(maxCount);
      }

      @Override
      @SuppressWarnings("rawtypes")
      protected final boolean removeLRU(AbstractLinkedMap.LinkEntry entry) {
         try {
            NegotiationContext ctx = (NegotiationContext) entry.getValue();
            ctx.dispose();
         } catch (ClassCastException e) {
            // A value that is not a NegotiationContext is only logged and is still evicted.
            log.error("Unsupported object type in LruContextsMaintainer", e);
         }
         return true;
      }
   }

   private final Map<String, NegotiationContext> _contextMap;

   public LruContextsMaintainer(int maxCount) {
      if (maxCount <= 0) {
         throw new IllegalArgumentException("Invalid maxCount: must be positive");
      }
      _contextMap = new LruContextMap(maxCount);
   }

   public NegotiationContext retrieve(String id) {
      ValidateUtil.validateNonNull("id", id);

      synchronized (this) {
         // remove rather than get: the caller now owns the context, and a second retrieve with the
         // same id returns null until it is saved again.
         return _contextMap.remove(id);
      }
   }

   public void save(String id, NegotiationContext context) {
      ValidateUtil.validateNonNull("id", id);
      ValidateUtil.validateNonNull("context", context);

      NegotiationContext existingCtx;
      synchronized (this) {
         // Putting to an existing key replaces the value without evicting anything.
         existingCtx = _contextMap.put(id, context);

      }
      // Re-saving the same instance is normal; a different one is only warned about, and the
      // replaced context is not disposed here.
      if (existingCtx != null && existingCtx != context) {
         log.warn("Logic warning: an existing context was replaced with different one. This might indicate a memory"
               + " leak.");
      }
   }

}
