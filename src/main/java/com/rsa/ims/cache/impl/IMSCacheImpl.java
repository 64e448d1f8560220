package com.rsa.ims.cache.impl;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.EntryRefreshPolicy;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.base.algorithm.AbstractConcurrentReadCache;
import com.opensymphony.oscache.base.events.CacheEntryEventListener;
import com.rsa.ims.cache.AgeRefreshPolicy;
import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheEntryRefreshPolicy;
import com.rsa.ims.cache.IMSCacheInternal;
import com.rsa.ims.cache.SynchAware;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Extension of the OSCache implementation that provides synchronization and reloading of data.
 * 
 * @see IMSCache
 * @see SynchAware
 */
public class IMSCacheImpl extends Cache
		implements IMSCache, SynchAware, IMSCacheInternal {
	/**
	 * Fixed so serialized caches stay compatible. Changing it makes earlier serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 3413550724741717623L;
	/**
	 * -1 means no refresh policy, so entries never expire. Starting at -1 with a null policy lets
	 * the constructor build a policy for any other value.
	 */
	private int refreshPeriod = -1;
	/**
	 * This is the policy used by the put overloads that take no policy. Null means entries do not
	 * expire.
	 */
	private EntryRefreshPolicy refreshPolicy = null;
	
	/**
	 * Creates a new IMSCache object.
	 * 
	 * @param useMemoryCaching whether to use memory caching
	 * @param unlimitedDiskCache whether the disk cache is unlimited
	 * @param overflowPersistence whether the overflow is persisted
	 * @param blocking whether reads block on writes
	 * @param algorithmClass the classname of the algorithm to use
	 * @param cacheCapacity the cache capacity
	 * @param refreshPeriod the refresh period in seconds
	 * @see com.opensymphony.oscache.base.Cache#Cache(boolean, boolean, 
	 * 		boolean, boolean, String, int)
	 */
	public IMSCacheImpl(final boolean useMemoryCaching,
			final boolean unlimitedDiskCache,
			final boolean overflowPersistence, 
			final boolean blocking,
			final String algorithmClass,
			final int cacheCapacity,
			final int refreshPeriod) {
		// The superclass creates the entry map and receives the capacity. Nothing may touch the
		// map before this call.
		super(useMemoryCaching, unlimitedDiskCache, overflowPersistence, 
				blocking, algorithmClass, cacheCapacity);
		// Called after super, because setRefreshPeriod reads size() from the map the superclass
		// creates.
		setRefreshPeriod(refreshPeriod);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see SynchAware#synch
	 */
	public void synch() {
		// Only listeners that implement SynchAware are told. Other listeners are left alone.
		for (CacheEntryEventListener listener : this.listenerList
				.getListeners(CacheEntryEventListener.class)) {
			if (listener instanceof SynchAware) {
				((SynchAware) listener).synch();
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see IMSCacheInternal#getMap()
	 */
	public Map<?, CacheEntry> getMap() {
		// This is the map object the cache itself uses, not a copy, so changes made through it
		// change the cache directly.
		return this.getCacheMap();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @param <T> the listener type
	 * @param listenerType the listener type
	 * @return an array of the appropriate listeners
	 */
	@SuppressWarnings("unchecked")
	public <T extends EventListener> T[] getListeners(final Class<T> listenerType) {
		// Only CacheEntryEventListener instances are considered. Other listener kinds are never
		// returned, whatever listenerType asks for.
		CacheEntryEventListener[] listeners = this.listenerList
				.getListeners(CacheEntryEventListener.class);
		// The first pass only counts matches, so the array created below never needs resizing.
		int size = 0;
		for (CacheEntryEventListener listener : listeners) {
			if (listenerType.isInstance(listener)) {
				size++;
			}
		}
		// Counting first lets the array be created with exactly the size and the runtime type of
		// listenerType. No match gives an empty array, never null.
		T[] copied = (T[]) Array
				.newInstance(listenerType, size);
		if (size > 0) {
			int i = 0;
			for (CacheEntryEventListener listener : listeners) {
				if (listenerType.isInstance(listener)) {
					// Array.set is used because T is known only at runtime. It checks each element
					// against listenerType.
					Array.set(copied, i++, listener);
				}
			}
		}
		return copied;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key to retrieve
	 * @return the value associated with the key
	 * @throws IMSCacheEntryNeedsRefreshException if the cache entry needs to be refreshed
	 * @see Cache#getFromCache(String)
	 */
	public Object get(final String key) throws IMSCacheEntryNeedsRefreshException {
		try {
			// OSCache's NeedsRefreshException is wrapped, so callers see only the IMS exception
			// type. OSCache expects the caller to follow it with a put or a cancelled update.
			return getFromCache(key);
		} catch (NeedsRefreshException e) {
			throw new IMSCacheEntryNeedsRefreshException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key to retrieve
	 * @param refreshPeriod the time for which the object is valid (in seconds)
	 * @return the value associated with the key
	 * @throws IMSCacheEntryNeedsRefreshException if the cache entry needs to be refreshed
	 * @see Cache#getFromCache(String, int)
	 */
	public Object get(final String key, final int refreshPeriod) throws IMSCacheEntryNeedsRefreshException {
		try {
			// Same wrapping as get(String). The caller's refreshPeriod, in seconds, applies to
			// this read only.
			return getFromCache(key, refreshPeriod);
		} catch (NeedsRefreshException e) {
			throw new IMSCacheEntryNeedsRefreshException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key to retrieve
	 * @param refreshPeriod the time for which the object is valid (in seconds)
	 * @param cronExpiry the cron expression after which the entry expires
	 * @return the value associated with the key
	 * @throws IMSCacheEntryNeedsRefreshException if the cache entry needs to be refreshed
	 * @see Cache#getFromCache(String, int, String)
	 */
	public Object get(final String key, final int refreshPeriod, final String cronExpiry) throws IMSCacheEntryNeedsRefreshException {
		try {
			return getFromCache(key, refreshPeriod, cronExpiry);
		} catch (NeedsRefreshException e) {
			throw new IMSCacheEntryNeedsRefreshException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param group the group to retrieve
	 * @return the values in the group
	 * @throws IMSCacheEntryNeedsRefreshException if the cache entry needs to be refreshed
	 * @see #getGroupFromCache(String, int, String)
	 */
	public Set<?> getGroup(final String group) throws IMSCacheEntryNeedsRefreshException {
		try {
			// INDEFINITE_EXPIRY with no cron expression means this call puts no age limit on the
			// group's entries.
			return getGroupFromCache(group, CacheEntry.INDEFINITE_EXPIRY, null);
		} catch (NeedsRefreshException e) {
			throw new IMSCacheEntryNeedsRefreshException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param group the group to retrieve
	 * @param refreshPeriod the time for which the object is valid (in seconds)
	 * @return the values in the group
	 * @throws IMSCacheEntryNeedsRefreshException if the cache entry needs to be refreshed
	 * @see #getGroupFromCache(String, int, String)
	 */
	public Set<?> getGroup(final String group, final int refreshPeriod) throws IMSCacheEntryNeedsRefreshException {
		try {
			return getGroupFromCache(group, refreshPeriod, null);
		} catch (NeedsRefreshException e) {
			throw new IMSCacheEntryNeedsRefreshException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param group the group to retrieve
	 * @param refreshPeriod the time for which the object is valid (in seconds)
	 * @param cronExpiry the cron expression after which the entry expires
	 * @return the values in the group
	 * @throws IMSCacheEntryNeedsRefreshException if the cache entry needs to be refreshed
	 * @see #getGroupFromCache(String, int, String)
	 */
	public Set<?> getGroup(final String group, final int refreshPeriod, final String cronExpiry) throws IMSCacheEntryNeedsRefreshException {
		try {
			return getGroupFromCache(group, refreshPeriod, cronExpiry);
		} catch (NeedsRefreshException e) {
			throw new IMSCacheEntryNeedsRefreshException(e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key with which the content is to be associated
	 * @param content the content to put in the cache
	 * @return the old content
	 * @see Cache#putInCache(String, Object , EntryRefreshPolicy)
	 */
	public Object put(final String key, final Object content) {
		// This uses the cache-wide age policy, while the overload taking a policy passes none when
		// given null.
		Object previous = previousContent(key);
		// The old content is read before putInCache. Reading it afterwards would return the new
		// content instead.
		putInCache(key, content, this.refreshPolicy);
		return previous;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key with which the content is to be associated
	 * @param content the content to put in the cache
	 * @param policy the {@link IMSCacheEntryRefreshPolicy} to use
	 * @return the old content
	 * @see #put(String, Object, String[], IMSCacheEntryRefreshPolicy, String)
	 */
	public Object put(final String key, final Object content, final IMSCacheEntryRefreshPolicy policy) {
		// No groups and no single group. A null policy here stores the entry with no policy,
		// unlike put(key, content).
		return put(key, content, null, policy, null);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key with which the content is to be associated
	 * @param content the content to put in the cache
	 * @param groups the groups (if any) to which this content is a member
	 * @return the old content
	 * @see Cache#putInCache(String, Object, String[], EntryRefreshPolicy, String)
	 */
	public Object put(final String key, final Object content, final String[] groups) {
		Object previous = previousContent(key);
		// Same order as put(key, content): the old content is read first, then the entry is stored
		// with the cache-wide policy.
		putInCache(key, content, groups, this.refreshPolicy, null);
		return previous;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key with which the content is to be associated
	 * @param content the content to put in the cache
	 * @param groups the groups (if any) to which this content is a member
	 * @param policy the {@link IMSCacheEntryRefreshPolicy} to use
	 * @return the old content
	 * @see #put(String, Object, String[], IMSCacheEntryRefreshPolicy, String)
	 */
	public Object put(final String key, final Object content, 
			final String[] groups, final IMSCacheEntryRefreshPolicy policy) {
		return put(key, content, groups, policy, null);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key with which the content is to be associated
	 * @param content the content to put in the cache
	 * @param groups the groups (if any) to which this content is a member
	 * @param policy the {@link IMSCacheEntryRefreshPolicy} to use
	 * @param group the group (if any) to which this content is a member
	 * @return the old content
	 * @see Cache#putInCache(String, Object, String[], EntryRefreshPolicy, String)
	 */
	public Object put(final String key, final Object content, 
			final String[] groups, final IMSCacheEntryRefreshPolicy policy, final String group) {
		EntryRefreshPolicy pol;
		// A null policy stores the entry with no refresh policy, not the cache-wide one.
		if (policy == null) {
			pol = null;
		} else {
			// The IMS policy is wrapped so OSCache can consult it. Each put gets a new wrapper.
			pol = new OSCacheEntryRefreshPolicyWrapper(policy);
		}
		Object previous = previousContent(key);
		putInCache(key, content, groups, pol, group);
		return previous;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key to remove
	 * @return the old content
	 * @see Cache#removeEntry(String)
	 */
	public Object remove(final String key) {
		Object previous = previousContent(key);
		// The content is read before removal, because afterwards it would always be null.
		removeEntry(key);
		return previous;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param key the key to remove
	 * @param group the group to which this content is a member
	 * @return the old content
	 * @see Cache#removeEntry(String, String)
	 */
	public Object remove(final String key, final String group) {
		Object previous = previousContent(key);
		removeEntry(key, group);
		return previous;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the number of elements in this cache
	 * @see #getMap()
	 * @see Map#size()
	 */
	public int size() {
		// Counts the entries as the map holds them, without any staleness check.
		return this.getMap().size();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the cache's capacity
	 * @see Cache#getCapacity()
	 */
	public int getCapacity() {
		return super.getCapacity();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param newSize the new cache capacity
	 * @see Cache#setCapacity(int)
	 */
	public void setCapacity(final int newSize) {
		super.setCapacity(newSize);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @return the refresh period in seconds
	 * @see IMSCache#getRefreshPeriod()
	 */
	public int getRefreshPeriod() {
		return this.refreshPeriod;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @param refresh the new refresh period in seconds
	 * @see IMSCache#setRefreshPeriod(int)
	 */
	public void setRefreshPeriod(final int refresh) {
		// The policy is rebuilt only when the period changes. Entries already stored keep the
		// policy they were put with.
		EntryRefreshPolicy prevPolicy = this.refreshPolicy;

		// -1 means entries never expire
		if (refresh == -1) {
			// Dropping the policy affects only later puts. Entries stored with an age policy keep
			// that policy.
			this.refreshPolicy = null;
		} else if (this.refreshPeriod != refresh) {
			// For example, setRefreshPeriod(300) gives later policy-less puts a 300-second age
			// policy.
			this.refreshPolicy = new OSCacheEntryRefreshPolicyWrapper(new AgeRefreshPolicy(refresh));
		}
		// Stored for every value, -1 included, so getRefreshPeriod reports exactly what was set.
		this.refreshPeriod = refresh;
		
		// Moving from no expiry to a period marks all existing entries stale. They were stored
		// without a policy and would otherwise never expire.
		if ((prevPolicy == null) && (this.refreshPolicy != null)) {
			if (this.size() > 0) {
				// The current time is the flush date, so every entry stored before now is
				// affected.
				flushAll(new Date());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the keys for the group
	 * @see IMSCacheInternal#getKeysForGroup(String)
	 */
	public Set getKeysForGroup(final String key) {
		// A new set is made on each call, so callers may change it without touching the group
		// index.
		Set newSet = new HashSet();
		// The group's keys are copied under the map's lock, so the caller iterates a stable set. A
		// missing group gives an empty set.
		AbstractConcurrentReadCache _cacheMap = getCacheMap();
		// The group index is read under the map's own lock, so the copy taken here is consistent.
		synchronized (_cacheMap) {
			Set originalSet = _cacheMap.getGroup(key);
			if (originalSet != null && !originalSet.isEmpty()) {
				newSet.addAll(originalSet);
			}
		}
		return newSet;
	}

	/**
	 * Clears the in-memory cache; public, as {@link IMSCache} requires.
	 */
	@Override
	public void clear() {
		super.clear();
	}

	/**
	 * The map of the cache entries. The OSCache base class keeps it in a private field.
	 */
	private AbstractConcurrentReadCache getCacheMap() {
		try {
			// The name must match the private field of OSCache's Cache class. If the field is
			// absent or inaccessible, every caller gets an IllegalStateException.
			Field field = Cache.class.getDeclaredField("cacheMap");
			field.setAccessible(true);
			return (AbstractConcurrentReadCache) field.get(this);
		} catch (Exception e) {
			throw new IllegalStateException("The entries of the OSCache cache can't be read", e);
		}
	}

	/**
	 * The content now stored under the key, or null.
	 */
	private Object previousContent(final String key) {
		// Reads the map directly, so no staleness check runs and no NeedsRefreshException is
		// raised. Stale content is returned as well.
		CacheEntry entry = (CacheEntry) getCacheMap().get(key);
		return (entry == null) ? null : entry.getContent();
	}

	/**
	 * The contents of the entries of a group that are not stale; stale entries are left out, so
	 * that a group with no fresh entry gives an empty set.
	 */
	private Set<Object> getGroupFromCache(final String group, final int refresh, final String cronExpiry)
			throws NeedsRefreshException {
		Set<Object> contents = new HashSet<Object>();
		AbstractConcurrentReadCache map = getCacheMap();
		// The loop walks a copy of the keys, so entries added to or removed from the group
		// meanwhile do not disturb it.
		for (Object key : getKeysForGroup(group)) {
			CacheEntry entry = (CacheEntry) map.get(key);
			// A key may have been removed since the copy was taken, so a missing entry is skipped.
			if ((entry != null) && !isStale(entry, refresh, cronExpiry)) {
				contents.add(entry.getContent());
			}
		}
		// Never null. A missing group gives an empty set.
		return contents;
	}
}
