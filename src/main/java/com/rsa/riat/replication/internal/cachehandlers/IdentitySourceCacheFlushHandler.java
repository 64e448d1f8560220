/*
 * Evicts the cached identity source preferences after a replicated updateIdentitySourcePreferences
 * call is replayed on the identity source data access class; other methods are ignored without
 * logging.
 */
package com.rsa.riat.replication.internal.cachehandlers;

import com.rsa.ims.admin.dal.sql.IdentitySourceAccessSQL;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.internal.ReplicationCacheFlushHandler;
import com.rsa.riat.replication.internal.action.FlushAction;

public class IdentitySourceCacheFlushHandler implements ReplicationCacheFlushHandler {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdentitySourceCacheFlushHandler.class);

    /**
     * The preferences sit under this one fixed key, so the flush needs nothing from the replayed
     * call's arguments.
     */
    private static final String IS_PREF_CACHE_KEY = "IS_PREF_CACHE_DTO";

    private IMSCacheManager identitySourceCache;

    public void setIdentitySourceCache(IMSCacheManager identitySourceCache) {
        this.identitySourceCache = identitySourceCache;
    }

    @Override
    public void flushCache(FlushAction replicatedAction) {
        String methodName = replicatedAction.getMethod().getName();

        if (methodName.equals("updateIdentitySourcePreferences")) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing cache after replication of identity source preferences");
            }
            identitySourceCache.flushEntry(IS_PREF_CACHE_KEY);
        }

    }

    @Override
    public Class<?> getClassHandled() {
        return IdentitySourceAccessSQL.class;
    }

}
