package com.rsa.riat.replication.internal.cachehandlers;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.sql.PrincipalAccessSQL;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.riat.replication.internal.ReplicationCacheFlushHandler;
import com.rsa.riat.replication.internal.action.FlushAction;

import org.springframework.beans.factory.annotation.Required;

/**
 * Flushes principal entries from three caches after a replicated call on PrincipalAccessSQL; all
 * three setters are required, and a null cache fails with a NullPointerException on first flush.
 */
public class PrincipalCacheFlushHandler implements ReplicationCacheFlushHandler {
	/**
	 * The cache for the admin service
	 */
	private IMSCacheManager adminCache;
	/**
	 * The cache for the runtime related services.
	 */
	private IMSCacheManager runtimeCache;
	/**
	 * The cache for the data access implementation.
	 */
	private IMSCacheManager daCache;

	/**
	 * @param adminCache the adminCache to set
	 */
	@Required
	public void setAdminCache(IMSCacheManager adminCache) {
		this.adminCache = adminCache;
	}

	/**
	 * @param runtimeCache the runtimeCache to set
	 */
	@Required
	public void setRuntimeCache(IMSCacheManager runtimeCache) {
		this.runtimeCache = runtimeCache;
	}

	/**
	 * @param daCache the daCache to set
	 */
	@Required
	public void setDaCache(IMSCacheManager daCache) {
		this.daCache = daCache;
	}

	@Override
	public void flushCache(FlushAction replicatedAction) {
		// Should have got exactly 1 flush id
		if(replicatedAction.getFlushArgs().length != 1) {
			throw new IllegalStateException("Number of flushArgs should have been 1");
		}
		
		// The single flush arg is an index into the replicated method's parameters, except -1,
		// which means flush everything.
		int arg = replicatedAction.getFlushArgs()[0];
		// If we were given the wrong args
		if(replicatedAction.getParameters().length <= arg) {
			throw new IllegalStateException("Length of method arguments for " + replicatedAction.getMethod() + " does not support index " + arg);
		}

		// If all caches are to be flushed
		if(arg == -1) {
			// With -1 no parameter is read, so the method's parameters may be empty.
			flushAllCaches();
		} else {
			Object flushArg = replicatedAction.getParameters()[arg];
			if(flushArg instanceof GUID) {
				flushPrincipal((GUID) flushArg);
			} else if(flushArg instanceof GUID[]) {
				// Each GUID in the array is flushed on its own; an empty array flushes nothing.
				for(GUID guid : (GUID[]) flushArg) {
					flushPrincipal(guid);
				}
			} else if(flushArg instanceof PrincipalDataAccessDTO) {
				flushPrincipal(((PrincipalDataAccessDTO) flushArg).getGuid());
			} else {
				// A null parameter reaches this branch and throws NullPointerException from
				// getClass rather than IllegalStateException.
				throw new IllegalStateException("Cannot process flush argument type " + flushArg.getClass());
			}
		}
	}

	/**
	 * Flush the principal GUID's identity from all caches.
	 * @param guid The guid of the principal whose cache data needs to be
	 * cleared.
	 */
	private void flushPrincipal(GUID guid) {
		// Each cache is keyed by the GUID's id, so the same key is flushed in all three.
		this.adminCache.flushEntry(guid.getId());
		this.runtimeCache.flushEntry(guid.getId());
		this.daCache.flushEntry(guid.getId());
	}

	/**
	 * Flush all the admin, runtime and dal caches.
	 */
	private void flushAllCaches() {
		this.adminCache.flushAll();
		this.runtimeCache.flushAll();
		this.daCache.flushAll();
	}

	@Override
	public Class<?> getClassHandled() {
		return PrincipalAccessSQL.class;
	}
}
