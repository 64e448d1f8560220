package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.ims.authn.policy.RuntimePolicy;

import java.util.Collection;

/**
 * Policies that are not linked to a specific domain
 *
 * @param <R> the type of policy contained by this cache
 */
public class DomainIndependentPolicyCacheImpl<R extends RuntimePolicy> extends PolicyCacheImpl<R> {

    /**
     * These policies have no domain links, so there is nothing to invalidate.
     */
    @Override
    public void invalidateDomainsPolicyLinkages(Collection<GUID> sdGuids) {
        return;
    }

    @Override
    public R locatePolicyForSecurityDomain(GUID sdGuid) {
        throw new UnsupportedOperationException("This type of policy is not cached by "
                + "domain: " + this.policyType);
    }

}
