/*
 * Moves emergency authentication policies between the stored EmergencyAuthenticationPolicy form
 * and the runtime RuntimeEmergencyAuthenticationPolicyImpl form. Every method creates a new target
 * object, passes it with the source to BeanConverter.convert and returns the target.
 * toRealmDefault builds a stored copy of a policy and then flags it as the default for the given
 * realm instead of the system default.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.dal.EmergencyAuthenticationPolicy;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.impl.BeanConverter;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimePolicy;

/**
 *  A helper class to convert between managed object and runtime emergency
 *  authentication policy objects.
 *
 */
public final class EmergencyAuthenticationPolicyConverter implements PolicyConverter {

    /**
     * {@inheritDoc}
     */
    public RuntimePolicy toRuntimePolicy(ManagedPolicyDomainObject policy) {
        // A new runtime object is built on each call, so the result shares no object with any
        // earlier conversion.
        RuntimeEmergencyAuthenticationPolicyImpl runtimeEmergencyAuthentication = new RuntimeEmergencyAuthenticationPolicyImpl();
        BeanConverter.convert(runtimeEmergencyAuthentication, policy);
        return runtimeEmergencyAuthentication;
    }

    /**
     * {@inheritDoc}
     */
    public ManagedPolicyDomainObject toDomainObject(RuntimePolicy runtimePolicy) {
        EmergencyAuthenticationPolicy authn = new EmergencyAuthenticationPolicy();
        BeanConverter.convert(authn, runtimePolicy);
        return authn;
    }

    /**
     * {@inheritDoc}
     */
    public ManagedPolicyDomainObject toRealmDefault(ManagedPolicyDomainObject policy, GUID realmGuid) {
        EmergencyAuthenticationPolicy authn = new EmergencyAuthenticationPolicy();
        BeanConverter.convert(authn, policy);
        // The three fields are written after the conversion, so whatever the source policy held
        // for them is replaced in the returned copy.
        authn.setSystemDefault(false);
        authn.setRealmDefault(true);
        authn.setRealmGuid(realmGuid);
        return authn;
    }

}
