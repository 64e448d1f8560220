/*
 * Sends each FlushAction to the cache flush handler registered for its target class. Handlers are
 * indexed by class once in setHandlers, which must run before flushCache. An action without a
 * matching handler is logged at verbose level and ignored.
 */
package com.rsa.riat.replication.internal;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.internal.action.FlushAction;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

public class ReplicationCacheFlushHelper {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(
            ReplicationCacheFlushHelper.class);

    private Map<Class<?>, ReplicationCacheFlushHandler> handlers;

    @Required
    public void setHandlers(final Collection<ReplicationCacheFlushHandler> handlers) {
        // When two handlers report the same class, the later one in the collection replaces the
        // earlier one.
        this.handlers = new HashMap<Class<?>, ReplicationCacheFlushHandler>(handlers.size());
        for (final ReplicationCacheFlushHandler handler : handlers) {
            this.handlers.put(handler.getClassHandled(), handler);
        }
    }

    public void flushCache(final FlushAction action) {
        // The lookup needs the exact class, so a handler for a superclass does not match a
        // subclass.
        final ReplicationCacheFlushHandler handler = handlers.get(action.getTargetClass());

        if (handler == null) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE,
                        "Unable to locate cache flush handler for Replicated Action " + action);
            }
            return;
        }

        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE,
                    "Flushing caches associated with: " + action.getTargetClass());
        }
        handler.flushCache(action);
    }
}
