/*
 * Declares the administration contract for emergency access authentication policies. It covers
 * adding, updating and deleting them, looking one up by GUID or security domain, and listing a
 * realm's policies, their metadata, or those matching a filter. Unlike the authentication policy
 * administration, add and update take no realm or level arguments, and add returns the new
 * policy's GUID.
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
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;

import java.util.Collection;

public interface EmergencyAuthenticationPolicyAdministration{
    
    /**
     * Registration identifier for the implementation; refer to this constant rather than repeating
     * the literal.
     */
    public static final String SPRING_ID = "EmergencyAuthenticationPolicyAdministration";
    
    public GUID add(RuntimeEmergencyAuthenticationPolicy emergencyAuthenticationPolicy) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;
    
    /**
     * Deletion may be refused with ObjectInUseException, which callers must handle alongside a
     * missing GUID.
     */
    public void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;
    
    public void update(RuntimeEmergencyAuthenticationPolicy emergencyAuthenticationPolicy) throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;
    
    public RuntimeEmergencyAuthenticationPolicy lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    
    public Collection<RuntimeEmergencyAuthenticationPolicy> searchRealm(GUID guid) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;
    
    public Collection<PolicyMetadata> searchRealmForMetadata(GUID realmGuid) throws InvalidArgumentException;
    
    /**
     * Narrows a realm's policies by the given filter, which searchRealm does not take.
     */
    public Collection<RuntimeEmergencyAuthenticationPolicy> search(GUID realmGuid, Filter filter) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

    /**
     * Lookup the Emergency Access authentication policy given the Security Domain GUID.  
     * @param securityDomainGuid
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    RuntimeEmergencyAuthenticationPolicy lookupBySecurityDomain(GUID securityDomainGuid) throws InsufficientPrivilegeException,	DataNotFoundException, InvalidArgumentException;

    }
