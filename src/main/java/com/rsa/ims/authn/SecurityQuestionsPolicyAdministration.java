package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;

import java.util.Collection;

/**
* API for administration of Security Questions policies
*
*/
public interface SecurityQuestionsPolicyAdministration
{
	/**
	 * This string is the bean id. Anything that looks the service up by name depends on it
	 * matching exactly, so renaming it breaks those lookups.
	 */
	String SPRING_ID = "SecurityQuestionsPolicyAdministration";
	
	/**
	 * Change a Security Questions policy
	 * @param policy data for Security Questions policy
	 * 
	 * @throws InsufficientPrivilegeException when  caller is not permitted
	 * @throws InvalidArgumentException when arguments missing
	 * @throws ConcurrentUpdateException when lock has expired
	 * @throws DataNotFoundException when Security Questions policy does not exist
	 * @throws DuplicateDataException when the Security Questions policy name already exists
	 */
	void update(RuntimeSecurityQuestionsPolicy policy) 
	    throws InsufficientPrivilegeException, InvalidArgumentException, 
	           ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;
	
	
	/**
	 * Lookup Security Questions policy
	 * @param policyId identifier of Security Questions policy
	 * @return RuntimeSecurityQuestionsPolicy
	 * 
	 * @throws InsufficientPrivilegeException when  caller is not permitted
	 * @throws DataNotFoundException when no Security Questions policy exists with that ID
	 * @throws InvalidArgumentException when argument missing
	 */
	RuntimeSecurityQuestionsPolicy lookup(GUID policyId) 
	    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
	
	/**
	 * Find the runtime security questions policy for a specific realm
	 * @param realmId
	 * @throws InvalidArgumentException
	 */
	RuntimeSecurityQuestionsPolicy findRealmPolicy(GUID realmId) throws InvalidArgumentException;
	

	/**
	 * Add a Security Questions policy
	 */
	GUID add(RuntimeSecurityQuestionsPolicy policy)
	    throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;

	/**
	 * Delete a Security Questions policy
	 */
	void delete(GUID guid)
	    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;

	/**
	 * Find the Security Questions policy of a realm, or null when it has none
	 */
	RuntimeSecurityQuestionsPolicy searchRealm(GUID realmGuid)
	    throws InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Search the metadata of the Security Questions policies of a realm
	 */
	Collection searchRealmForMetadata(GUID realmGuid) throws InvalidArgumentException;

	/**
	 * Search the Security Questions policies of a realm
	 */
	Collection search(GUID realmGuid, Filter filter)
	    throws InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Lookup the Security Questions policy assigned to a security domain
	 */
	RuntimeSecurityQuestionsPolicy lookupBySecurityDomain(GUID securityDomainGuid)
	    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
}
