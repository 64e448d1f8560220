/*
 * Invalidates the cached runtime password policy after a replicated password policy update or
 * delete is replayed on the password policy data access class. Update supplies a full
 * PasswordPolicy as its first argument and delete a bare GUID. Both reduce to one policy GUID
 * passed to invalidateRuntimePolicy, and other methods leave the cache as it is.
 */
package com.rsa.riat.replication.internal.cachehandlers;

import com.rsa.common.GUID;
import com.rsa.ims.authn.PolicyCache;
import com.rsa.ims.authn.dal.PasswordPolicy;
import com.rsa.ims.authn.dal.sql.PasswordPolicyAccessSql;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.internal.ReplicationCacheFlushHandler;
import com.rsa.riat.replication.internal.action.FlushAction;

import org.springframework.beans.factory.annotation.Required;

public class PasswordPolicyCacheFlushHandler implements ReplicationCacheFlushHandler {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PasswordPolicyCacheFlushHandler.class);

    /**
     * Cache of runtime password policies; this handler evicts from it by policy GUID and never
     * adds entries.
     */
    private PolicyCache<RuntimePasswordPolicy> policyCache;

    @Required
    public void setPolicyCache(PolicyCache<RuntimePasswordPolicy> policyCache) {
        this.policyCache = policyCache;
    }

    @Override
    public void flushCache(FlushAction replicatedAction) {
        String methodName = replicatedAction.getMethod().getName();

        if (methodName.equals("update")) {
            PasswordPolicy replicatedPolicy = (PasswordPolicy) replicatedAction.getParameters()[0];
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing cache after replication of password policy update");
            }
            policyCache.invalidateRuntimePolicy(replicatedPolicy.getGuid());
        } else if (methodName.equals("delete")) {
            // Delete passes the policy GUID directly, so no cast to PasswordPolicy or getGuid call
            // is needed.
            GUID policyGUID = (GUID) replicatedAction.getParameters()[0];
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing cache after replication of password policy delete");
            }
            policyCache.invalidateRuntimePolicy(policyGUID);
        }
    }

    @Override
    public Class<?> getClassHandled() {
        return PasswordPolicyAccessSql.class;
    }
}
