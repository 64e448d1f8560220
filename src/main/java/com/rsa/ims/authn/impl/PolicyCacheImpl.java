/*
 * Serves runtime policies from a shared configuration cache, falling back to the policy locator
 * when an entry needs refreshing. Policies are cached under their GUID string. Each security
 * domain is linked to its policy by a second entry, whose key is the domain GUID plus a type
 * suffix and whose value is the policy GUID. A domain lookup therefore reads the linkage first and
 * then the policy through locatePolicy. The three setters must run before any lookup, and
 * invalidation only flushes the matching keys.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.PolicyCache;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PolicyLocator;
import com.rsa.ims.authn.policy.RuntimePolicy;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;

public class PolicyCacheImpl<R extends RuntimePolicy> implements PolicyCache<R> {

    /**
     * Group name attached to every entry this class puts into the cache.
     */
    static final String AUTHN_CACHE_GROUP = "~~AuthenticationConfigObjects~~";
    static final String[] AUTHN_CACHE_GROUP_ARRAY = { AUTHN_CACHE_GROUP };

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PolicyCacheImpl.class);
    private IMSCacheManager configCache;
    private PolicyLocator<R> policyLocator;
    /**
     * Set only by setPolicyType and null until then, so domain keys built before that call would
     * end in "null".
     */
    private String keySuffix;
    protected String policyType;

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyCache#locatePolicy(com.rsa.common.GUID)
     */
    @SuppressWarnings("unchecked")
    @Override
    public R locatePolicy(GUID policyGuid) throws AuthenticationException {
        R foundPolicy = null;
        // The policy GUID's string form is the cache key, the same key invalidateRuntimePolicy
        // flushes.
        String cacheKey = policyGuid.toString();

        try {
            // The unchecked cast assumes whatever sits under a policy key is an R, which holds for
            // entries put by this method.
            foundPolicy = (R) configCache.get(cacheKey);
        }
        catch (IMSCacheEntryNeedsRefreshException ce) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Unable to locate policy by guid in cache, attempting to refresh cache");
            }

            // Stays true unless the put succeeds, so the finally block calls cancelUpdate on the
            // key after any exception from the locator or the put.
            boolean updateFailed = true;
            try {
                foundPolicy = this.policyLocator.refreshRuntimePolicy(policyGuid);

                // Caches the refreshed policy so the next lookup by this GUID is a hit.
                configCache.put(cacheKey, foundPolicy, AUTHN_CACHE_GROUP_ARRAY);
                updateFailed = false;
            }
            catch (InvalidRuntimePolicyException e) {
                if (TRACE_LOG.isEnabled(Level.INFO)) {
                    TRACE_LOG.log(Level.INFO, "Failed to build runtime policy", e);
                }
                // Wraps the build failure so callers only see AuthenticationException, with the
                // original kept as the cause.
                AuthenticationException ex = new AuthenticationException("Unable to load policy into cache");
                ex.initCause(e);
                throw ex;
            }
            catch (AuthenticationException e) {
                if (TRACE_LOG.isEnabled(Level.INFO)) {
                    TRACE_LOG.log(Level.INFO, "Failed to look up policy by guid", e);
                }
                throw e;
            }
            finally {
                if (updateFailed) {
                    configCache.cancelUpdate(cacheKey);
                }
            }
        }
        return foundPolicy;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyCache#locatePolicyForSecurityDomain(com.rsa.common.GUID)
     */
    @SuppressWarnings("unchecked")
    @Override
    public R locatePolicyForSecurityDomain(GUID sdGuid) throws AuthenticationException {
        GUID policyGuid = null;
        R foundPolicy = null;
        // Example: with policy type "lockout" the key is "<domain GUID>.lockout", so each policy
        // type keeps its own linkage per domain and never collides with a plain policy key.
        String cacheKey = sdGuid.toString() + this.keySuffix;

        try {
            policyGuid = (GUID) this.configCache.get(cacheKey);

            // A refresh of the policy key is handled inside locatePolicy, so the catch below only
            // runs when the domain linkage itself needs refreshing.
            foundPolicy = locatePolicy(policyGuid);
        }
        catch (IMSCacheEntryNeedsRefreshException ce) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE,
                    "Unable to locate policy by security domain in cache, attempting to refresh cache");
            }

            boolean updateFailed = true;
            try {
                foundPolicy = this.policyLocator.refreshPolicyBySecurityDomain(sdGuid);

                // Only the domain-to-policy linkage is stored here; on this path the policy object
                // is returned but not cached under its own GUID.
                configCache.put(cacheKey, foundPolicy.getGuid(), AUTHN_CACHE_GROUP_ARRAY);
                updateFailed = false;
            }
            catch (InvalidRuntimePolicyException e) {
                if (TRACE_LOG.isEnabled(Level.INFO)) {
                    TRACE_LOG.log(Level.INFO, "Failed to build runtime policy", e);
                }
                AuthenticationException ex = new AuthenticationException("Unable to load policy into cache");
                ex.initCause(e);
                throw ex;
            }
            catch (AuthenticationException e) {
                if (TRACE_LOG.isEnabled(Level.INFO)) {
                    TRACE_LOG.log(Level.INFO, "Failed to look up policy by security domain", e);
                }
                throw e;
            }
            finally {
                if (updateFailed) {
                    configCache.cancelUpdate(cacheKey);
                }
            }
        }
        return foundPolicy;
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyCache#invalidateRuntimePolicy(com.rsa.common.GUID)
     */
    @Override
    public void invalidateRuntimePolicy(GUID policyGuid) {
        // Removes only the policy entry; any domain linkages holding this policy GUID stay in
        // place.
        configCache.flushEntry(policyGuid.toString());
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyCache#invalidateDomainsPolicyLinkages(java.util.Collection)
     */
    @Override
    public void invalidateDomainsPolicyLinkages(Collection<GUID> sdGuids) {
        // An empty collection flushes nothing.
        for (GUID sd : sdGuids) {
            configCache.flushEntry(sd + this.keySuffix);
        }
    }

    /* (non-Javadoc)
     * @see com.rsa.ims.authn.PolicyCache#invalidateDomainPolicyLinkage(com.rsa.common.GUID)
     */
    @Override
    public void invalidateDomainPolicyLinkage(GUID sdGuid) {

        this.configCache.flushEntry(sdGuid + this.keySuffix);

    }

    /**
     * 
     * @param cfgCache the ConfigCache to set.
     */
    public void setConfigCache(final IMSCacheManager cfgCache) {
        this.configCache = cfgCache;
    }

    /**
     * 
     * @param locator PolicyLocator used to locate security policies
     */
    public void setPolicyLocator(final PolicyLocator<R> locator) {
        this.policyLocator = locator;
    }

    /**
     *
     * @param key Key used to delineate different policy types.
     */
    public void setPolicyType(final String key) {
        // The leading dot separates the domain GUID from the type name in linkage keys, while
        // policyType keeps the bare name.
        this.keySuffix = "." + key;
        this.policyType = key;
    }

}
