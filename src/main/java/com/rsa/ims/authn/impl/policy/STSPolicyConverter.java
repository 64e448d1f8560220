package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.impl.BeanConverter;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimePolicy;
import com.rsa.riat.authn.dal.STSPolicy;
import com.rsa.riat.authn.policy.RuntimeSTSPolicyImpl;

/**
 * A helper class to convert between managed object and runtime STS policy
 * objects.
 */
public final class STSPolicyConverter implements PolicyConverter {

    /** {@inheritDoc} */
    public RuntimePolicy toRuntimePolicy(ManagedPolicyDomainObject policy) {
        RuntimeSTSPolicyImpl runtimeSTS = new RuntimeSTSPolicyImpl();
        // Each call copies into a new RuntimeSTSPolicyImpl, so callers never get a shared
        // instance.
        BeanConverter.convert(runtimeSTS, policy);
        return runtimeSTS;
    }

    /** {@inheritDoc} */
    public ManagedPolicyDomainObject toDomainObject(RuntimePolicy runtimePolicy) {
        STSPolicy sts = new STSPolicy();
        BeanConverter.convert(sts, runtimePolicy);
        return sts;
    }

    /** {@inheritDoc} */
    public ManagedPolicyDomainObject toRealmDefault(ManagedPolicyDomainObject policy, GUID realmGuid) {
        STSPolicy sts = new STSPolicy();
        BeanConverter.convert(sts, policy);
        // The flags and realm are set after the copy so they override whatever the source carried.
        // The result is never a system default.
        sts.setSystemDefault(false);
        sts.setRealmDefault(true);
        sts.setRealmGuid(realmGuid);
        return sts;
    }
}
