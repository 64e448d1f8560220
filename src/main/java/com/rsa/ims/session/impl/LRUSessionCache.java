package com.rsa.ims.session.impl;

import com.opensymphony.oscache.base.CacheEntry;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 *
 * A basic LRU (least recently used) session cache implementation.
 */
public class LRUSessionCache extends AbstractSessionCache {
    private static final long serialVersionUID = -6847939303926694919L;

    /**
     * Maintains list of session keys in cache.
     */
    protected Set<String> set = new LinkedHashSet<String>();


    /**
     * Indicates whether or not sessions are being removed from the cache.
     * When set to true, the cache will have to wait before the
     * itemRetrieved method can proceed.
     */
    private volatile boolean removeInProgress = false;

    /**
     * Method called when Sessions are retrieved from cache. This method
     * updates the order of the cache based on the Session key when the
     * session is read. This method should be called when Sessions are
     * retrieved from cache.
     *
     * @param key The Session key.
     */
    @Override
    protected void itemRetrieved(Object key) {

        // While access is blocked, a retrieval leaves the order unchanged.
        if (isAccessBlocked())
            return;

        // Wait in 5 ms steps while removeItem runs, so a retrieval cannot reorder keys
        // mid-eviction. An interrupt is swallowed and the wait goes on.
        while(removeInProgress) {
            try {
                Thread.sleep(5);
            }
            catch (InterruptedException e) {}
        }

        synchronized (set) {
            // Remove then add moves the key to the tail, the most recently used end, leaving the
            // least recently used key at the head. A key that was absent is simply added.
            set.remove(key);
            // Keys must be Strings. Any other key type makes this cast throw after the remove has
            // already run.
            set.add((String)key);
        }
    }


    /**
     * Updates order of cache based on Session key, which
     * should be in MRU (most recently used) order.
     * This method should be called when Sessions are added to
     * the cache.
     *
     * @param key Session key.
     */
    @Override
    protected void itemPut(Object key) {
        // Unlike itemRetrieved, a put does not wait for removeInProgress. It only contends for the
        // set lock.
        synchronized (set) {
            // Same move-to-tail as a retrieval, so a fresh or re-put key becomes the most recently
            // used.
            set.remove(key);
            set.add((String)key);
        }
    }


    /**
     * Removes Session key from cache.
     * This method should be called when Sessions are removed from
     * the cache.
     *
     * @param key The Session key.
     */
    @Override
    protected void itemRemoved(Object key) {
        synchronized (set) {
            // Removing a key that is not present leaves the set unchanged.
            set.remove(key);
        }
    }


    /**
     * Removes the oldest item from the cache.
     * This method should be called when Sessions are removed from
     * the cache.
     *
     * The removeInProgress flag is consulted in order to
     * determine if the session cache is safe to process the
     * sessions items within itemRetrieved and any other overloaded
     * methods.
     */
    @Override
    protected Object removeItem() {

        // Raised before eviction so itemRetrieved holds off. It is cleared only after a key has
        // been taken.
        removeInProgress = true;  // set up cache for removal

        Object key = null;

        try {
            // removeFirst throws when the set is empty. The catch then polls every 5 ms until a
            // key appears, so eviction waits instead of failing.
            key = removeFirst();
        }
        catch (Exception e) {
            // Exception should occur if set is empty.

            while (true) {
                try {
                    Thread.sleep(5);
                }
                catch (InterruptedException e1) {}

                // The size is read without holding the set lock.
                if (set.size() == 0)
                    continue;

                try {
                    // Another thread may empty the set between the size check and this call, which
                    // is why a failure here falls back to waiting.
                    key = removeFirst();
                    break;
                }
                catch (Exception e2) {
                    // The set was emptied again before the removal; keep waiting.
                }
            }
        }

        // This is reached only after removeFirst has returned, so the returned key always came
        // from the head of the set.
        removeInProgress = false;  // cache is free now

        return key;
    }


    /**
     * Retrieves and removes the head of the set. Throws an
     * exception if the set is empty.
     *
     * @return the oldest Session in the cache.
     */
    private Object removeFirst() {
        // Every change to the key order locks this same set, so this removal cannot interleave
        // with a put or a retrieval.
        synchronized(set) {
            // The head is the least recently used key. next() throws NoSuchElementException on an
            // empty set, which removeItem relies on.
            Iterator it = set.iterator();
            Object key  = it.next();
            // The head is read and removed under one lock, so two evictions can never take the
            // same key.
            it.remove();
            return key;
        }
    }


    /**
     * Gets a list of the Sessions in cache.
     *
     * @return  A list of the Sessions in cache.
     */
    public Set<SessionImpl> getSessions() {
        synchronized (set) {
            // The set is locked while SessionSet is built, so no key can be added, moved or
            // evicted during construction.
            return new SessionSet(set);
        }
    }

    /**
     * Gets a copy of the list of Session keys in cache.
     *
     * @return  A copy of the list of Session keys in cache.
     */
    public Set<String> getSessionIds() {
        synchronized (set) {
            // LinkedHashSet keeps insertion order, so the copy lists keys oldest first. Changes to
            // the copy do not affect the cache.
            return new LinkedHashSet<String>(set);
        }
    }
    

    /**
     * Gets the identifier of the first/oldest Session in cache.
     *
     * @return The identifier of the first/oldest Session in cache.
     */
    public String getFirstKey() {
        synchronized(set) {
            // Returns the least recently used key. It throws NoSuchElementException when the cache
            // is empty.
            return set.iterator().next();
        }
    }
    

    /**
     * Returns a collection view of the values contained in this cache.
     */
    public Collection<CacheEntry> values() {
        // Unlike getSessions and getSessionIds, this takes no lock on the set.
        return  new ValueCollection(set);
    }
    
}
