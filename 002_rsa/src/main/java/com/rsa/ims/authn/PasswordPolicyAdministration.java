/*
 * Declares the administration operations for password policies. add returns the GUID of the new
 * policy, and lookup, update and delete work on a stored policy by its GUID or by the policy
 * object. Further queries find policies by realm, by realm plus a Filter, or by security domain.
 * Failures are reported through the checked exceptions each method declares.
 */
package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;

import java.util.Collection;

public interface PasswordPolicyAdministration
{
    /**
     * The identifier of this component's Spring bean.
     */
    public final static String SPRING_ID = "PasswordPolicyAdministration";
    
    GUID add( RuntimePasswordPolicy policy ) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;

    void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException, InvalidArgumentException;

    void update( RuntimePasswordPolicy policy ) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;

    RuntimePasswordPolicy lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
    /**
     * Returns a raw Collection of results. The security questions counterpart returns a single
     * policy for the same realm query.
     */
    Collection searchRealm( GUID realmGuid ) throws InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * This metadata query is the only operation in this interface that does not declare
	 * InsufficientPrivilegeException.
	 */
	Collection searchRealmForMetadata(GUID realmGuid) throws InvalidArgumentException;
    
    Collection search( GUID realmGuid, Filter filter ) throws InsufficientPrivilegeException, InvalidArgumentException;
    
    RuntimePasswordPolicy lookupBySecurityDomain(GUID securityDomainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
}
