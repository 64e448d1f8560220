/*
 * Converts authentication policies between the persisted AuthenticationPolicy form and the runtime
 * RuntimeAuthenticationPolicyImpl form. Each method creates a fresh target object, hands it
 * together with the source to BeanConverter.convert and returns it. The realm-default path builds
 * a persisted copy of a given policy and then marks that copy as belonging to one realm rather
 * than to the whole system.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.dal.AuthenticationPolicy;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.impl.BeanConverter;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimePolicy;

/** A helper class to convert between managed object and runtime authentication
 *  policy objects.
 *
 */
public final class AuthenticationPolicyConverter implements PolicyConverter {

    /** {@inheritDoc} */
    public RuntimePolicy toRuntimePolicy(ManagedPolicyDomainObject policy) {
        RuntimeAuthenticationPolicyImpl runtimeAuthentication = new RuntimeAuthenticationPolicyImpl();
        BeanConverter.convert(runtimeAuthentication, policy);
        return runtimeAuthentication;
    }

    /** {@inheritDoc} */
    public ManagedPolicyDomainObject toDomainObject(RuntimePolicy runtimePolicy) {
        AuthenticationPolicy authn = new AuthenticationPolicy();
        BeanConverter.convert(authn, runtimePolicy);
        return authn;
    }

    /** {@inheritDoc} */
    public ManagedPolicyDomainObject toRealmDefault(ManagedPolicyDomainObject policy, GUID realmGuid) {
        AuthenticationPolicy authn = new AuthenticationPolicy();
        BeanConverter.convert(authn, policy);
        // These flags are set after the conversion, so they take precedence over any values the
        // conversion carried over from the source policy.
        authn.setSystemDefault(false);
        authn.setRealmDefault(true);
        authn.setRealmGuid(realmGuid);
        return authn;
    }

}
