package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;

/**
* API for administration of Security Questions policies
*
*/
public interface SecurityQuestionsPolicyAdministration
{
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
	
}
