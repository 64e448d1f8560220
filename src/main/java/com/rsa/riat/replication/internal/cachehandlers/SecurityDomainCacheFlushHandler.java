package com.rsa.riat.replication.internal.cachehandlers;

import com.rsa.ims.admin.dal.sql.SecurityDomainAccessSQL;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.internal.ReplicationCacheFlushHandler;
import com.rsa.riat.replication.internal.action.FlushAction;

import org.springframework.beans.factory.annotation.Required;

/**
 * SecurityDomainCacheFlushHandler to flush security domain and identity source caches
 * during replication.
 */
public class SecurityDomainCacheFlushHandler implements ReplicationCacheFlushHandler{

	/**
	 * The trace logger instance
	 */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SecurityDomainCacheFlushHandler.class);
	
	/**
	 * The instance of {@link IMSCacheManager} to flush security domain cache.
	 */
	private IMSCacheManager securityDomainCache = null;

	/**
	 * The instance of {@link IMSCacheManager} to flush identity source cache.
	 */
	private IMSCacheManager identitySourceCache = null;

	/**
	 * Sets the security domain cache
	 * @param cacheManager cache manager object.
	 */
	@Required
	public void setSecurityDomainCache(IMSCacheManager cacheManager){
		this.securityDomainCache = cacheManager;
	}

	/**
	 * Sets the identity source cache
	 * @param identitySourceCache cache manager object.
	 */
	@Required
	public void setIdentitySourceCache(IMSCacheManager identitySourceCache){
		this.identitySourceCache = identitySourceCache;
	}

	@Override
	public void flushCache(FlushAction replicatedAction) {
		String methodName = replicatedAction.getMethod().getName();
		// Linking changes both caches together, so both are fully flushed rather than individual
		// entries.
		if(methodName.equals("linkIdentitySources") || methodName.equals("unlinkIdentitySources")){
			if(TRACE_LOG.isEnabled(Level.VERBOSE)){
				TRACE_LOG.log(Level.VERBOSE, "Flushing Security domain and Identity source caches after replication of "+methodName+ " action");
			}
			this.identitySourceCache.flushAll();
			this.securityDomainCache.flushAll();
		}else{
			// Other methods are not an error here; they are only noted at INFO level and leave the
			// caches untouched.
			if(TRACE_LOG.isEnabled(Level.INFO)){
				TRACE_LOG.log(Level.INFO,"Cache flush not supported for method "+methodName+ " in SecurityDomainAccess");
			}
		}
	}

	@Override
	public Class<?> getClassHandled() {
		return SecurityDomainAccessSQL.class;
	}
}
