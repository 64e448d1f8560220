package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationException;

/**
 * Returns a freshly loaded policy of type R, found either by realm GUID or by security domain
 * GUID; both lookups may throw authentication or invalid-policy exceptions.
 */
public interface PolicyLocator<R extends RuntimePolicy>
{
    R refreshRuntimePolicy(GUID realmGuid) throws AuthenticationException, InvalidRuntimePolicyException;

    R refreshPolicyBySecurityDomain(GUID sdGuid) throws AuthenticationException, InvalidRuntimePolicyException;
}
