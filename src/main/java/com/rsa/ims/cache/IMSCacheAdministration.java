package com.rsa.ims.cache;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;

import java.util.Collection;

/**
 * Internal administration interface for caches. It's less intrusive than having
 * management done on the cache, and allows easier linkage to
 * managed/non-managed resources.
 * 
 * 
 */
public interface IMSCacheAdministration
{

    /**
     * The component id that users of this component should refer to it as.
     */
    public final static String COMPONENT_ID = "IMSCacheAdministration";
    
    /**
     * Constant to indicate that we mean to use the specified refresh period
     * for a cache/item.
     */
    public final static int USE_SPECIFIED_REFRESH = -1;
    /**
     * Constant to indicate that we mean to keep the current refresh period
     * for a cache/item.
     */
    public final static int USE_CURRENT_REFRESH = -2;

    /**
     * Return an array of information about the caches. If the cache name is
     * specified then only that cache is included in the result, if available.
     * Perform some permission checks to ensure that the current user can see
     * this information.
     * 
     * @param cacheName
     * @return An array of cache stats.
     * @throws InsufficientPrivilegeException
     */
    public Collection<IMSCacheConfig> getConfigs(String cacheName)
        throws InsufficientPrivilegeException;

    /**
     * Update the given cache's policy to the given policy spec. The spec is
     * used to maintain agreement with the API to keep it easier and more
     * consistent.
     * 
     * @param id
     * @param config
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws UnexpectedDataStoreException
     */
    public void update(String id, IMSCacheConfig config)
        throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
        UnexpectedDataStoreException;

    /**
     * Update outright the configs of the given caches with the ones given. The
     * ids are passed in a resolved collection so that we can support atomic
     * transactions.
     * 
     * @param id
     * @param configs
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws UnexpectedDataStoreException
     */
    public void update(String id, Collection<IMSCacheConfig> configs)
        throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
        UnexpectedDataStoreException;

    /**
     * Flush the given caches.
     * 
     * @param caches
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     */
    public void flushCaches(String[] caches)
        throws InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Create an instance of the implementation for an IMSCacheConfig object.
     * 
     * @param name
     * @param capacity
     * @param refreshPeriod
     * @return An IMSCacheConfig object.
     */
    public IMSCacheConfig newIMSCacheConfig(String name, int capacity, int refreshPeriod);
}
