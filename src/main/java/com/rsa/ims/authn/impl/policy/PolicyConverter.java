package com.rsa.ims.authn.impl.policy;

import com.rsa.common.GUID;

/**
 * The converter that handles converting a domain object to a
 * runtime policy and vice-versa.
 */
public interface PolicyConverter<D, R> {
    /**
     * The runtime policy is what callers validate and evaluate.
     */
    R toRuntimePolicy(D domainObject);
    D toDomainObject(R runtimePolicy);
    /**
     * Builds a copy of the given policy that belongs to the given realm.
     */
    D toRealmDefault(D domainObject, GUID realmGuid);
}
