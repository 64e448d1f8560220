package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;

import java.util.Collection;

/**
 * Administrative operations for managing RuntimeEmergencyAuthenticationPolicy.
 */
public interface EmergencyAuthenticationPolicyAdministration {
    /**
     * Bean name under which the emergency policy administration implementation is looked up;
     * renaming it breaks lookup by name.
     */
    static final String SPRING_ID = "EmergencyAuthenticationPolicyAdministration";

    /**
     * Add a new RuntimeEmergencyAuthenticationPolicy which is defined by the
     * passed in runtimeEmergencyPolicy
     * 
     * @param runtimeEmergencyPolicy
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DuplicateDataException
     */
    public GUID add(RuntimeEmergencyAuthenticationPolicy runtimeEmergencyPolicy)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DuplicateDataException;

    /**
     * Deletes the RuntimeEmergencyAuthenticationPolicy specified by the id
     * 
     * @param id
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws ObjectInUseException
     */
    public void delete(GUID id) throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException,
            ObjectInUseException;

    /**
     * Update the existing RuntimeEmergencyAuthenticationPolicy.
     * 
     * @param runtimeEmergencyPolicy
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     */
    public void update(RuntimeEmergencyAuthenticationPolicy runtimeEmergencyPolicy)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            ConcurrentUpdateException,
            DataNotFoundException,
            DuplicateDataException;

    /**
     * Return a RuntimeEmergencyAuthenticationPolicy specified by its ID
     * 
     * @param id
     * @return
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public RuntimeEmergencyAuthenticationPolicy lookup(GUID id)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;


    /**
     * Searches based on the realm ID
     * 
     * @param realmId
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    public Collection searchRealm(GUID realmId) throws InsufficientPrivilegeException,
            InvalidArgumentException;

    /**
     * Searches based on the realm ID. The returned list contains a metadata description of
     * each policy
     * 
     * @param realmId
     * @return
     * @throws InvalidArgumentException
     */
    public Collection searchRealmForMetadata(GUID realmId)
            throws InvalidArgumentException;

    /**
     * Performs search based on a Filter object.
     * 
     * @param realmId
     *        The unique database key for the current realm.
     * @param filter
     *        Filter object defining the search parameters.
     * @return Collection of Emergency Authentication Policy.
     * @throws com.rsa.common.InsufficientPrivilegeException
     *         thrown when the caller does not have access to view the requested resource.
     * @throws com.rsa.common.InvalidArgumentException
     *         If any of the input arguments are invalid.
     */
    public Collection search(GUID realmId, Filter filter)
            throws InsufficientPrivilegeException, InvalidArgumentException;


    /**
     * Lookup the emergency policy for a specific security domain.
     *
     * @param securityDomainId
     * @return
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public RuntimeEmergencyAuthenticationPolicy lookupBySecurityDomain(GUID securityDomainId) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException;
}
