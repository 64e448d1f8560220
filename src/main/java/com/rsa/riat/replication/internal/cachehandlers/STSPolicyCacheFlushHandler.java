/*
 * Drops cached runtime STS policies on this node when a replicated STS policy update or delete
 * arrives. flushCache uses the replicated method's name to decide how to get the policy GUID from
 * the first parameter, then asks the injected policy cache to invalidate it. getClassHandled ties
 * this handler to the STS policy SQL access class. The policy cache must be set before any flush.
 */
package com.rsa.riat.replication.internal.cachehandlers;

import com.rsa.common.GUID;
import com.rsa.ims.authn.PolicyCache;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.dal.STSPolicy;
import com.rsa.riat.authn.dal.sql.STSPolicyAccessSQL;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.replication.internal.ReplicationCacheFlushHandler;
import com.rsa.riat.replication.internal.action.FlushAction;

import org.springframework.beans.factory.annotation.Required;

/**
 * Cache flush handler for STS Policy replication actions.
 */
public class STSPolicyCacheFlushHandler implements ReplicationCacheFlushHandler {
	/**
	 * The trace log.
	 */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(STSPolicyCacheFlushHandler.class);

	/**
	 * The policy cache to flush caches for.
	 */
	private PolicyCache<RuntimeSTSPolicy> policyCache;

	/**
	 * @param policyCache the policyCache to set
	 */
	@Required
	public void setPolicyCache(PolicyCache<RuntimeSTSPolicy> policyCache) {
		this.policyCache = policyCache;
	}

	@Override
	public void flushCache(FlushAction replicatedAction) {
		// Only the method name decides the action, so any method other than update or delete
		// leaves the cache unchanged.
		String methodName = replicatedAction.getMethod().getName();
		if(methodName.equals("update")) {
			// For update, the first parameter is cast to the full STSPolicy and its GUID is read;
			// an argument of any other type throws ClassCastException.
			STSPolicy replicatedPolicy = (STSPolicy) replicatedAction.getParameters()[0];
			if(TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE, "Flushing cache after replication of STS policy update");
			}
			this.policyCache.invalidateRuntimePolicy(replicatedPolicy.getGuid());
		} else if(methodName.equals("delete")) {
			// For delete, the first parameter is the policy GUID itself.
			GUID policyGUID = (GUID) replicatedAction.getParameters()[0];
			if(TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE, "Flushing cache after replication of STS policy delete");
			}
			this.policyCache.invalidateRuntimePolicy(policyGUID);
		}
	}

	@Override
	public Class<?> getClassHandled() {
		return STSPolicyAccessSQL.class;
	}
}
