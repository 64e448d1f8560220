package com.rsa.ims.cache;

import java.util.Date;
import java.util.Set;

/**
 * Interface to cache services.
 * 
 * 
 */
public interface IMSCacheManager
{
    // CONSTANTS

    /**
     * Unlimited capacity.
     */
    public final static int UNLIMITED = Integer.MAX_VALUE - 1;
    
    /**
     * Use the system's setting for refresh.
     */
    public final static int USE_SPECIFIED_REFRESH = -1;

    /**
     * Property key to indicate that a cache is to have a refresh policy.
     */
    public static final String CACHE_REFRESH = "cache.refresh";
    
    /**
     * Property key to indicate that a cache is to be transactional.
     */
    public static final String CACHE_TRANSACTIONAL = "cache.transactional";    

    /**
     * Property key to indicate that a cache's capacity is user-administratable.
     */
    public static final String CACHE_ADMINISTRATABLE = "cache.capacity.admin";

    // INTERFACE METHODS

    /**
     * Get the cache that this wraps.
     * 
     * @return the cache.
     */
    public IMSCache getCache();

    /**
     * Get the cache's capacity.
     * 
     * @return The capacity.
     */
    public int getCacheCapacity();

    /**
     * Set the cache's capacity.
     * 
     * @param capacity
     *            The new capacity.
     */
    public void setCacheCapacity(int capacity);

    /**
     * Get this cache's refresh period.
     * 
     * @return The refresh period in sec.
     */
    public int getRefreshPeriod();

    /**
     * Set this cache's refresh period.
     * 
     * @param refreshPeriod
     *            The new refresh period.
     */
    public void setRefreshPeriod(int refreshPeriod);

    /**
     * Retrieve or compute the content of the cache entry identified by the
     * given key. If the content has expired and refresh has been requested, the
     * call should by default throw a NeedsRefreshException with the current
     * content.
     * 
     * @param group
     *            The group whose content is required.
     * @return The cache entry.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which case
     *             the content is actually within the exception so that it's
     *             exactly the same object in the cache.
     */
    @SuppressWarnings("rawtypes")
    public Set getGroup(String group) throws IMSCacheEntryNeedsRefreshException;

    /**
     * Retrieve or compute the content of the cache entry identified by the
     * given key. If the content has expired and refresh has been requested, the
     * call should by default throw a NeedsRefreshException with the current
     * content.
     * 
     * @param group
     *            The group to put the entry into (doesn't have to be one that
     *            already exists).
     * @param refreshPeriod
     *            The new refresh period to apply to the entry.
     * @return The cache entry.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which
     *             case the content is actually within the exception so that
     *             it's exactly the same object in the cache.
     */
    public Set<?> getGroup(String group, int refreshPeriod) 
    	throws IMSCacheEntryNeedsRefreshException;

    /**
     * Retrieve or compute the content of the cache entry identified by the
     * given key. If the content has expired and refresh has been requested, the
     * call should by default throw a NeedsRefreshException with the current
     * content.
     * 
     * @param group
     *            The group to put the entry into (doesn't have to be one that
     *            already exists).
     * @param refreshPeriod
     *            The new refresh period to apply to the entry.
     * @param key
     *            The key whose content is required.
     * @return The cache entry.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which
     *             case the content is actually within the exception so that
     *             it's exactly the same object in the cache.
     */
    public Set<?> getGroup(String group, int refreshPeriod, String key) 
    	throws IMSCacheEntryNeedsRefreshException;

    /**
     * Cancel an ongoing update for the key specified.
     * 
     * @param key
     *            Key whose content is to be updated.
     */
    public void cancelUpdate(final String key);

    /**
     * Close the cache map and flush all data. Called by the defining component
     * in order to give the cache an opportunity to cleanly shutdown, persisting
     * the cache content, etc.
     */
    public void destroy();

    /**
     * Flush the entire cache and trigger a partial flush event. Only the
     * date-time is checked. This is identical to flushAll(new Date()).
     */
    public void flushAll();

    /**
     * Flush the entire cache and check the date-time of each entry against the date-time
     * supplied. If the last update time is before that supplied, the entry will
     * be flushed.
     * 
     * @param date
     *            The date that each cache entry will be checked against.
     */
    public void flushAll(final Date date);

    /**
     * Flush a single cache entry.
     * 
     * @param key
     *            Key to flush.
     */
    public void flushEntry(final String key);

    /**
     * Flush an entire cache group.
     * 
     * @param group
     *            Group to flush.
     */
    public void flushGroup(final String group);

    /**
     * Retrieve content from the cache that is identified by the key passed in.
     * If the content has expired and refresh has been requested, the call
     * should by default throw a NeedsRefreshException with the current content.
     * 
     * @param key
     *            Key whose content is required.
     * @return The cache content element instance.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which case
     *             the content is actually within the exception so that it's
     *             exactly the same object in the cache.
     */
    public Object get(String key) throws IMSCacheEntryNeedsRefreshException;

    /**
     * Retrieve content from the cache that is identified by the key passed in.
     * If the content has expired and refresh has been requested, the call
     * should by default throw a NeedsRefreshException with the current content.
     * 
     * @param key
     *            Key whose content is required.
     * @param refreshPeriod
     *            The new refresh period to apply to the entry.
     * @return The cached object.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which case
     *             the content is actually within the exception so that it's
     *             exactly the same object in the cache.
     */
    public Object get(String key, int refreshPeriod) 
    	throws IMSCacheEntryNeedsRefreshException;

    /**
     * Retrieve content from the cache that is identified by the key passed in.
     * If the content has expired and refresh has been requested, the call
     * should by default throw a NeedsRefreshException with the current content.
     * 
     * @param key
     *            Key whose content is required.
     * @param refreshPeriod
     *            The new refresh period to apply to the entry.
     * @param group
     *            Group to assign the key to (doesn't have to be one that
     *            already exists).
     * @return The cache entry.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which case
     *             the content is actually within the exception so that it's
     *             exactly the same object in the cache.
     */
    public Object get(String key, int refreshPeriod, String group) 
    	throws IMSCacheEntryNeedsRefreshException;

    /**
     * Initialize the cache. Called by the defining component before the cache
     * is used.
     */
    public void init();

    /**
     * Put new content in the cache with the key specified.
     * 
     * @param key
     *            Key to assign to this content.
     * @param content
     *            Content to cache.
     * @return The cache entry.
     */
    public Object put(String key, Object content);

    /**
     * Put new content in the cache with the key specified.
     * 
     * @param key
     *            Key to assign to this content.
     * @param content
     *            Content to cache.
     * @param policy
     *            Policy, in-line, to determine if the entry needs to be
     *            refreshed.
     * @return The entry.
     */
    public Object put(String key, Object content, IMSCacheEntryRefreshPolicy policy);

    /**
     * Put new content in the cache with the key specified.
     * 
     * @param key
     *            Key to assign to this content.
     * @param content
     *            Content to cache.
     * @param groups
     *            Group to put the entry into.
     * @return The Entry.
     */
    public Object put(String key, Object content, String[] groups);

    /**
     * Put new content in the cache with the key specified.
     * 
     * @param key
     *            Key to assign to this content.
     * @param content
     *            Content to cache.
     * @param groups
     *            Group to put the entry into.
     * @param policy
     *            Policy, in-line, to determine if the entry needs to be
     *            refreshed.
     * @return The entry.
     */
    public Object put(String key, Object content, String[] groups, IMSCacheEntryRefreshPolicy policy);

    /**
     * Removal content from the cache for the key specified.
     * 
     * @param key
     *            Key to remove.
     * @return The entry for the key specified.
     */
    public Object remove(String key);

    /**
     * Return the number of entries in the cache.
     * 
     * @return The number of entries in the cache.
     */
    public int size();

    /**
     * Get the name of this cache.
     * 
     * @return the name.
     */
    public String getName();

    /**
     * Get the keys of the entries that belong to a group.
     * 
     * @param group
     *            The name of the group.
     * @return The keys of the group's entries; empty if the group has none.
     */
    public Set<?> getKeysForGroup(String group);
}
