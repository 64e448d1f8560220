/*
 * Flushes caches for one target class named by a FlushAction.
 */
package com.rsa.riat.replication.internal;

import com.rsa.riat.replication.internal.action.FlushAction;

public interface ReplicationCacheFlushHandler {
    Class<?> getClassHandled();

    void flushCache(final FlushAction action);
}
