/*
 * Converts lockout policies in both directions between the stored LockoutPolicy form and the
 * runtime RuntimeLockoutPolicyImpl form, each time filling a newly created target through
 * BeanConverter.convert. toRealmDefault copies a stored policy in the same way and then marks the
 * copy as the default of one realm.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.dal.LockoutPolicy;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.impl.BeanConverter;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.authn.policy.RuntimePolicy;

/**
 * A helper class to convert between managed object and runtime lockout policy
 * objects.
 */
public final class LockoutPolicyConverter implements PolicyConverter {

    /** {@inheritDoc} */
    public RuntimePolicy toRuntimePolicy(ManagedPolicyDomainObject policy) {
        RuntimeLockoutPolicyImpl runtimeLockout = new RuntimeLockoutPolicyImpl();
        BeanConverter.convert(runtimeLockout, policy);
        return runtimeLockout;
    }

    /** {@inheritDoc} */
    public ManagedPolicyDomainObject toDomainObject(RuntimePolicy runtimePolicy) {
        LockoutPolicy lockout = new LockoutPolicy();
        BeanConverter.convert(lockout, runtimePolicy);
        return lockout;
    }

    /** {@inheritDoc} */
    public ManagedPolicyDomainObject toRealmDefault(ManagedPolicyDomainObject policy, GUID realmGuid) {
        LockoutPolicy lockout = new LockoutPolicy();
        BeanConverter.convert(lockout, policy);
        // Because these setters run after the conversion, the copy always leaves as a realm
        // default for realmGuid, even when the source was the system default.
        lockout.setSystemDefault(false);
        lockout.setRealmDefault(true);
        lockout.setRealmGuid(realmGuid);
        return lockout;
    }
}
