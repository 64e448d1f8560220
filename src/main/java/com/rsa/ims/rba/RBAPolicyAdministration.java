package com.rsa.ims.rba;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.data.PolicyMetadata;

import java.util.Collection;

/**
 * <PRE>
 * Interface for administering RBA polices.
 * </PRE>
 * 
 * 
 */
public interface RBAPolicyAdministration
{
	/** Spring ID */
	public static final String SPRING_ID = "RBAPolicyAdministration";

	/**
	 * Looks up a specific RBA Policy by its ID.
	 * 
	 * @param id ID of the desired policy.
	 * 
	 * @return the desired policy.
	 * 
	 * @throws InsufficientPrivilegeException thrown if the current user does not have sufficient privileges to view policies.
	 * @throws DataNotFoundException thrown if policy with desired id does not exist.
	 * @throws InvalidArgumentException thrown if there is invalid input to a method.
	 */
	public RuntimeRBAPolicy lookup(GUID id) throws InsufficientPrivilegeException, DataNotFoundException,
		InvalidArgumentException;

	/**
	 * Retrieves RBA policies within the current realm according to the search parameters.
	 * 
	 * @param realmId	Target realm of the search
	 * @param filter	Optional filter
	 * 
	 * @return Collection of RBA Policies that fit the search parameters.
	 * 
	 * @throws DataNotFoundException thrown if user can not be found.
	 * @throws InsufficientPrivilegeException thrown if the current user does not have sufficient privileges to view policies.
	 * @throws InvalidArgumentException thrown if there is invalid input to a method.
	 */
	public Collection<RuntimeRBAPolicy> search(GUID realmId, Filter filter) throws DataNotFoundException,
		InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Adds new RBA Policy.
	 * 
	 * @param policy new runtime rba policy.
	 * 
	 * @return the GUID of the newly added policy.
	 * 
	 * @throws InsufficientPrivilegeException thrown if the current user does not have sufficient privileges to view policies.
	 * @throws InvalidArgumentException thrown if there is invalid input to a method.
	 * @throws DuplicateDataException thrown if a policy with the same name exists.
	 */
	public GUID add(RuntimeRBAPolicy policy) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;

	/**
	 * Modifies the policy in the persistence storage.
	 * 
	 * @param policy	modified runtime rba policy.
	 * 
	 * @throws InsufficientPrivilegeException thrown if the current user does not have sufficient privileges to view policies.
	 * @throws DataNotFoundException thrown if operation failed.
	 * @throws InvalidArgumentException thrown if there is invalid input to a method.
	 * @throws ConcurrentUpdateException thrown if the policy object is updated by another user.
	 * @throws DuplicateDataException thrown if a policy with the same name exists.
	 */
	public void update(RuntimeRBAPolicy policy) throws InsufficientPrivilegeException, InvalidArgumentException,
		ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;

	/**
	 * Deletes the runtime rba policy from persistence storage.
	 * 
	 * @param id id of the target policy.
	 * 
	 * @throws InsufficientPrivilegeException thrown if the current user does not have sufficient privileges to view policies.
	 * @throws DataNotFoundException thrown if the policy is not found.
	 * @throws InvalidArgumentException thrown if there is invalid input to a method.
	 * @throws ObjectInUseException thrown if policy is in use.
	 */
	public void delete(GUID id) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
		ObjectInUseException;

	/**
	 * Retrieves all RBA policies within the current realm.
	 * 
	 * @param realmId	Target realm of the search
	 * 
	 * @return Collection of RBA Policies that fit the search parameters.
	 * 
	 * @throws DataNotFoundException thrown if user can not be found.
	 * @throws InsufficientPrivilegeException thrown if the current user does not have sufficient privileges to view policies.
	 * @throws InvalidArgumentException thrown if there is invalid input to a method.
	 */
	public Collection<RuntimeRBAPolicy> searchRealm(GUID realmId)throws DataNotFoundException, 
		InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Retrieves all Policies within the Realm as PolicyMetadata objects.
	 * 
	 * @param realmId Realm to search.
	 * 
	 * @return Collection of PolicyMetadata objects.
	 * 
	 * @throws InvalidArgumentException InvalidArgumentException
	 */
	public Collection<PolicyMetadata> searchRealmForMetadata(GUID realmId) throws InvalidArgumentException;

	/**
	 * Get the RuntimeRBAPolicy by security domain.
	 * @param securityDomainId GUID
	 * 
	 * @return RuntimeRBAPolicy
	 * @throws InsufficientPrivilegeException 
	 * @throws DataNotFoundException 
	 * @throws InvalidArgumentException 
	 */
	public RuntimeRBAPolicy lookupBySecurityDomain(GUID securityDomainId) 
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
}
