/*
 * Clears cached attribute definitions and identity sources after a replicated call on the
 * attribute definition data access class is replayed. flushCache picks the replayed method by name
 * and reads its arguments by position. It evicts the attribute's own entry and, for each identity
 * source involved, that source's group in the attribute cache and its entry in the identity source
 * cache. Methods it does not recognise only produce an INFO trace.
 */
package com.rsa.riat.replication.internal.cachehandlers;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.sql.AttributeDefinitionAccessSQL;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.internal.ReplicationCacheFlushHandler;
import com.rsa.riat.replication.internal.action.FlushAction;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Required;

public class AttributesCacheFlushHandler implements ReplicationCacheFlushHandler {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AttributesCacheFlushHandler.class);

    private IMSCacheManager cache;

    private IMSCacheManager identitySourceCache = null;

    @Required
    public void setAttributeDefinitionCache(IMSCacheManager cache) {
        this.cache = cache;
    }

    @Required
    public void setIdentitySourceCache(IMSCacheManager identitySourceCache) {
        this.identitySourceCache = identitySourceCache;
    }

    @Override
    public void flushCache(FlushAction action) {
        String methodName = action.getMethod().getName();

        // Arguments are read by position and cast, so this order must match the replayed method's
        // signature: the attribute GUID first, then a map keyed by identity source GUID, of which
        // only the keys are used.
        if (methodName.equals("addIdentitySourceMappings")) {
            GUID attribute = (GUID) action.getParameters()[0];
            Map<GUID, String> mappings = (Map<GUID, String>) action.getParameters()[1];

            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing attribute cache after replay of replicated method " + methodName);
            }

            cache.flushEntry(attribute.getId());

            //flush identity source entries
            Set<GUID> identitySources = mappings.keySet();
            // Each identity source id serves both as a group key in the attribute cache and as an
            // entry key in the identity source cache.
            for (GUID identitySource : identitySources) {
                cache.flushGroup(identitySource.getId());
                identitySourceCache.flushEntry(identitySource.getId());
            }
        } else if (methodName.equals("updateIdentitySourceMapping")) {
            GUID attribute = (GUID) action.getParameters()[0];
            GUID identitySource = (GUID) action.getParameters()[1];

            TRACE_LOG.log(Level.VERBOSE, "Flushing attribute cache after replay of replicated method " + methodName);
            cache.flushEntry(attribute.getId());
            cache.flushGroup(identitySource.getId());
            identitySourceCache.flushEntry(identitySource.getId());
        } else if (methodName.equals("deleteIdentitySourceMappings")) {
            GUID attrGUID = (GUID) action.getParameters()[0];
            GUID[] identitySources = (GUID[]) action.getParameters()[1];

            TRACE_LOG.log(Level.VERBOSE, "Flushing attribute cache after replay of replicated method " + methodName);
            cache.flushEntry(attrGUID.getId());

            // A null array of identity sources is tolerated, and then only the attribute's own
            // entry is flushed.
            if (identitySources != null) {
                for (GUID identitySource : identitySources) {
                    cache.flushGroup(identitySource.getId());
                    identitySourceCache.flushEntry(identitySource.getId());
                }
            }
        } else if (methodName.equals("deleteMappingsForIdentitySource")) {
            GUID identitySource = (GUID) action.getParameters()[0];

            TRACE_LOG.log(Level.VERBOSE, "Flushing attribute cache after replay of replicated method " + methodName);
            // The only argument is the identity source and no attribute is named, so the whole
            // attribute cache is cleared instead of a single entry.
            cache.flushAll();
            identitySourceCache.flushEntry(identitySource.getId());
        } else if (TRACE_LOG.isEnabled(Level.INFO)) {
            TRACE_LOG.log(Level.INFO, "Ignoring unsupported method '" + methodName + "' for Attribute cache flush");
        }
    }

    /**
     * Names the data access class whose replayed methods this handler covers.
     */
    @Override
    public Class<?> getClassHandled() {
        return AttributeDefinitionAccessSQL.class;
    }
}
