/*
 * Resolves a GUID to a name through a cache and asks the delegate resolver only when the cache
 * signals that the entry needs a refresh. The fresh name is then stored. Both setCache and
 * setDelegate must be called before getNameFromGUID, since neither field is checked for null.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.GUIDNameResolver;

public class CachingGUIDNameResolver implements GUIDNameResolver
{
	private GUIDNameResolver delegate;
	private IMSCacheManager cache = null;

	public CachingGUIDNameResolver()
	{
		delegate = null;
	}

	public void setCache(IMSCacheManager cache) 
	{
		this.cache = cache;
	}

	public void setDelegate(GUIDNameResolver delegate) {
		this.delegate = delegate;
	}

	public String getNameFromGUID(String guid) throws UnexpectedDataStoreException, DataNotFoundException
	{
		String name;
		try {
			name = (String) cache.get(guid);
		} catch (IMSCacheEntryNeedsRefreshException e) {
			// Stays true unless both the delegate lookup and the cache put succeed. When either
			// throws, the finally block cancels the pending update for this GUID before the
			// exception propagates.
			boolean cancel = true;

			try {
				name = delegate.getNameFromGUID(guid);
				cache.put(guid, name);
				cancel = false;
			} finally {
				if (cancel) {
					cache.cancelUpdate(guid);
				}
			}
		}
		return name;
	}
}
