package com.rsa.ims.instrumentation.monitor;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.opensymphony.oscache.base.events.CacheEntryEventListener;
import com.opensymphony.oscache.base.events.CacheGroupEvent;
import com.opensymphony.oscache.base.events.CacheMapAccessEvent;
import com.opensymphony.oscache.base.events.CacheMapAccessEventListener;
import com.opensymphony.oscache.base.events.CacheMapAccessEventType;
import com.opensymphony.oscache.base.events.CachePatternEvent;
import com.opensymphony.oscache.base.events.CachewideEvent;
import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.instrumentation.EventMeasureQueue;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Figures of one cache for the SNMP agent: its name, capacity and size, the share of reads that
 * hit, and how often it is flushed. The hits and flushes are counted by a listener that the
 * monitor registers on the cache.
 */
public class CacheMonitor implements CacheMapAccessEventListener, CacheEntryEventListener {
    /**
     * Atomic because cache listeners can be called from several threads at once.
     */
    private final AtomicLong hits = new AtomicLong(0);
    private final AtomicLong misses = new AtomicLong(0);
    private final AtomicLong flushes = new AtomicLong(0);
    private final EventMeasureQueue flushQueue = new EventMeasureQueue();
    private IMSCacheManager cacheManager;

    /**
     * Sets the monitored cache and starts counting its reads and flushes.
     */
    public void setCacheManager(IMSCacheManager cacheManager) {
        this.cacheManager = cacheManager;
        IMSCache cache = cacheManager.getCache();
        // Other cache types get no listener, so their hit rate and flush counts stay 0.
        if (cache instanceof Cache) {
            ((Cache) cache).addCacheEventListener(this);
        }
    }

    public String getName() {
        return cacheManager.getName();
    }

    public int getCapacity() {
        return cacheManager.getCacheCapacity();
    }

    public int getSize() {
        return cacheManager.size();
    }

    /**
     * @return the share of reads that found their entry, in percent; 0 before the first read
     */
    public int getHitRate() {
        long h = hits.get();
        long total = h + misses.get();
        // Long arithmetic, rounded down: 2 hits and 1 miss give 200 / 3 = 66.
        return total == 0 ? 0 : (int) (h * 100 / total);
    }

    public long getFlushCount() {
        return flushes.get();
    }

    /**
     * @return the flushes per second over the recent flushes
     */
    public int getFlushFrequency() {
        return Math.round(flushQueue.getEventsPerSecond());
    }

    public void accessed(CacheMapAccessEvent event) {
        // Every access type other than MISS counts as a hit, stale hits included.
        if (event.getEventType() == CacheMapAccessEventType.MISS) {
            misses.incrementAndGet();
        } else {
            hits.incrementAndGet();
        }
    }

    /**
     * The counter keeps the all-time total; the queue only feeds the recent rate.
     */
    private void flushed() {
        flushes.incrementAndGet();
        flushQueue.registerEvent();
    }

    public void cacheEntryFlushed(CacheEntryEvent event) {
        flushed();
    }

    public void cacheGroupFlushed(CacheGroupEvent event) {
        flushed();
    }

    public void cachePatternFlushed(CachePatternEvent event) {
        flushed();
    }

    /**
     * A whole-cache flush counts once, the same as a single entry flush.
     */
    public void cacheFlushed(CachewideEvent event) {
        flushed();
    }

    /**
     * Additions, removals and updates do not affect any figure.
     */
    public void cacheEntryAdded(CacheEntryEvent event) {
    }

    public void cacheEntryRemoved(CacheEntryEvent event) {
    }

    public void cacheEntryUpdated(CacheEntryEvent event) {
    }
}
