/*
 * Keeps cache changes made during a Spring-managed transaction consistent with the transaction's
 * outcome. While the transaction is open, flushes and removes are applied at once with the ORIGIN
 * tag and recorded, and puts are only recorded. Duplicate records are dropped by equality.
 * afterCompletion replays the records, sets completed and clears the list, and from then on every
 * operation except put goes straight to the cache without the tag. The instance is bound as a
 * Spring resource keyed by the cache manager: resume binds it, while suspend and afterCompletion
 * unbind it.
 */
package com.rsa.ims.cache.impl;

import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * A TransactionSynchronization callback to allow for cache rollbacks in the case of a transaction
 * failure.  It does this by keeping a list of all events that occur within an
 * active transaction.
 *
 * <ul>
 * <li>Flush / Remove - applied immediately and applied again when the transaction completes,
 * whether it commits or rolls back.</li>
 * <li>Put - nothing is done on commit; on rollback the entry is flushed from the cache.</li>
 * </ul>
 */
public class CacheTransactionSynchronization extends TransactionSynchronizationAdapter {

    /**
     * Second argument to the cache calls made while the transaction is open, marking them as
     * coming from this synchronization.
     */
    public static final String ORIGIN              = "TXSYNC";

    /**
     * Type codes stored in FlushEvent.type and switched on in process and toString.
     */
    private static final int   FLUSH_ENTRY         = 0;

    private static final int   FLUSH_GROUP         = 1;

    private static final int   FLUSH_DATE          = 2;

    private static final int   REMOVE              = 3;

    /**
     * Constructor cast means only an IMSCacheManagerImpl is accepted; any other implementation
     * fails with ClassCastException.
     */
    protected IMSCacheManagerImpl  cacheManager;

    /**
     * Replayed in insertion order; contains is a linear equals scan, so each record costs time
     * proportional to the list size.
     */
    private final List<DelayedCacheEvent> delayedEvents    = new ArrayList<DelayedCacheEvent>();

    /**
     * Set once at the start of afterCompletion and never reset, so a completed instance stays in
     * direct mode.
     */
    private boolean            completed           = false;

    /**
     * Create the TransactionSynchronization callback.
     *
     * @param cacheManager the cache manager that this cache transaction synchronization is for.
     */
    public CacheTransactionSynchronization(IMSCacheManager cacheManager) {
        super();
        this.cacheManager = (IMSCacheManagerImpl) cacheManager;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.transaction.support.TransactionSynchronization #suspend()
     */
    public void suspend() {
        // Spring's unbindResource throws IllegalStateException when nothing is bound, so the check
        // makes a repeated suspend harmless.
        if (TransactionSynchronizationManager.hasResource(cacheManager)) {
            TransactionSynchronizationManager.unbindResource(cacheManager);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.transaction.support.TransactionSynchronization #resume()
     */
    public void resume() {
        TransactionSynchronizationManager.bindResource(cacheManager, this);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.transaction.support.TransactionSynchronization #afterCompletion(int)
     */
    @Override
    public void afterCompletion(int status) {

        completed = true;

        // Any status other than committed, including unknown, takes the rollback path.
        if (status == STATUS_COMMITTED) {
            // Loop through the un-managed event - this mirrors what would occur if no transaction
            // was active.
            for (DelayedCacheEvent event : delayedEvents) {
                event.process();
            }
        } else {
            for (DelayedCacheEvent event : delayedEvents) {
                event.processRollback();
            }
        }

        // Clear the delayed events and we are complete.
        delayedEvents.clear();
        // Unlike suspend this does not check first, so Spring throws IllegalStateException if the
        // manager is not bound at this point.
        TransactionSynchronizationManager.unbindResource(cacheManager);

    }

    /**
     * Returns the removed value from the tagged remove while open, and the untagged remove's value
     * once completed.
     */
    public Object remove(String key) {
        if (!completed) {
            Object ret = cacheManager.getCache().remove(key, ORIGIN);
            FlushEvent event = new FlushEvent(REMOVE, key);
            // Example: flushEntry("a") twice records one FlushEvent(FLUSH_ENTRY, "a"), but
            // remove("a") then flushEntry("a") records two because the types differ.
            if (!delayedEvents.contains(event)) {
                delayedEvents.add(event);
            }
            return ret;
        }
        return cacheManager.getCache().remove(key);
    }

    public void flushEntry(String key) {
        if (!completed) {
            cacheManager.getCache().flushEntry(key, ORIGIN);
            FlushEvent event = new FlushEvent(FLUSH_ENTRY, key);
            if (!delayedEvents.contains(event)) {
                delayedEvents.add(event);
            }
        } else {
            cacheManager.getCache().flushEntry(key);
        }
    }

    public void flushGroup(String group) {
        if (!completed) {
            cacheManager.getCache().flushGroup(group, ORIGIN);
            FlushEvent event = new FlushEvent(FLUSH_GROUP, group);
            if (!delayedEvents.contains(event)) {
                delayedEvents.add(event);
            }
        } else {
            cacheManager.getCache().flushGroup(group);
        }
    }

    public void flushAll(Date date) {
        if (!completed) {
            cacheManager.getCache().flushAll(date, ORIGIN);
            FlushEvent event = new FlushEvent(FLUSH_DATE, date);
            if (!delayedEvents.contains(event)) {
                delayedEvents.add(event);
            }
        } else {
            cacheManager.getCache().flushAll(date);
        }
    }

    /**
     * Leaves the cache untouched; once the transaction has completed, a put is ignored entirely.
     */
    public void put(String key, Object object) {
        if (!completed) {
            PutEvent event = new PutEvent(key, object);
            if (!delayedEvents.contains(event)) {
                delayedEvents.add(event);
            }
        }
    }

    /**
     * Only recorded group flushes count, not entry, date or remove records; after afterCompletion
     * the list is empty, so this returns false.
     */
    public boolean isGroupFlushed(String group) {
        for (Object o : delayedEvents) {
            if (o instanceof FlushEvent) {
                FlushEvent be = (FlushEvent) o;
                if (be.type == FLUSH_GROUP) {
                    if (group.equals(be.key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Cache delayed flush event.
     *
     */
    class FlushEvent implements DelayedCacheEvent {
        /**
         * One of the four type codes above; it selects the cache call and the cast applied to key.
         */
        int    type;

        /**
         * A String for entry, group and remove records, and a Date for FLUSH_DATE.
         */
        Object key;

        FlushEvent(int type, Object key) {
            this.type = type;
            this.key = key;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.rsa.ims.cache.impl.CacheTransactionSynchronization.DelayedCacheEvent#process()
         */
        public void process() {

            // Repeats the flush through the untagged cache methods; the casts rely on the key type
            // matching the type code.
            IMSCache cache = cacheManager.getCache();
            switch (type) {
                case FLUSH_ENTRY:
                    cache.flushEntry((String) key);
                    break;

                case FLUSH_GROUP:
                    cache.flushGroup((String) key);
                    break;

                case FLUSH_DATE:
                    cache.flushAll((Date) key);
                    break;

                case REMOVE:
                    cache.remove((String) key);
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.rsa.ims.cache.impl.CacheTransactionSynchronization.DelayedCacheEvent#processRollback()
         */
        public void processRollback() {
            // If we have flushed a cache entry, then there is nothing to rollback, we either flush
            // it at the end or we don't.
            process();
        }

        /**
         * Example: type FLUSH_GROUP with key "g" yields "[Flush key=g type=group]".
         */
        public String toString() {
            StringBuffer result = new StringBuffer("[Flush");
            result.append(" key=");
            result.append(key);
            switch (type) {
                case FLUSH_ENTRY:
                    result.append(" type=entry]");
                    break;

                case FLUSH_GROUP:
                    result.append(" type=group]");
                    break;

                case FLUSH_DATE:
                    result.append(" type=date]");
                    break;

                case REMOVE:
                    result.append(" type=removal]");

            }
            return result.toString();
        }

        /**
         * Two records are equal when both type and key match, with null keys equal only to null.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if ((other == null) || (getClass() != other.getClass())) {
                return false;
            }

            final FlushEvent otherEvent = (FlushEvent) other;
            if (type != otherEvent.type) {
                return false;
            }

            if (!(key != null ? key.equals(otherEvent.key) : otherEvent.key == null)) {
                return false;
            }

            return true;
        }

        public int hashCode() {
            int result;
            result = type;
            // Example: type 1 (group) with a key hash of 103 gives 29 * 1 + 103 = 132.
            result = 29 * result + (key != null ? key.hashCode() : 0);
            return result;
        }

    }

    /**
     * Records a put so that a rollback can undo it; the value is used only by toString.
     */
    class PutEvent implements DelayedCacheEvent {

        private final String key;

        private final Object value;

        PutEvent(String key, Object value) {
            this.value = value;
            this.key = key;
        }

        /**
         * On commit the entry is left in the cache.
         */
        public void process() {
        }

        public void processRollback() {
            // Removes the uncommitted value through the untagged flush.
            cacheManager.getCache().flushEntry(key);
        }

        public String toString() {
            StringBuffer result = new StringBuffer("[Put");
            result.append(" key=");
            result.append(key);
            result.append(" value=");
            result.append(value);
            result.append(']');
            return result.toString();
        }

        /**
         * Compares by key only, so a second put of the same key is not recorded, whatever its
         * value, and the first value stays in the record.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if ((other == null) || (getClass() != other.getClass())) {
                return false;
            }

            final PutEvent otherEvent = (PutEvent) other;
            if (!(key != null ? key.equals(otherEvent.key) : otherEvent.key == null)) {
                return false;
            }

            return true;
        }

        public int hashCode() {
            return (key != null ? key.hashCode() : 0);
        }
    }


    /**
     * Contract for recorded changes: afterCompletion calls process after a commit and
     * processRollback otherwise.
     */
    interface DelayedCacheEvent {

        void process();

        void processRollback();
    }


}
