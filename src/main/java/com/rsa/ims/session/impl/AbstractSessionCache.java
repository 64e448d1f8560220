/*
 * Base for a session cache built on a concurrent read cache. Subclasses supply the session and id
 * sets, and getUsers exposes a read-only view of the group keys. SessionSet presents sessions
 * either as a live view of the cache's entry set or as a snapshot of chosen keys. ValueCollection
 * gives the cache entries for a snapshot of keys. Lookups made while iterating set a per-thread
 * flag around get, so subclass code can tell them apart through isAccessBlocked.
 */
package com.rsa.ims.session.impl;

import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.algorithm.AbstractConcurrentReadCache;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractSessionCache extends AbstractConcurrentReadCache {

    /**
     * This per-thread marker is set only while the view iterators below call get; null means not
     * blocked.
     */
    private ThreadLocal<Boolean> blockAccess = new ThreadLocal<Boolean>();

    public abstract Set<SessionImpl> getSessions();

    public abstract Set<String> getSessionIds();

    public Set getUsers() {
        return Collections.unmodifiableSet(getGroupsForReading().keySet());
    }


    public String getFirstKey() {
        return null;
    }

    protected boolean isAccessBlocked() {
        return (blockAccess.get() != null);
    }

    void blockAccess() {
        blockAccess.set(Boolean.TRUE);
    }

    void unblockAccess() {
        blockAccess.set(null);
    }
    
    protected class SessionSet extends AbstractSet<SessionImpl> {
        protected Set<Map.Entry<String,CacheEntry>> cacheEntrySet = null;
        protected Collection<String> cacheKeys = null;
        
        /**
         * Live view over the cache's own entry set; cacheKeys stays null.
         */
        protected SessionSet() {
            cacheEntrySet = AbstractSessionCache.this.entrySet();
        }
        
        /**
         * Copies the keys, so later changes to the caller's collection do not affect iteration.
         * Duplicates collapse, order is kept, and cacheEntrySet stays null.
         */
        protected SessionSet(Collection<String> keys) {
            cacheKeys = new LinkedHashSet<String>(keys);
        }

        /**
         * In key form this counts snapshot keys, including ones whose entries have since been
         * removed, so it can exceed the number of sessions iteration yields.
         */
        public int size() {
            return (cacheEntrySet != null ? cacheEntrySet.size() : cacheKeys.size());
        }

        public Iterator<SessionImpl> iterator() {
            if (cacheEntrySet != null)
                return new CacheEntryIterator();
            else
                return new CacheKeyIterator();
        }
        
        private class CacheEntryIterator implements Iterator<SessionImpl> {
            private Iterator<Map.Entry<String,CacheEntry>> entryIterator = null;
            private Object lastReturned = null;
            
            protected CacheEntryIterator() {
                entryIterator = cacheEntrySet.iterator();
            }

            public boolean hasNext() {
                return entryIterator.hasNext();
            }

            /**
             * Skips entries whose CacheEntry is null. If the last remaining entry is null, it
             * returns null instead of throwing, so callers can receive a null element after
             * hasNext returned true.
             */
            public SessionImpl next() {
                while (true) {
                    Map.Entry<String,CacheEntry> entry = entryIterator.next();
                    lastReturned = entry.getKey();
                    CacheEntry ce = entry.getValue();
                    if (ce != null)
                        return (SessionImpl)ce.getContent();
                    if (! entryIterator.hasNext())
                        return null;
                }
            }

            public void remove() {
                if (lastReturned == null)
                    throw new IllegalStateException();
                // Removal goes through the iterator of the cache's entry set.
                entryIterator.remove();
            }
        }
        
        private class CacheKeyIterator implements Iterator<SessionImpl> {
            private Iterator<String> keysIterator = null;
            private String lastReturned = null;
            
            protected CacheKeyIterator() {
                keysIterator = cacheKeys.iterator();
            }

            public boolean hasNext() {
                return keysIterator.hasNext();
            }

            public SessionImpl next() {
                while (true) {
                    CacheEntry entry;
                    try {
                        lastReturned = keysIterator.next();
                        // The flag is set just around get and cleared in finally, so
                        // isAccessBlocked reports true only for this lookup, even if get throws.
                        blockAccess();
                        entry = (CacheEntry)AbstractSessionCache.this.get(lastReturned);
                    }
                    finally {
                        unblockAccess();
                    }
                    // Keys removed from the cache since the snapshot give null entries and are
                    // skipped; a missing final key makes next return null.
                    if (entry != null)
                        return (SessionImpl)entry.getContent();
                    if (! keysIterator.hasNext())
                        return null;
                }
            }

            public void remove() {
                if (lastReturned == null)
                    throw new IllegalStateException();
                // Drops the key from the snapshot and also removes its entry from the cache.
                keysIterator.remove();
                AbstractSessionCache.this.remove(lastReturned);
            }
        }
    }

    protected class ValueCollection extends AbstractCollection<CacheEntry> {
        private Collection<String> col;

        /**
         * Copies the keys into a fixed snapshot; entries are fetched only as iteration reaches
         * them.
         */
        protected ValueCollection(Collection<String> keys) {
            col = new LinkedHashSet<String>(keys);
        }

        public Iterator<CacheEntry> iterator() {
            return new ValueIterator(col.iterator());
        }

        public int size() {
            return col.size();
        }

        private class ValueIterator implements Iterator<CacheEntry> {
            private Iterator it = null;
            private Object lastReturned = null;

            ValueIterator(Iterator i) {
                it=i;
            }

            public boolean hasNext() {
                return it.hasNext();
            }

            public CacheEntry next() {
                lastReturned = it.next();
                try {
                    blockAccess();
                    // Returns null for a key no longer in the cache; unlike the set iterators,
                    // nothing is skipped.
                    return (CacheEntry)AbstractSessionCache.this.get(lastReturned);
                }
                finally {
                    unblockAccess();
                }
            }

            public void remove() {
                // Removes the key from the snapshot, then removes its entry from the cache.
                it.remove();
                if (lastReturned == null)
                    throw new IllegalStateException();
                AbstractSessionCache.this.remove(lastReturned);
            }
        }
    }
}
