package com.rsa.ims.authn.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.IMSCallback;

import java.util.Collection;

/**
 * Shared data-access contract for every policy kind. Each subinterface adds only its own
 * system-default lookup.
 */
public interface ManagedPolicyAccess<D extends ManagedPolicyDomainObject> {
	
	

	/**
	 * Get all the policies in the specified realm.
	 * @param realmGuid The specified realm.
	 * @return all policies for a realm.
	 */
	public Collection<D> getPoliciesForRealm(GUID realmGuid);

	/**
	 * Insert a new domain object.
	 * @param theObject the object to add.
	 * @return the guid assigned to the added object.
	 * @throws DuplicateDataException dde
	 * @throws InvalidArgumentException iae
	 */
	public GUID add(D theObject) throws DuplicateDataException, InvalidArgumentException;

	/**
	 * Delete an existing domain object.
	 * @param theObjectGuid the object to delete.
	 */
	public void delete(GUID theObjectGuid) throws ObjectInUseException;

	/**
	 * Update the registered values with the specified values for the specified domain object
	 * @param theObject equal to the domain object to be updated, with updated attributes.
	 */
	public void update(D theObject) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException,
		InvalidArgumentException;

	/**
	 * Lookup the policy by policy guid
	 * @param policyGuid the policy guid to lookup
	 * @return the policy
	 */
	public D lookup(GUID policyGuid) throws DataNotFoundException;

	/**
	 * Lookup a policy for a security domain, returning the realm default policy if a secdom specific one cannot be
	 * located.
	 * @param securityDomainId the guid of the security domain
	 * @return the assigned policy
	 * @throws DataNotFoundException dnfe
	 */
	public D getPolicyForSecurityDomainOrRealmDefault(GUID securityDomainId)
		throws DataNotFoundException;

	/**
	 * Lookup a policy for a security domain.
	 * @param securityDomainId the guid of the security domain
	 * @return the assigned policy
	 */
	public D getPolicyForSecurityDomain(GUID securityDomainId);

	/**
	 * Search for policies in a realm matching the specified filter.
	 * @param realmId the realm within which to search.
	 * @param filter a search filter to apply.
	 * @return the matching policies in the specified realm.
	 */
	public Collection<D> search(GUID realmId, Filter filter);

	/**
	 * Lookup the specified realm's default policy.
	 * @param realmId the guid of the realm
	 * @return the default policy
	 * @throws DataNotFoundException dnfe
	 */
	public D getDefaultPolicyForRealm(GUID realmId) throws DataNotFoundException;


	/**
	 * Get the system default policy.
	 * @return the policy flagged as system default, or null when there is none.
	 * @throws DataNotFoundException if the policy cannot be read
	 */
	public D getSystemDefault() throws DataNotFoundException;

	/**
	 * Hands every policy not owned by the system to the callback as one collection.
	 * @param callback receives the policies
	 */
	public void processAllPolicyAccessDTO(IMSCallback<Collection<D>> callback);
}
