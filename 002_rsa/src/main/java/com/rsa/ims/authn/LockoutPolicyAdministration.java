package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;

import java.util.Collection;

/**
 * Administrative operations for managing LockoutPolicy and RuntimeLockoutPolicy.
 */
public interface LockoutPolicyAdministration {
    /**
     * Bean name under which the lockout policy administration implementation is looked up;
     * renaming it breaks lookup by name.
     */
    static final String SPRING_ID = "LockoutPolicyAdministration";

    /**
     * Adds a new RuntimeLockoutPolicy based on the given policy object.
     * @param policy Input object containing the relevant policy field(s).
     * @return Unique database key that identifies the newly created resource.
     * @throws com.rsa.common.InsufficientPrivilegeException thrown when the caller does not have access to view the requested resource.
     * @throws com.rsa.common.InvalidArgumentException if realm, policy name, or user are not found/invalid.
     * @throws com.rsa.common.DuplicateDataException thrown when a duplicate lockout policy exists in the database.
     */
    public GUID add(RuntimeLockoutPolicy policy)
        throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException;
    /**
     * Deletes the RuntimeLockoutPolicy specified by the id.
     * @param id Unique database key for the resource being deleted.
     * @throws com.rsa.common.InsufficientPrivilegeException thrown when the caller does not have access to view the specified resource.
     * @throws com.rsa.common.DataNotFoundException thrown when the specified lockout policy does not exist in the database.
     * @throws com.rsa.common.InvalidArgumentException thrown when the specified resource is in an invalid or unknown format.
     * @throws com.rsa.common.ObjectInUseException thrown when the specified policy is associated as the default
     */
    public void delete(GUID id)
        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;
    /**
     * Updates an existing RuntimeLockoutPolicy with the specified state.
     * @param policy Input object containing the relevant resource state.
     * @throws com.rsa.common.InsufficientPrivilegeException thrown when the caller does not have access to view the specified resource.
     * @throws com.rsa.common.InvalidArgumentException if realm, policy name, or user are not found/invalid.
     * @throws com.rsa.common.ConcurrentUpdateException thrown when another caller has updated the specified resource prior to this request.
     * @throws com.rsa.common.DataNotFoundException thrown when the specified object does not exist in the database.
     * @throws com.rsa.common.DuplicateDataException thrown when a duplicate lockout policy exists in the database.
     */
    public void update(RuntimeLockoutPolicy policy)
        throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;
    /**
     * Retrieves a single LockoutPolicy resource.
     * @param id Unique database key of the resource being searched for.
     * @return LockoutPolicy object representing the resource that was found.
     * @throws com.rsa.common.InsufficientPrivilegeException thrown when the caller does not have access to view the specified resource.
     * @throws com.rsa.common.DataNotFoundException thrown when the specified object does not exist in the database.
     * @throws com.rsa.common.InvalidArgumentException thrown when the specified resource is in an invalid or unknown format.
     */
    public RuntimeLockoutPolicy lookup(GUID id)
        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
    /**
     * Retrieves a list of LockoutPolicy objects associated with a particular realm.
     * @param realmId The unique database key for the realm.
     * @return Collection of LockoutPolicy objects which are in the specified realm.
     * @throws com.rsa.common.InsufficientPrivilegeException thrown when the caller does not have access to view the requested resource.
     * @throws com.rsa.common.InvalidArgumentException if the specified realmId does not exist, or is not a unique identifier for a realm type.
     */
    public Collection searchRealm(GUID realmId)
        throws InsufficientPrivilegeException, InvalidArgumentException;
    /**
     * Retrieves a list of LockoutPolicyMetaData objects associated with a particular realm.
     * @param realmId The unique database key for the realm.
     * @return Collection of LockoutPolicyMetaData objects which are in the specified realm.
     * @throws com.rsa.common.InvalidArgumentException if the specified realmId does not exist, or is not a unique identifier for a realm type.
     */
    public Collection searchRealmForMetadata(GUID realmId)
        throws InvalidArgumentException;
    /**
     * Performs search based on a Filter object.
     * @param realmId The unique database key for the current realm.
     * @param filter Filter object defining the search parameters.
     * @return Collection of LockoutPolicy objects that match the specified filter.
     * @throws com.rsa.common.InsufficientPrivilegeException thrown when the caller does not have access to view the requested resource.
     * @throws com.rsa.common.InvalidArgumentException If any of the input arguments are invalid.
     */
    public Collection search(GUID realmId, Filter filter)
        throws InsufficientPrivilegeException, InvalidArgumentException;

    /**
     * Lookup the lockout policy for a specific security domain.
     *
     * @param securityDomainId
     * @return
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public RuntimeLockoutPolicy lookupBySecurityDomain(GUID securityDomainId) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException;
}
