/*
 * Adapts an IMSCacheEntryRefreshPolicy for OSCache: each needsRefresh call wraps the OSCache entry
 * in a new IMSCacheEntryImpl and returns the wrapped policy's answer.
 */
package com.rsa.ims.cache.impl;

import com.opensymphony.oscache.base.CacheEntry;
import com.opensymphony.oscache.base.EntryRefreshPolicy;
import com.rsa.ims.cache.IMSCacheEntryRefreshPolicy;

/**
 * Wrap an IMSCacheEntryRefreshPolicy to a EntryRefreshPolicy.
 */
final class OSCacheEntryRefreshPolicyWrapper implements EntryRefreshPolicy {

    private static final long serialVersionUID = -4896851738755080998L;

    private IMSCacheEntryRefreshPolicy refreshEntryPolicy;

    OSCacheEntryRefreshPolicyWrapper(IMSCacheEntryRefreshPolicy refreshEntryPolicy) {
        this.refreshEntryPolicy = refreshEntryPolicy;
    }

    @Override
    public boolean needsRefresh(CacheEntry entry) {
        return refreshEntryPolicy.needsRefresh(new IMSCacheEntryImpl(entry));
    }

}
