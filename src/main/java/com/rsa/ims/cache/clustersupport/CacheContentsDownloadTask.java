package com.rsa.ims.cache.clustersupport;

import com.opensymphony.oscache.base.CacheEntry;
import com.rsa.ims.cache.IMSCache;
import com.rsa.ims.cache.IMSCacheInternal;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.components.ComponentUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Task sent to another node of the cache cluster, where it returns a copy of the entries of that
 * node's instance of the named cache. A node that has no such cache refuses the request with
 * {@link RejectedCacheDownloadRequest}.
 */
public class CacheContentsDownloadTask implements Callable<Collection<CacheEntry>>, Serializable {
	private static final long serialVersionUID = 5542310806716935432L;

	/**
	 * The cache name is the only state carried to the other node, so it must be the bean id that
	 * node registers the cache under.
	 */
	private final String cacheName;

	/**
	 * @param pCacheName the name (bean id) of the cache whose entries are wanted
	 */
	public CacheContentsDownloadTask(String pCacheName) {
		this.cacheName = pCacheName;
	}

	/**
	 * Runs on the node asked: copies the entries of its instance of the cache.
	 */
	@SuppressWarnings("unchecked")
	public Collection<CacheEntry> call() throws RejectedCacheDownloadRequest {
		Object bean;
		try {
			// Any runtime failure of the lookup becomes a rejection, so the asking node always
			// gets RejectedCacheDownloadRequest rather than some other error.
			bean = ComponentUtils.getBean(this.cacheName);
		} catch (RuntimeException e) {
			throw new RejectedCacheDownloadRequest("Cache " + this.cacheName + " is not available on this node: " + e.getMessage());
		}
		if (!(bean instanceof IMSCacheManager)) {
			throw new RejectedCacheDownloadRequest("No cache named " + this.cacheName + " on this node");
		}
		IMSCache cache = ((IMSCacheManager) bean).getCache();
		if (!(cache instanceof IMSCacheInternal)) {
			throw new RejectedCacheDownloadRequest("The contents of cache " + this.cacheName + " can't be read");
		}
		// The entries are copied into a new ArrayList, so the result is a standalone list instead
		// of a view of the live map when it is sent back.
		return new ArrayList<CacheEntry>((Collection<CacheEntry>) ((IMSCacheInternal) cache).getMap().values());
	}
}
