package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;

import java.util.Collection;

/**
 * Implementations are registered under COMPONENT_ID. Lookups that can fail throw
 * AuthenticationException, while the invalidate and remove methods declare no checked exception.
 */
public interface AuthenticationCache {
    /**
     * This is the registry key for the cache component, and lookups depend on the exact string.
     */
    public static final String COMPONENT_ID = "AuthenticationCache";

    /**
     * Indices returned here are the same ones taken by AuthenticationInfo.isMethodSatisfied and
     * addSatisfiedMethod.
     */
    public int lookupAuthenticationMethodIndex(String methodName);

    /**
     * Each index in the bucket is turned into a component id, which is the form
     * getMappedAuthenticationMethodName takes.
     */
    public String[] convertBucketToComponentIdArray(AuthenticationMethodBucket bucket);

    /**
     * The BySecurityDomain variants resolve the policy through a security domain, while the plain
     * variants look it up directly.
     */
    public RuntimeAuthenticationPolicy locateAuthenticationPolicyBySecurityDomain(GUID policyGUID)
            throws AuthenticationException;

    /**
     * This takes the same policy GUID as the BySecurityDomain variant above and differs only in
     * how the policy is reached.
     */
    public RuntimeAuthenticationPolicy locateAuthenticationPolicy(GUID policyGUID) throws AuthenticationException;

    /**
     * Password and lockout policies have only a BySecurityDomain lookup here, while authentication
     * and emergency policies have both forms.
     */
    public RuntimePasswordPolicy locatePasswordPolicyBySecurityDomain(GUID policyGUID) throws AuthenticationException;

    public RuntimeLockoutPolicy locateLockoutPolicyBySecurityDomain(GUID policyID) throws AuthenticationException;

    public RuntimeEmergencyAuthenticationPolicy locateEmergencyAuthenticationPolicyBySecurityDomain(GUID policyGuid)
            throws AuthenticationException;

    public RuntimeEmergencyAuthenticationPolicy locateEmergencyAuthenticationPolicy(GUID policyGuid)
            throws AuthenticationException;

    /**
     * This looks up by method id. The numeric index form comes from
     * lookupAuthenticationMethodIndex instead.
     */
    public AuthenticationMethod getAuthenticationMethod(String methodId) throws AuthenticationException;

    public Authenticator getAuthenticator(String authnctrID) throws AuthenticationException;

    /**
     * This takes a component id, such as one from convertBucketToComponentIdArray, not a method
     * index.
     */
    public String getMappedAuthenticationMethodName(String componentID) throws AuthenticationException;

    /**
     * The indices come from lookupAuthenticationMethodIndex, and the names come back in the same
     * order.
     */
    public String[] getMappedAuthenticationMethodNames(int[] indices) throws AuthenticationException;

    /**
     * The returned array lines up one for one with methodIDs.
     */
    public String[] getUserFriendlyNames(String[] methodIDs) throws AuthenticationException;

    /**
     * This is the single-id form of getUserFriendlyNames, for callers with only one method id.
     */
    public String getUserFriendlyName(String methodId) throws AuthenticationException;

    /**
     * Invalidate a runtime policy
     */
    public void invalidateRuntimePolicy(GUID policyGuid);

    /**
     * Invalidate SD to Policy lookup table linkages
     * @param securityDomainGuid GUID of the SD
     */
    public void invalidateSdPolicyLinkages(GUID securityDomainGuid);

    /**
     * Invalidate SDs to Password Policy lookup table linkages
     * @param domains Collection of SD GUIDS
     */
    public void invalidateDomainsPasswordPolicyLinkages(Collection domains);

    /**
     * Invalidate SDs to Lockout Policy lookup table linkages
     * @param domains Collection of SD GUIDS
     */
    public void invalidateDomainsLockoutPolicyLinkages(Collection domains);

    /**
     * Invalidate SDs to Emergency Auth Policy lookup table linkages
     * @param domains Collection of SD GUIDS
     */
    public void invalidateDomainsEmergencyAuthenticationPolicyLinkages(Collection domains);

    /**
     * Remove a specific runtime policy from the cache
     */
    public void removeRuntimePolicy(GUID policyGuid);
}
