/*
 * Gives each CacheEntryEventListener callback an empty body, so a subclass overrides only the
 * cache events it handles and the rest are ignored.
 */
package com.rsa.ims.cache.impl;

import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.opensymphony.oscache.base.events.CacheEntryEventListener;
import com.opensymphony.oscache.base.events.CacheGroupEvent;
import com.opensymphony.oscache.base.events.CachePatternEvent;
import com.opensymphony.oscache.base.events.CachewideEvent;

/**
 * No-op implementation of {@link CacheEntryEventListener}.
 */
public class CacheEventListenerAdapter implements CacheEntryEventListener {
    public CacheEventListenerAdapter() {
    }

    /**
     * A subclass gets no per-entry behaviour here, so an override needs no call to super.
     */
    public void cacheEntryAdded(CacheEntryEvent event) {
    }

    public void cacheEntryFlushed(CacheEntryEvent event) {
    }

    public void cacheEntryRemoved(CacheEntryEvent event) {
    }

    public void cacheEntryUpdated(CacheEntryEvent event) {
    }

    /**
     * Group, pattern and cache-wide flushes each arrive through their own callbacks, apart from
     * the per-entry ones.
     */
    public void cacheGroupFlushed(CacheGroupEvent event) {
    }

    public void cachePatternFlushed(CachePatternEvent event) {
    }

    public void cacheFlushed(CachewideEvent event) {
    }

}
