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
 * Cache of runtime policies, methods and authenticators. COMPONENT_ID is the name used to look up
 * the component.
 */
public interface AuthenticationCache {
	public static final String COMPONENT_ID = "AuthenticationCache";
	
	/**
	 * Returns the method index for the specified method
	 */
	int lookupAuthenticationMethodIndex(String methodId);
	
	/**
	 * Converts the specified authentication method component buckets to a component ID array
	 */
	String[] convertBucketToComponentIdArray(AuthenticationMethodBucket bucket);

	/**
	 * Invalidate a runtime policy
	 */
	void invalidateRuntimePolicy(GUID policyGuid);

	/**
	 * Invalidate SD to Policy lookup table linkages
	 * @param securityDomainGuid GUID of the SD
	 */
	void invalidateSdPolicyLinkages(GUID securityDomainGuid);

	/**
	 * Invalidate SDs to Password Policy lookup table linkages
	 * @param domains Collection of SD GUIDS
	 */
	void invalidateDomainsPasswordPolicyLinkages(Collection domains);

	/**
	 * Invalidate SDs to Lockout Policy lookup table linkages
	 * @param domains Collection of SD GUIDS
	 */
	void invalidateDomainsLockoutPolicyLinkages(Collection domains);


	/**
	 * Invalidate SDs to Emergency Auth Policy lookup table linkages
	 * @param domains Collection of SD GUIDS
	 */
	public void invalidateDomainsEmergencyAuthenticationPolicyLinkages(Collection domains);


	/**
	 * Remove a specific runtime policy from the cache
	 */
	void removeRuntimePolicy(GUID policyGuid);
	
	/**
	 * Locates a runtime authentication policy corresponding to a specified policy ID.
	 * 
	 * @param desiredPolicyGuid The policy ID to locate
	 * @return The policy object itself
	 */
	RuntimeAuthenticationPolicy locateAuthenticationPolicy(GUID desiredPolicyGuid) throws AuthenticationException;
	
	/**
	 * Locates a runtime password policy corresponding to a specified security domain.
	 * 
	 * @param securityDomainGuid The security domain ID to find the password policy for
	 * @return The policy object itself
	 */
	RuntimePasswordPolicy locatePasswordPolicyBySecurityDomain(GUID securityDomainGuid) throws AuthenticationException;
	
	/**
	 * Locates a runtime lockout policy corresponding to a specified security domain.
	 * 
	 * @param securityDomainGuid The security domain ID to find the lockout policy for
	 * @return The policy object itself
	 */
	RuntimeLockoutPolicy locateLockoutPolicyBySecurityDomain(GUID securityDomainGuid) throws AuthenticationException;
	
	/**
	 * Locates an emergency authentication policy that is mapped to a specified security domain.
	 * 
	 * @param securityDomainGuid The security domain ID to find the emergency authentication policy for
	 * @return The policy object itself
	 */
	RuntimeEmergencyAuthenticationPolicy locateEmergencyAuthenticationPolicyBySecurityDomain(
	  GUID securityDomainGuid) throws AuthenticationException;
	
	/**
	 * Gets an AuthenticationMethod object from its ID.
	 * 
	 * @param methodId The ID of the method to be retrieved.
	 * @return The AuthenticationMethod object itself
	 */
	AuthenticationMethod getAuthenticationMethod(String methodId) throws AuthenticationException;
	
	/**
	 * Gets an Authenticator object from its ID.
	 * 
	 * @param authenticatorId The ID of the authenticator to be retrieved.
	 * @return The Authenticator object itself
	 */
	Authenticator getAuthenticator(String authenticatorId) throws AuthenticationException;

	/**
	 * Given a pure method name, map it to the internal method name that the authn manager uses
	 * for authn methods.
	 */
	String getMappedAuthenticationMethodName(String pureMethodName) throws AuthenticationException;
}
