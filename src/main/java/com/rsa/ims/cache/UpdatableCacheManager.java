package com.rsa.ims.cache;

/**
 * Cache that can explicitly update (rather than implicitly via get()
 * above calls).
 * 
 * 
 */
public interface UpdatableCacheManager
	extends IMSCacheManager
{

	/**
     * Explicitly update to contents of a cache. It does NOT use Get().
     * 
	 * @param key
	 * @param content
     * @return The entry.
	 */
    public Object update(String key, Object content);
	
    /**
     * Explicitly update to contents of a cache. It does NOT use Get().
     * 
	 * @param key
	 * @param content
	 * @param policy
     * @return The entry.
	 */
    public Object update(String key, Object content, IMSCacheEntryRefreshPolicy policy);

    /**
     * Explicitly update to contents of a cache. It does NOT use Get().
     * 
	 * @param key
	 * @param content
	 * @param groups
     * @return The entry.
	 */
    public Object update(String key, Object content, String[] groups);

    /**
     * Explicitly update to contents of a cache. It does NOT use Get().
     * 
	 * @param key
	 * @param content
	 * @param groups
	 * @param policy
     * @return The entry.
	 */
    public Object update(final String key, final Object content, final String[] groups,
    					 final IMSCacheEntryRefreshPolicy policy);

}
