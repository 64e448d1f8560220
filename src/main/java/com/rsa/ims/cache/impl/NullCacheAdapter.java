/*
 * Acts as a cache that keeps nothing, installed by IMSCacheManagerImpl in place of the in-memory
 * cache while capacity is 0. Writes and removes return null, flushes and setters do nothing, and
 * capacity, size and refresh period read as 0; the manager tests that 0 capacity to tell that the
 * adapter is active. Every get throws the same needs-refresh exception, so callers treat each
 * lookup as a miss and load the value themselves, while group and key-set lookups return empty
 * collections instead of throwing.
 */
package com.rsa.ims.cache.impl;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheEntryRefreshPolicy;
import com.rsa.ims.cache.IMSCacheInternal;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;

/**
 * Dummy cache to plug in as a level 2 cache when the cache capacity for the level 2 cache has been initialized to 0.
 */
public class NullCacheAdapter implements IMSCache, IMSCacheInternal {

    /**
     * Created once in the constructor and thrown by every get, so no exception is allocated per
     * lookup; its stack trace points to construction, not to the get that threw it.
     */
    private IMSCacheEntryNeedsRefreshException needsRefresh;

    public NullCacheAdapter() {
        needsRefresh = new IMSCacheEntryNeedsRefreshException(new NeedsRefreshException(null));
    }

    @Override
    public Object put(String key, Object content) {
        return null;
    }

    @Override
    public Object put(String key, Object content, String[] groups) {
        return null;
    }

    @Override
    public Object put(String key, Object content, IMSCacheEntryRefreshPolicy refreshPolicy) {
        return null;
    }

    @Override
    public Object put(String key, Object content, String[] groups, IMSCacheEntryRefreshPolicy refreshPolicy) {
        return null;
    }

    public Object put(String key, Object content, String[] groups, IMSCacheEntryRefreshPolicy refreshPolicy,
            String origin) {
        return null;
    }

    @Override
    public Object get(String key) throws IMSCacheEntryNeedsRefreshException {
        throw needsRefresh;
    }

    @Override
    public Object get(String key, int refreshPeriod) throws IMSCacheEntryNeedsRefreshException {
        throw needsRefresh;
    }

    @Override
    public Object get(String key, int refreshPeriod, String cronExpiry) throws IMSCacheEntryNeedsRefreshException {
        throw needsRefresh;
    }

    @Override
    public void cancelUpdate(String key) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void flushAll(Date date) {
    }

    @Override
    public void flushAll(Date date, String origin) {
    }

    @Override
    public void flushEntry(String key) {
    }

    @Override
    public void flushEntry(String key, String origin) {
    }

    @Override
    public void flushGroup(String group) {
    }

    @Override
    public void flushGroup(String group, String origin) {
    }

    @Override
    public int getCapacity() {
        return 0;
    }

    @Override
    public Set<?> getGroup(String groupName) throws IMSCacheEntryNeedsRefreshException {
        return Collections.EMPTY_SET;
    }

    @Override
    public Set<?> getGroup(String groupName, int refreshPeriod) throws IMSCacheEntryNeedsRefreshException {
        return Collections.EMPTY_SET;
    }

    @Override
    public Set<?> getGroup(String groupName, int refreshPeriod, String cronExpiry)
            throws IMSCacheEntryNeedsRefreshException {
        return Collections.EMPTY_SET;
    }

    @Override
    public Set<?> getKeysForGroup(String group) {
        return Collections.EMPTY_SET;
    }

    @Override
    public int getRefreshPeriod() {
        return 0;
    }

    @Override
    public void setCapacity(int capacity) {
    }

    @Override
    public void setRefreshPeriod(int refreshPeriod) {
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Object remove(String key) {
        return null;
    }

    @Override
    public Object remove(String key, String origin) {
        return null;
    }

    @Override
    public Map<?, ?> getMap() {
        return Collections.EMPTY_MAP;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
        // A zero-length array of the requested listener type, built reflectively, lets callers
        // loop over the result with no null check and no ClassCastException.
        return (T[]) Array.newInstance(listenerType, 0);
    }

}
