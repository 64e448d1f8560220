package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;

import java.util.Collection;

/**
* API for administration of password policies
*
*/
public interface PasswordPolicyAdministration
{
	/**
	 * Identifier for looking up the Spring bean. The search methods return an empty collection
	 * when nothing matches, but lookupBySecurityDomain returns null when no policy is found, so
	 * callers must check for null there.
	 */
	String SPRING_ID = "PasswordPolicyAdministration";
	
	/**
	 * Add a new password policy
	 * @param policy full definition of password policy with data filled in
	 * @return GUID identifier of new policy
	 * 
	 * @throws InsufficientPrivilegeException when  caller is not permitted
	 * @throws DuplicateDataException when the password policy already exists
	 * @throws InvalidArgumentException when arguments missing
	 */
	GUID add(RuntimePasswordPolicy policy) 
	    throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;
	
	/**
	 * Delete a password policy
	 * @param policyId GUID identifier of password policy
	 * 
	 * @throws InsufficientPrivilegeException when  caller is not permitted
	 * @throws DataNotFoundException when password policy does not exist
	 * @throws InvalidArgumentException when argument missing
	 * @throws ObjectInUseException when the password policy is in use
	 */
	void delete(GUID policyId) 
	    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;
	
	/**
	 * Change a password policy
	 * @param policy data to update in password policy
	 * 
	 * @throws InsufficientPrivilegeException when  caller is not permitted
	 * @throws InvalidArgumentException when arguments missing
	 * @throws ConcurrentUpdateException when lock has expired
	 * @throws DataNotFoundException when password policy does not exist
	 * @throws DuplicateDataException when the password policy name already exists
	 */
	void update(RuntimePasswordPolicy policy) 
	    throws InsufficientPrivilegeException, InvalidArgumentException, 
	           ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;
	
	/**
	 * Lookup a password policy
	 * @param policyId identifier of password policy
	 * @return RuntimePasswordPolicy
	 * 
	 * @throws InsufficientPrivilegeException when  caller is not permitted
	 * @throws DataNotFoundException when no password policy exists with that ID
	 * @throws InvalidArgumentException when argument missing
	 */
	RuntimePasswordPolicy lookup(GUID policyId) 
	    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
	
	/**
	 * Search password policies for a realm
	 * @param realm identifier of realm
	 * @return matching password policies in that realm.
	 * If no password policies are found, an empty list is returned
	 * 
	 * @throws DataNotFoundException when realm not found
	 * @throws InsufficientPrivilegeException when caller is not permitted
	 * @throws InvalidArgumentException when arguments missing
	 */
	Collection<RuntimePasswordPolicy> searchRealm(GUID realm) 
	    throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Search password policy meta data for realm
	 * @param realm identifier of realm
	 * @return matching password policies meta data for that realm.
	 * @throws InvalidArgumentException when arguments missing
	 */
	Collection<PolicyMetadata> searchRealmForMetadata(GUID realm) throws InvalidArgumentException;
	
	/**
	 * Search password policies for a realm by filter conditions
	 * @param realm realm to search 	
	 * @param filter conditions to search.
	 * @return matching password policies in that realm.
	 * If no password policies are found, an empty list is returned
	 * 
	 * @throws DataNotFoundException when realm not found
	 * @throws InsufficientPrivilegeException when caller is not permitted
	 * @throws InvalidArgumentException when arguments missing
	 */
	Collection<RuntimePasswordPolicy> search(GUID realm, Filter filter) 
	    throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Find password policy, referencing security domain
	 * @param securityDomainId GUID id of security domain
	 * @return RuntimePasswordPolicy that is on security domain. Returns null if none found
	 */
	RuntimePasswordPolicy lookupBySecurityDomain(GUID securityDomainId) throws 
		InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

}
