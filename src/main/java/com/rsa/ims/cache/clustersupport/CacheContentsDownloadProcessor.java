package com.rsa.ims.cache.clustersupport;

import com.opensymphony.oscache.base.CacheEntry;

import java.util.Collection;

/**
 * Fetches the entries of a cache from another node of the cache cluster, so that a starting node
 * can fill its own instance of that cache.
 */
public interface CacheContentsDownloadProcessor {

	/**
	 * Asks the other nodes for the entries of their instance of the named cache.
	 * 
	 * @param pCacheName the name of the cache
	 * @return the entries of the first node that sent them, or an empty collection
	 */
	public Collection<CacheEntry> downloadCacheContents(String pCacheName);
}
