/*
 * Converts password policies between the stored PasswordPolicy form and the runtime
 * RuntimePasswordPolicyImpl form by creating a new target and filling it with
 * BeanConverter.convert from the source. toRealmDefault produces a stored copy of a policy and
 * then marks the copy as the default of the realm given by realmGuid.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.dal.PasswordPolicy;
import com.rsa.ims.authn.impl.BeanConverter;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.authn.policy.RuntimePolicy;

/**
 * A helper class to convert between managed object and runtime password policy objects.
 *
 */
public final class PasswordPolicyConverter implements PolicyConverter {

    /** {@inheritDoc} */
    public RuntimePolicy toRuntimePolicy(ManagedPolicyDomainObject policy) {
        // Each call yields a new runtime object, so callers never share the result of an earlier
        // conversion.
        RuntimePasswordPolicyImpl runtimePassword = new RuntimePasswordPolicyImpl();
        BeanConverter.convert(runtimePassword, policy);
        return runtimePassword;
    }

    /** {@inheritDoc} */
    public ManagedPolicyDomainObject toDomainObject(RuntimePolicy runtimePolicy) {
        PasswordPolicy password = new PasswordPolicy();
        BeanConverter.convert(password, runtimePolicy);
        return password;
    }

    /** {@inheritDoc} */
    public ManagedPolicyDomainObject toRealmDefault(ManagedPolicyDomainObject policy, GUID realmGuid) {
        PasswordPolicy password = new PasswordPolicy();
        BeanConverter.convert(password, policy);
        // Setting these after the conversion means the returned copy is always a realm default for
        // realmGuid and never a system default, whatever the source policy said.
        password.setSystemDefault(false);
        password.setRealmDefault(true);
        password.setRealmGuid(realmGuid);
        return password;
    }

}
