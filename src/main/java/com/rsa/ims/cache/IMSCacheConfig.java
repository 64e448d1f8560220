package com.rsa.ims.cache;

/**
 * Capacity and refresh period settings for one named cache. Refresh period is in seconds, and
 * current size is reported alongside the configurable values.
 */
public interface IMSCacheConfig
{
    
    /**
     * Get this cache's name.
     * @return the name.
     */
    public String getName();
    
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
    public void setCapacity(int capacity);

    /**
     * Get the current size of the cache.
     * 
     * @return The size.
     */
    public int getCurrentSize();
    
    /**
     * Get the cache's refresh period.
     * 
     * @return The period in secs.
     */
    public int getRefreshPeriod();

    /**
     * Set the cache's refresh period.
     * @param refreshPeriod The refresh period in secs.
     */
    public void setRefreshPeriod(int refreshPeriod);

}
