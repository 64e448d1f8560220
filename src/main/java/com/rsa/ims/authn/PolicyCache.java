package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.authn.policy.RuntimePolicy;

import java.util.Collection;

/**
* Interface for caching.
*
* Works with
*
*  - Runtime Policy (by id): Retrieve from repository if not loaded
* - Security domain to policy id linkage: Linkage between security domain to
*   policy. Retrieve from repository if not loaded
* - Security domain to security domain ownership: Linkage between a security domain
*   and the specific security domain that specifies the runtime policy.  Retrieve
*   from repository if not loaded.
*
* Takes care internally of policy caching strategy and inheritance
*
* @param <R> methods will retrieve this kind of RuntimePolicy object
*
*/
public interface PolicyCache<R extends RuntimePolicy>
{

	/**
	*  Called to invalidate a particular runtime policy.
	*
	*  Would be called by a policy admin control after a policy is changed.
	*
	* @param policyId id of the policy with which we're associated
	*/
	void invalidateRuntimePolicy(GUID policyId);


	/**
	*  Called to invalidate a particular runtime policy linkage to a securityDomain
	*
	*  Would be called by a policy admin control after a policy is changed or after
	*  a policy mapping is changed.
	*
	* @param securityDomainId id of the security domain that should not be cached
	*/
	void invalidateDomainPolicyLinkage(GUID securityDomainId);

	/**
	 * Same as invalidateDomainPolicyLinkage, but for multiple security domains.
	 *
	 * @param securityDomainIds
	 */
	void invalidateDomainsPolicyLinkages(Collection<GUID> securityDomainIds );

	/**
	 * Returns a runtime policy policy tied to a specified Id -- usually used to look up
	 * the various lockout and scaffolding pieces tied to security domains.
	 *
	 * <p>This method will attempt to load from cache, otherwise will retrieve from
	 * the datastore.
	 *
	 * @param policyId
	 *            ID associated with a runtime policy
	 * @return the runtime policy with that ID
	 * @throws AuthenticationException if an unexpected error occurs (wraps SQL exception or other internal exceptions)
	 */
	R locatePolicy(GUID policyId)throws AuthenticationException;
	
	

	/**
	 * Returns the runtime policy relevant to a specified security domain.
	 *
	 * <p>This method will attempt to load from cache, otherwise will retrieve from
	 * the datastore.  Will apply inheritance rules.
	 *
	 * @param securityDomainId  ID of security domain. Can be NULL for global policies
	 * @return the runtime policy for the security domain
	 * @throws AuthenticationException if an unexpected error occurs (wraps SQL exception or other internal exceptions)
	 */
	R locatePolicyForSecurityDomain(GUID securityDomainId)throws AuthenticationException;
	

}
