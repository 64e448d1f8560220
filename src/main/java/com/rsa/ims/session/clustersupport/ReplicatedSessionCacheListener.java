/*
 * Keeps the broadcasting behaviour inherited from JMS10ReplicationBroadcastingListener but gives
 * the added, removed and updated entry events empty bodies, so these cache events send nothing
 * from this class.
 */
package com.rsa.ims.session.clustersupport;

import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.rsa.ims.cache.clustersupport.JMS10ReplicationBroadcastingListener;

/**
 * Broadcasting listener that ignores cache entry events.
 */

public class ReplicatedSessionCacheListener extends JMS10ReplicationBroadcastingListener {

    public void cacheEntryAdded(CacheEntryEvent event) {
    }

    @Override
    public void cacheEntryRemoved(CacheEntryEvent event) {
    }

    @Override
    public void cacheEntryUpdated(CacheEntryEvent event) {
    }

}
