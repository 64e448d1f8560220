/*
 * Declares the administration contract for lockout policies. It covers adding, updating and
 * deleting them, looking one up by GUID or security domain, and listing a realm's policies, their
 * metadata, or those matching a filter. Its methods and declared exceptions match the emergency
 * access policy administration, differing only in the policy type handled.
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
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;

import java.util.Collection;

public interface LockoutPolicyAdministration {
	
    /**
     * Registration identifier for the implementation; refer to this constant rather than repeating
     * the literal.
     */
    public static final String SPRING_ID = "LockoutPolicyAdministration";
    
    /**
     * Returns the new policy's GUID; duplicates surface as DuplicateDataException.
     */
    public GUID add(RuntimeLockoutPolicy lockoutPolicy) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;
    
    public void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;
    
    /**
     * ConcurrentUpdateException is declared here but not on add or delete.
     */
    public void update(RuntimeLockoutPolicy lockoutPolicy) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;
    
    public RuntimeLockoutPolicy lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
    public Collection<RuntimeLockoutPolicy> searchRealm(GUID guid) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
    
    public Collection<PolicyMetadata> searchRealmForMetadata(GUID realmGuid) throws InvalidArgumentException;
    
    public Collection<RuntimeLockoutPolicy> search(GUID realmGuid, Filter filter) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
    
    /**
     * Lookup the Lockout Policy given the Security Domain GUID.  
     * @param securityDomainGuid
     * @return the lockout policy
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    RuntimeLockoutPolicy lookupBySecurityDomain(GUID securityDomainGuid) throws InsufficientPrivilegeException,	DataNotFoundException, InvalidArgumentException;
    
}
