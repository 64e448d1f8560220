package com.rsa.ims.admin;

/**
 * Offers the same operations as the manager. It is registered under its own Spring id so callers
 * can fetch the dispatching bean and not a single implementation.
 */
public interface SecurityDomainPolicyAssociationDispatcher extends SecurityDomainPolicyAssociationManager
{
	/**
	 * Spring bean id used to look up this dispatcher.
	 */
	String SPRING_ID = "SecurityDomainPolicyAssociationDispatcher";

	/**
	 * Adds a manager to those the dispatcher calls, beside the ones it finds as beans.
	 */
	void registerManager(SecurityDomainPolicyAssociationManager associationManager);
}
