package com.rsa.ims.cache;

/**
 * A cache entry.
 * 
 * 
 */
public interface IMSCacheEntry
{

    /**
     * What this entry's actual content is. This is actually the object stored in
     * the cache.
     * 
     * @return The content.
     */
    public Object getContent();

    /**
     * @return the created
     */
    public long getCreated();

    /**
     * @return the groups
     */
    public String[] getGroups();

    /**
     * @return the key
     */
    public String getKey();

    /**
     * @return the lastUpdate
     */
    public long getLastUpdate();

    /**
     * @return the size
     */
    public int getSize();

}
