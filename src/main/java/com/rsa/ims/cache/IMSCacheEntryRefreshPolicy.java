package com.rsa.ims.cache;

import java.io.Serializable;

/**
 * Implemented by users in order to decide if the content is stale or not.
 * 
 * 
 */
public interface IMSCacheEntryRefreshPolicy
    extends Serializable
{

    /**
     * Determine if the content needs refresh.
     * 
     * @param entry
     *            The entry to check.
     * @return True if the entry needs to be refreshed, false otherwise.
     */
    public boolean needsRefresh(IMSCacheEntry entry);

}
