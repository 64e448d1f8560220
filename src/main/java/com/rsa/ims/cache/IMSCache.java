package com.rsa.ims.cache;

import java.util.Date;
import java.util.Set;

/**
 * Internal cache interface - based on pretty much everything OSCache cache has.
 * 
 * 
 */
public interface IMSCache
{
    // CONSTANTS

    /**
     * Constant to indicate that an entry never expires.
     */
    public final static int INDEFINITE_EXPIRY = -1;
    
    /**
     * Unlimited capacity.
     */
    public final static int UNLIMITED = Integer.MAX_VALUE - 1;
    
    /**
     * Use the system's setting for refresh.
     */
    public final static int USE_SPECIFIED_REFRESH = -1;


    // INTERFACE METHODS

    /**
     * Get the cache's capacity.
     * 
     * @return The capacity.
     */
    public int getCapacity();
    
    /**
     * Set the cache's capacity.
     * 
     * @param capacity
     *            The new capacity.
     */
    public void setCapacity(final int capacity);
    
    /**
     * Get the refresh policy.
     * @return refresh policy.
     */
    public int getRefreshPeriod();
    
    /**
     * Set the refresh policy.
     * @param refreshPolicy The  policy.
     */
    public void setRefreshPeriod(final int refreshPolicy);
    
    /**
     * Retrieve or compute the content of the cache entry identified by the
     * given key. If the content has expired and refresh has been requested, the
     * call should by default throw a NeedsRefreshException with the current
     * content.
     * 
     * @param group
     *            The group to put the entry into (doesn't have to be one that
     *            already exists). The "current entry's group" is used if refresh
     *            is requested, but failed.
     * @return The cache entry.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which case
     *             the content is actually within the exception so that it's
     *             exactly the same object in the cache.
     */
    public Set<?> getGroup(final String group) 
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
     * @return The cache entry.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which
     *             case the content is actually within the exception so that
     *             it's exactly the same object in the cache.
     */
    public Set<?> getGroup(final String group, final int refreshPeriod) 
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
     * @param cronExpiry
     *            The cron expression after which the entries expire.
     * @return The cache entry.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which
     *             case the content is actually within the exception so that
     *             it's exactly the same object in the cache.
     */
    public Set<?> getGroup(final String group, final int refreshPeriod, 
    											   final String cronExpiry) 
    	throws IMSCacheEntryNeedsRefreshException;

    /**
     * Cancel an ongoing update for the key specified.
     * 
     * @param key
     *            Key whose content is to be updated.
     */
    public void cancelUpdate(final String key);

    /**
     * Clear the entire contents of the cache, triggering interceptor events for
     * each item in the cache as it is flushed.
     */
    public void clear();

    /**
     * Flush an entire cache.
     * 
     * @param date
     *            The date that each cache entry will be checked against. If date
     *            is null, then the cache will be flushed immediately.
     */
    public void flushAll(final Date date);

    /**
     * Flush an entire cache. Note that the group argument is used only by the
     * cache's interceptors, not to indicate that a partial flush is required.
     * To perform a grouped flush, use the flushGroup method.
     * 
     * @param date
     *            The date that each cache entry will be checked against. If date
     *            is null, then the cache will be flushed immediately.
     * @param origin
     *            Information about where this originated from. This does not
     *            trigger a partial flush. It is made available to event
     *            listeners (flushing events).
     */
    public void flushAll(final Date date, final String origin);

    /**
     * Flush a single cache entry.
     * 
     * @param key
     *            Key to flush.
     */
    public void flushEntry(final String key);

    /**
     * Flush a single cache entry.
     * 
     * @param key
     *            The key for the entry to be flushed.
     * @param origin
     *            Information about where this originated from (such as the
     *            name of the cache map whose flush() method was called).
     */
    public void flushEntry(final String key, final String origin);

    /**
     * Flush an entire cache group.
     * 
     * @param group
     *            Group to flush.
     */
    public void flushGroup(final String group);

    /**
     * Flush an entire cache group. Note that the origin argument is used
     * only by the cache's interceptors, not to indicate that a partial flush
     * is required.
     * 
     * @param group
     *            Group to flush.
     * @param origin
     *            Information about where this originated from. This does not
     *            usually trigger the cache
     *            implementation to perform a partial flush. It is, however,
     *            made available to the cache's
     *            interceptors.
     */
    public void flushGroup(final String group, final String origin);

    /**
     * Retrieve content from the cache that is identified by the key passed in.
     * If the content has expired and refresh has been requested, the call
     * should by default throw a NeedsRefreshException with the current content.
     * 
     * @param key
     *            Key whose content is required.
     * @return The cache content element instance.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which
     *             case the content is actually within the exception so that
     *             it's exactly the same object in the cache.
     */
    public Object get(final String key) 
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
     * @return The cache content element instance.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which
     *             case the content is actually within the exception so that
     *             it's exactly the same object in the cache.
     */
    public Object get(final String key, final int refreshPeriod) 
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
     * @param cronExpiry
     *            The cron expression after which the entry expires.
     * @return The cache element instance.
     * @throws IMSCacheEntryNeedsRefreshException
     *             Thrown if the cached data needs to be refreshed, in which
     *             case the content is actually within the exception so that
     *             it's exactly the same object in the cache.
     */
    public Object get(final String key, final int refreshPeriod, final String cronExpiry) 
    	throws IMSCacheEntryNeedsRefreshException;

    /**
     * Put new content in the cache with the key specified.
     * 
     * @param key
     *            Key to assign to this content.
     * @param content
     *            Content to cache.
     * @return The content object.
     */
    public Object put(final String key, final Object content);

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
     * @return The content object.
     */
    public Object put(final String key, final Object content, final IMSCacheEntryRefreshPolicy policy);

    /**
     * Put new content in the cache with the key specified.
     * 
     * @param key
     *            Key to assign to this content.
     * @param content
     *            Content to cache.
     * @param groups
     *            Group to put the entry into.
     * @return The content object.
     */
    public Object put(final String key, final Object content, final String[] groups);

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
     * @return The content object.
     */
    public Object put(final String key, final Object content, final String[] groups, 
    											   final IMSCacheEntryRefreshPolicy policy);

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
     * @param origin
     *            FOR INTERNAL USE ONLY -- This parameter is used to propagate
     *            information from the cache map to
     *            the event system to indicate the origin of a Put event that
     *            results from Refresh state.
     * @return The content object.
     */
    public Object put(final String key, final Object content, final String[] groups, 
    					final IMSCacheEntryRefreshPolicy policy, final String origin);

    /**
     * Removal content from the cache for the key specified.
     * 
     * @param key
     *            Key to remove.
     * @return The content object for the key specified.
     */
    public Object remove(final String key);

    /**
     * Removal of content from the cache for the key specified.
     * 
     * @param key
     *            Key to remove.
     * @param origin
     *            Information about where this event originated from (such as
     *            the name of the cache map).
     * @return The content object for the key specified.
     */
    public Object remove(final String key, final String origin);

    /**
     * Return the number of entries in the cache.
     * 
     * @return The number of entries in the cache.
     */
    public int size();

    /**
     * Get all of the (unique) keys for a group.
     * 
     * @param group
     *            The group whose keys are to be retrieved.
     * @return An un-modifiable set of keys.
     */
	public Set<?> getKeysForGroup(String group);

}
