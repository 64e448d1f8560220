package com.rsa.ims.cache;

import java.util.Iterator;

/**
 * Bridging interface between the cache administration component and whatever
 * wiring is configured for the caches in the product.
 * 
 */
public interface CacheResolver
{
    /**
     * Locate the cache with the given id.
     * 
     * @param id
     * @return The cache. Null if none found.
     */
    public IMSCacheManager getCache(String id);

    /**
     * Get an iterator over all available caches.
     * 
     * @return Iterator over the caches available.
     */
    public Iterator<IMSCacheManager> getCaches();
}
