/*
 * Wraps an OSCache administrator around an IMSCache and adds transaction awareness. When the
 * manager is transactional and Spring transaction synchronization is active on the thread,
 * flushes, puts and removes go through a per-transaction synchronization object; otherwise they go
 * straight to the cache. The constructor merges the configuration, init builds the in-memory
 * cache, attaches listeners and publishes it, and destroy tears it down. Until init runs, and
 * after destroy, cache is null and any call that reaches getCache throws IllegalStateException.
 * The cache field points either to the standard in-memory cache or, while capacity is 0, to a
 * NullCacheAdapter that stores nothing, and standardCache keeps the real cache for when capacity
 * rises again.
 */
package com.rsa.ims.cache.impl;

import com.opensymphony.oscache.base.AbstractCacheAdministrator;
import com.opensymphony.oscache.base.InitializationException;
import com.opensymphony.oscache.base.LifecycleAware;
import com.opensymphony.oscache.base.events.CacheEntryEventListener;
import com.opensymphony.oscache.base.events.CacheEventListener;
import com.rsa.common.SystemException;
import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheEntryRefreshPolicy;
import com.rsa.ims.cache.IMSCacheInternal;
import com.rsa.ims.cache.SynchAware;
import com.rsa.ims.cache.UpdatableCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Implementation of UpdatableCacheManager. Provides a transactional version of OSCACHE.
 */
public class IMSCacheManagerImpl extends AbstractCacheAdministrator implements UpdatableCacheManager, BeanNameAware,
        SynchAware {

    private static final long serialVersionUID = -8747027623336468813L;

    private static final TraceLog TRACE = TraceLog.getTraceLogger(IMSCacheManagerImpl.class);

    /**
     * Classpath resource read by loadProps; its entries fill in any key the constructor's
     * Properties lacks, and an IOException while reading it ends construction with a
     * SystemException.
     */
    private static final String PROPERTIES_FILENAME = "/imscache.properties";

    /**
     * Refresh period used when "cache.refresh" is absent or is not a base-10 integer.
     */
    private static final int DEFAULT_REFRESH_PERIOD = 600;

    /**
     * Cache that every operation delegates to: null before init and after destroy, otherwise
     * standardCache, or a NullCacheAdapter while capacity is 0.
     */
    private IMSCache cache = null;
    /**
     * Real in-memory cache built by init, kept while cache points to the NullCacheAdapter so that
     * a later non-zero capacity can switch back to it.
     */
    private IMSCacheImpl standardCache = null;

    private String beanName = null;

    /**
     * Configured refresh period that init passes to the new cache; setRefreshPeriod also updates
     * it, so the value set before init is the one that gets used.
     */
    private int refreshPeriod;
    /**
     * Extra listeners attached by init; the setter may replace the list or set it to null, which
     * init tolerates, and a change after init has no effect because listeners are attached only
     * there.
     */
    private List<CacheEventListener> cacheEventListeners = new ArrayList<CacheEventListener>();
    /**
     * When false, flushes, puts and removes go straight to the cache even inside a Spring
     * transaction.
     */
    private boolean transactional = true;

    @SuppressWarnings("unused")
    private IMSCacheManagerImpl() {
        super();
    }

    public IMSCacheManagerImpl(Properties props) {
        super(props);
        // Add defaults from the properties file for keys not set explicitly
        for (Map.Entry<Object, Object> entry : loadProps().entrySet()) {
            // Only keys missing from props are copied, so an explicit value wins over the resource
            // default; the caller's Properties object is changed in place.
            String key = (String) entry.getKey();
            if (!props.containsKey(key)) {
                props.put(key, entry.getValue());
            }
        }
        // Example: "300" gives 300, while "5m" or an empty string fails to parse and falls back to
        // 600 in the catch below.
        final String strRefresh = props.getProperty("cache.refresh", String.valueOf(DEFAULT_REFRESH_PERIOD));
        try {
            refreshPeriod = Integer.parseInt(strRefresh, 10);
        } catch (NumberFormatException exc) {
            refreshPeriod = DEFAULT_REFRESH_PERIOD;
        }
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a value such as
        // "yes" or "1" turns transactional handling off.
        transactional = Boolean.parseBoolean(props.getProperty("cache.transactional", "true"));
        if (TRACE.isEnabled(Level.VERBOSE)) {
            TRACE.log(Level.VERBOSE, "Effective properties " + props);
        }
    }

    public void setCacheEventListeners(List<CacheEventListener> cacheEventListeners) {
        this.cacheEventListeners = cacheEventListeners;
    }

    /**
     * Forwards only when the current cache implements SynchAware; otherwise, and before init, it
     * does nothing.
     */
    public void synch() {
        if (cache != null && cache instanceof SynchAware) {
            ((SynchAware) cache).synch();
        }
    }

    /**
     * The cast relies on the current cache also implementing IMSCacheInternal, as NullCacheAdapter
     * does.
     */
    public Map<?, ?> getMap() {
        return ((IMSCacheInternal) getCache()).getMap();
    }

    public IMSCache getCache() {
        if (cache == null) {
            throw new IllegalStateException("IMS Cache Manager not initialized");
        }
        return cache;
    }

    @Override
    public Object get(String key) throws IMSCacheEntryNeedsRefreshException {
        return getCache().get(key);
    }

    @Override
    public Object get(String key, int refreshPeriod) throws IMSCacheEntryNeedsRefreshException {
        return getCache().get(key, refreshPeriod);
    }

    @Override
    public Object get(String key, int refreshPeriod, String cronExpression) throws IMSCacheEntryNeedsRefreshException {
        return getCache().get(key, refreshPeriod, cronExpression);
    }

    @Override
    public Set<?> getGroup(String group) throws IMSCacheEntryNeedsRefreshException {
        // Looks up the transaction's synchronization without creating one, so a read outside a
        // transaction goes straight to the cache; a group flushed earlier in the current
        // transaction is reported as needing refresh, so the caller reloads instead of reading a
        // set the pending flush will discard.
        final CacheTransactionSynchronization txsync = getTransactionSynchronization(false);
        if (txsync != null && txsync.isGroupFlushed(group)) {
            throw new IMSCacheEntryNeedsRefreshException(null);
        }
        return getCache().getGroup(group);
    }

    @Override
    public Set<?> getGroup(String group, int refreshPeriod) throws IMSCacheEntryNeedsRefreshException {
        final CacheTransactionSynchronization txsync = getTransactionSynchronization(false);
        if (txsync != null && txsync.isGroupFlushed(group)) {
            throw new IMSCacheEntryNeedsRefreshException(null);
        }
        return getCache().getGroup(group, refreshPeriod);
    }

    @Override
    public Set<?> getGroup(String group, int refreshPeriod, String cronExpression)
            throws IMSCacheEntryNeedsRefreshException {
        final CacheTransactionSynchronization txsync = getTransactionSynchronization(false);
        if (txsync != null && txsync.isGroupFlushed(group)) {
            throw new IMSCacheEntryNeedsRefreshException(null);
        }
        return getCache().getGroup(group, refreshPeriod, cronExpression);
    }

    @Override
    public void cancelUpdate(String key) {
        getCache().cancelUpdate(key);
    }

    @Override
    public void flushAll() {
        // Flushes everything as of the current time.
        flushAll(new Date());
    }

    @Override
    public void flushAll(Date date) {
        // With transactional on and synchronization active, the flush is handed to the
        // transaction's synchronization, created on first use, instead of being applied to the
        // cache now; otherwise it hits the cache immediately.
        if (transactional && TransactionSynchronizationManager.isSynchronizationActive()) {
            getTransactionSynchronization(true).flushAll(date);
        } else {
            getCache().flushAll(date);
        }
    }

    @Override
    public void flushEntry(String key) {
        if (transactional && TransactionSynchronizationManager.isSynchronizationActive()) {
            getTransactionSynchronization(true).flushEntry(key);
        } else {
            getCache().flushEntry(key);
        }
    }

    @Override
    public void flushGroup(String group) {
        if (transactional && TransactionSynchronizationManager.isSynchronizationActive()) {
            getTransactionSynchronization(true).flushGroup(group);
        } else {
            getCache().flushGroup(group);
        }
    }

    @Override
    public Object put(String key, Object content) {
        // In a transaction the key and value are recorded in the synchronization, and the value is
        // also written to the cache right away; only key and content are recorded, not groups or
        // refresh policy.
        if (transactional && TransactionSynchronizationManager.isSynchronizationActive()) {
            getTransactionSynchronization(true).put(key, content);
        }
        return getCache().put(key, content);
    }

    @Override
    public Object put(String key, Object obj, IMSCacheEntryRefreshPolicy refreshPolicy) {
        if (transactional && TransactionSynchronizationManager.isSynchronizationActive()) {
            getTransactionSynchronization(true).put(key, obj);
        }
        return getCache().put(key, obj, refreshPolicy);
    }

    @Override
    public Object put(String key, Object obj, String[] groups) {
        if (transactional && TransactionSynchronizationManager.isSynchronizationActive()) {
            getTransactionSynchronization(true).put(key, obj);
        }
        return getCache().put(key, obj, groups);
    }

    @Override
    public Object put(String key, Object obj, String[] groups, IMSCacheEntryRefreshPolicy refreshPolicy) {
        if (transactional && TransactionSynchronizationManager.isSynchronizationActive()) {
            getTransactionSynchronization(true).put(key, obj);
        }
        return getCache().put(key, obj, groups, refreshPolicy);
    }

    @Override
    public Object remove(String key) {
        // In a transaction the return value comes from the synchronization and this call does not
        // touch the cache.
        if (transactional && TransactionSynchronizationManager.isSynchronizationActive()) {
            return getTransactionSynchronization(true).remove(key);
        } else {
            return getCache().remove(key);
        }
    }

    @Override
    public Object update(String key, Object obj) {
        // The three shorter update overloads pass null for whichever of groups and refresh policy
        // they lack.
        return update(key, obj, null, null);
    }

    @Override
    public Object update(String key, Object obj, IMSCacheEntryRefreshPolicy refreshPolicy) {
        return update(key, obj, null, refreshPolicy);
    }

    @Override
    public Object update(String key, Object obj, String[] groups) {
        return update(key, obj, groups, null);
    }

    @Override
    public Object update(String key, Object obj, String[] groups, IMSCacheEntryRefreshPolicy refreshPolicy) {
        Object old;
        boolean needsTheEntryToBeCancelled = true;
        // If a get with refresh period 0 returns normally, update writes nothing and returns null;
        // only a needs-refresh exception leads to the flush and put below.
        try {
            get(key, 0);
            old = null;
        } catch (IMSCacheEntryNeedsRefreshException exc) {
            try {
                // The flush and put go through this manager's own methods, so they follow the same
                // transactional routing as direct calls.
                flushEntry(key);

                old = put(key, obj, groups, refreshPolicy);

                // Cleared only once put returns; if flushEntry or put throws, the finally block
                // cancels the update that the failed get left pending for this key before the
                // exception propagates.
                needsTheEntryToBeCancelled = false;
            } finally {
                if (needsTheEntryToBeCancelled) {
                    this.cancelUpdate(key);
                }
            }
        }
        return old;
    }

    @Override
    public int size() {
        return getCache().size();
    }

    @Override
    public int getCacheCapacity() {
        if (cache == null) {
            throw new IllegalStateException("IMS Cache Manager not initialized");
        }
        return cache.getCapacity();
    }

    @Override
    public void setCacheCapacity(int newCapacity) {
        // The administrator records the capacity first, so a call made before init still sets the
        // cacheCapacity that init passes to the new cache.
        super.setCacheCapacity(newCapacity);

        if (cache != null) {
            // Example: capacity 0 on a live cache swaps in the NullCacheAdapter and empties
            // standardCache; a later 200 sees capacity 0 on the adapter, restores standardCache
            // and sets it to 200. A second 0 does nothing, because the adapter already reports 0.
            if (newCapacity == 0) {
                if (cache.getCapacity() != 0) {
                    cache = new NullCacheAdapter();
                    // Discard the in memory cache
                    standardCache.clear();
                }
            } else {
                if (cache.getCapacity() == 0) {
                    cache = standardCache;
                }

                cache.setCapacity(newCapacity);
            }
        }
    }

    @Override
    public int getRefreshPeriod() {
        // After init the current cache is asked, so this returns 0 while the NullCacheAdapter is
        // in place, even though the field keeps the configured value.
        if (cache != null) {
            return cache.getRefreshPeriod();
        } else {
            return refreshPeriod;
        }
    }

    @Override
    public void setRefreshPeriod(int refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
        // Before init only the field changes, and init later passes it to the new cache.
        if (cache != null) {
            cache.setRefreshPeriod(refreshPeriod);
        }
    }

    @Override
    public Set<?> getKeysForGroup(String group) {
        return getCache().getKeysForGroup(group);
    }

    @Override
    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getName() {
        return beanName;
    }

    public void init() {
        if (TRACE.isEnabled(Level.INFO)) {
            TRACE.log(Level.INFO, "Creating " + this.toString());
        }
        // setBeanName must run before init, because the bean name becomes the "cache.instanceid"
        // configuration value.
        config.set("cache.instanceid", this.getName());
        standardCache = new IMSCacheImpl(isMemoryCaching(), isUnlimitedDiskCache(), isOverflowPersistence(),
                isBlocking(), algorithmClass, cacheCapacity, refreshPeriod);

        // Listeners named in the administrator's configuration are attached first, then the
        // injected list.
        configureStandardListeners(standardCache);

        if (cacheEventListeners != null) {
            for (CacheEventListener listener : cacheEventListeners) {
                // LifecycleAware listeners are initialized with the new cache and the
                // configuration before being attached; a failure aborts init with a
                // SystemException while cache is still null, leaving the manager uninitialized.
                if (listener instanceof LifecycleAware) {
                    try {
                        ((LifecycleAware) listener).initialize(standardCache, this.config);
                    } catch (InitializationException exc) {
                        throw new SystemException("Failed to initialize listener", exc);
                    }
                }
                standardCache.addCacheEventListener(listener, CacheEntryEventListener.class);
            }
        }

        // Published only after every listener is attached, so getCache keeps throwing until setup
        // is complete.
        this.cache = standardCache;
    }

    public void destroy() {
        // A second call, or a call before init, does nothing because standardCache is then null;
        // afterwards getCache throws again.
        if (standardCache != null) {
            finalizeListeners(standardCache);
            standardCache = null;
            cache = null;
        }
    }

    public String toString() {
        final StringBuffer str = new StringBuffer(128);
        str.append("[IMSCacheManagerImpl cacheName=").append(beanName);

        if (isMemoryCaching()) {
            str.append(", InMemoryCaching");
        }

        if (isUnlimitedDiskCache()) {
            str.append(", UnlimitedDiskCache");
        }

        if (isBlocking()) {
            str.append(", Blocking");
        }

        if (algorithmClass != null) {
            str.append(", AlgorithmClass=" + algorithmClass);
        }

        // Shows the configured listener property, not the injected cacheEventListeners.
        final String listeners = getProperty("cache.event.listeners");
        if (listeners != null) {
            str.append(", EventListeners=" + listeners);
        }

        str.append(", Capacity=").append(cacheCapacity).append("]");

        return str.toString();
    }

    private Properties loadProps() throws SystemException {
        Properties props = new Properties();
        InputStream stream = null;
        try {
            // The leading slash makes the path absolute, so the resource is looked up at the
            // classpath root instead of relative to this class's package.
            stream = this.getClass().getResourceAsStream(PROPERTIES_FILENAME);
            props.load(stream);
        } catch (final IOException ex) {
            throw new SystemException("Failed to read IMS Cache Cluster configuration from " + PROPERTIES_FILENAME,
                    ex);
        } finally {
            try {
                if (stream != null) {
                    // Close failures are swallowed so they cannot replace the loaded properties or
                    // the read error.
                    stream.close();
                }
            } catch (final Exception ex) {
                // ignore
            }
        }
        return props;
    }

    /**
     * Returns the synchronization bound to the current thread with this manager as key, or null if
     * there is none and create is false; with create true it registers and binds a new one.
     */
    private CacheTransactionSynchronization getTransactionSynchronization(boolean create) {
        CacheTransactionSynchronization txsync = null;

        if (TransactionSynchronizationManager.hasResource(this)) {
            txsync = (CacheTransactionSynchronization) TransactionSynchronizationManager.getResource(this);
        } else if (create) {
            txsync = new CacheTransactionSynchronization(this);
            // Registration needs active synchronization on the thread, which every caller passing
            // create true checks first; binding under this manager lets later calls in the same
            // transaction find the same instance.
            TransactionSynchronizationManager.registerSynchronization(txsync);
            TransactionSynchronizationManager.bindResource(this, txsync);
        }

        return txsync;
    }
}
