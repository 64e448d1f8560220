package com.rsa.ims.cache.impl;

import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.opensymphony.oscache.base.events.CacheGroupEvent;
import com.opensymphony.oscache.base.events.CachewideEvent;
import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * CacheEventListener that copies cache instructions (flush) to an other L2 cache without interacting with the level 1
 * cache.
 */
public class Level2CacheEventListener extends CacheEventListenerAdapter {

    private Collection<IMSCache> level2Caches;

    /**
     * The underlying caches are captured when this setter runs, so those managers must already be
     * initialized; a later capacity change on them is not seen here.
     */
    public void setLevel2Caches(Collection<IMSCacheManager> level2Caches) {
        this.level2Caches = new ArrayList<IMSCache>(level2Caches.size());
        for (IMSCacheManager mgr : level2Caches) {
            this.level2Caches.add(mgr.getCache());
        }
    }

    @Override
    public void cacheEntryFlushed(CacheEntryEvent event) {
        // Passing the event origin on lets the level 2 cache tell where the flush started.
        for (IMSCache cache : this.level2Caches) {
            // Clear up the entry from the level 2 cache
            cache.flushEntry(event.getKey(), event.getOrigin());
        }
    }

    @Override
    public void cacheFlushed(CachewideEvent event) {
        for (IMSCache cache : this.level2Caches) {
            // Clear up the cache from the level 2 cache
            cache.flushAll(event.getDate(), event.getOrigin());
        }
    }

    @Override
    public void cacheGroupFlushed(CacheGroupEvent event) {
        for (IMSCache cache : this.level2Caches) {
            // Clear up the group from the level 2 cache
            cache.flushGroup(event.getGroup(), event.getOrigin());
        }
    }
}
