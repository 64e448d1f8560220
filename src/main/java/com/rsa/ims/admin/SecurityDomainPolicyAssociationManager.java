package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;

import java.util.Collection;
import java.util.Map;

/**
 * Manages the policies attached to security domains. Realm calls act on a whole top level domain,
 * while the domain calls act on a single domain. createDefaultsForRealm is meant to run once for
 * each new realm, and a second run can raise DuplicateDataException.
 */
public interface SecurityDomainPolicyAssociationManager
{
	/**
	 * Creates any required default settings for the new realm.
	 *
	 * @param realmId the top level domain to create the defaults on
	 * @throws com.rsa.common.DataNotFoundException
	 * @throws com.rsa.common.DuplicateDataException
	 * @throws com.rsa.common.InsufficientPrivilegeException if the caller has insufficient privileges to perform the
	 *                                                       operation.
	 */
	void createDefaultsForRealm(GUID realmId) throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Retrieve all relevant policies for a security domain.
	 *
	 * @param domainId An id referencing a valid security domain.
	 * @return A container object consisting of a map of macro policies arranged by
	 *         role and a list of all other policy assignments for the given role.
	 */
	SecurityDomainPoliciesDTO getPoliciesForSecurityDomain(
			GUID domainId
	) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Will add, remove, or add and remove policies from the security domain,
	 * depending on the changes detected from the current state.
	 *
	 * @param domainId the guid of the domain whose policies to changes
	 * @param dto      container object of roles to policies mappings.
	 * @throws com.rsa.common.DataNotFoundException
	 * @throws com.rsa.common.InsufficientPrivilegeException
	 */
	void setPoliciesForSecurityDomain(
			GUID domainId, SecurityDomainPoliciesDTO dto
	) throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Remove all policies, both macro and normal, for the provided realm.
	 *
	 * @param realm
	 * @throws com.rsa.common.InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws ConcurrentUpdateException
	 */
	void deletePoliciesForRealm(GUID realm) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException;

	/**
	 * Removes all policy associations for this security domain
	 *
	 * @param domainId The guid of the security domain id whose policies to remove.
	 * @throws com.rsa.common.InsufficientPrivilegeException When the user performing the action does not have sufficient
	 *                                                       privilege to do so.
	 */
	void deletePoliciesForSecurityDomain(
			GUID domainId
	) throws InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Get a collection of all the metadata for a security domain.
	 *
	 * @param realm
	 * @return the policy metadata of the realm, keyed by name.
	 */
	Map<String, Collection<PolicyMetadata>> getPolicyMetadataForRealm(GUID realm) throws InvalidArgumentException;
}
