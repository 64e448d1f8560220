/*
 * Read-only adapter that presents an OSCache CacheEntry through the IMSCacheEntry interface,
 * passing each getter through to the wrapped entry.
 */
package com.rsa.ims.cache.impl;

import com.opensymphony.oscache.base.CacheEntry;
import com.rsa.ims.cache.IMSCacheEntry;

import java.util.Set;

final class IMSCacheEntryImpl implements IMSCacheEntry {
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	private CacheEntry cacheEntry = null;
	
	IMSCacheEntryImpl(final CacheEntry cacheEntry) {
		this.cacheEntry = cacheEntry;
	}
	
	public Object getContent() {
		return this.cacheEntry.getContent();
	}

	public long getCreated() {
		return this.cacheEntry.getCreated();
	}

	public String[] getGroups() {
		Set<?> groups = this.cacheEntry.getGroups();
		// A null group set from the wrapped entry becomes the shared empty array, so callers get
		// an array even for an entry that is in no group.
		if (groups == null) {
			return EMPTY_STRING_ARRAY;
		}
		return groups.toArray(new String[groups.size()]);
	}

	public String getKey() {
		return this.cacheEntry.getKey();
	}

	public long getLastUpdate() {
		return this.cacheEntry.getLastUpdate();
	}

	public int getSize() {
		return this.cacheEntry.getSize();
	}
}
