package com.rsa.ims.session.impl;

import com.opensymphony.oscache.base.CacheEntry;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 *
 * A basic FIFO (first in, first out) session cache implementation.
 */
public class FIFOSessionCache extends AbstractSessionCache {
    private static final long serialVersionUID = 20060806L;

    /**
     * Maintains list of session keys in cache.
     */
    protected Set<String> set = new LinkedHashSet<String>();

    /**
     * Gets the oldest Session key in the cache.
     *
     * @return  The oldest Session key in the cache.
     */
    public String getFirstKey() {
        // The head of a LinkedHashSet is the earliest inserted key. On an empty cache next()
        // throws NoSuchElementException, so callers must not assume a key exists.
        synchronized(set) {
            return set.iterator().next();
        }
    }

    /**
     * Gets a copy of the list of Session keys in cache.
     *
     * @return  A copy of the list of Session keys in cache.
     */
    public Set<String> getSessionIds() {
        synchronized (set) {
            // The copy is made under the lock, so callers can iterate it while puts and removals
            // go on. It keeps the same oldest-first order.
            return new LinkedHashSet<String>(set);
        }
    }
    
    /**
     * Gets a list of the Sessions in cache.
     *
     * @return  A list of the Sessions in cache.
     */
    public Set<SessionImpl> getSessions() {
        synchronized (set) {
            return new SessionSet(set);
        }
    }    
    
    /**
     * Return a collection view of the values contained in this cache.
     *
     * @return The values contained in this cache.
     */
    public Collection<CacheEntry> values() {
        // No lock is taken here. The view is built over the live key set, not over a copy made at
        // this point.
        return new ValueCollection(set);
    }

    /**
     * Updates the order of the cache based on the Session key.
     * This method should be called when Sessions are added to
     * the cache.
     *
     * @param key The Session key.
     */
    @Override
    protected void itemPut(Object key) {
        synchronized (set) {
            // A key that is already present keeps its place. Putting it again does not move it to
            // the tail, which keeps eviction order by first insertion.
            if (!set.contains(key)) {
                set.add((String)key);
            }
        }
    }

    /**
     * Removes a Session key from the cache.
     * This method should be called when Sessions are removed from
     * the cache.
     *
     * @param key The Session key.
     */
    @Override
    protected void itemRemoved(Object key) {
        synchronized (set) {
            set.remove(key);
        }
    }

    /**
     * Method called when Sessions are retrieved.
     *
     * A FIFO cache does not change its order on retrieval, so
     * nothing is done here.
     *
     * This method should be called when Sessions are retrieved from
     * the cache.
     *
     * @param key The Session key.
     */
    @Override
    protected void itemRetrieved(Object key) {
        // Do not need to track for FIFO, fall-through.
    }

    /**
     * Gets the oldest item in the cache and removes it from the set
     *
     * @return  The oldest Session in the cache.
     */
    @Override
    protected Object removeItem() {
        // Get and remove head of set.
        synchronized(set) {
            // Removing through the iterator drops the head without a second lookup. An empty set
            // makes next() throw NoSuchElementException.
            Iterator it = set.iterator();
            Object key  = it.next();
            it.remove();
            return key;
        }
    }
}
