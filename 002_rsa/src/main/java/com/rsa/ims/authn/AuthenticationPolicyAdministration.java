package com.rsa.ims.authn;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;

import java.util.List;

/**
 * Administration methods relating to RuntimeAuthenticationPolicy.
 */
public interface AuthenticationPolicyAdministration {
    /**
     * Bean name under which the implementation of this interface is looked up, so renaming it
     * breaks lookup by name; an interface field is implicitly public, static and final.
     */
    static final String SPRING_ID = "AuthenticationPolicyAdministration";

    /**
     * Add a new RuntimeAuthenticationPolicy which is defined by the passed in runtimePolicy
     * 
     * @param runtimePolicy
     * @param realmId
     * @param position
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws InvalidArgumentException
     * @throws DuplicateDataException
     * @throws ConcurrentUpdateException
     */
    public GUID add(RuntimeAuthenticationPolicy runtimePolicy, GUID realmId,
            int position) throws InsufficientPrivilegeException,
            InvalidArgumentException, InvalidArgumentException,
            DuplicateDataException, ConcurrentUpdateException;

    /**
     * Deletes the RuntimeAuthenticationPolicy specified by the id
     * 
     * @param id
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ObjectInUseException
     * @throws ConcurrentUpdateException
     * @throws InvalidArgumentException
     */
    public void delete(GUID id) throws InsufficientPrivilegeException,
            DataNotFoundException, ObjectInUseException,
            InvalidArgumentException, ConcurrentUpdateException;

    /**
     * Update the existing RuntimeAuthenticationPolicy at the given position.
     * 
     * @param runtimePolicy
     * @param realmId
     * @param position
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     */
    public void update(RuntimeAuthenticationPolicy runtimePolicy, GUID realmId,
            int position) throws InsufficientPrivilegeException,
            InvalidArgumentException, ConcurrentUpdateException,
            DataNotFoundException, DuplicateDataException;

    /**
     * Return a RuntimeAuthenticationPolicy specified by its ID
     * 
     * @param id
     * @return
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public RuntimeAuthenticationPolicy lookup(GUID id) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException;

    /**
     * Return a fully constructed RuntimeAuthenticationPolicy representing the policy
     * stored with the given ID. This looks up the position of the policy in the
     * list for the realm and uses this to attach the phase and rule information
     * 
     * @param id
     * @return
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public RuntimeAuthenticationPolicy lookupWithPosition(GUID id)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException;

    /**
     * Return a RuntimeAuthenticationPolicy representing the Console Policy.
     * 
     * This method does not have a security interceptor. It can only be invoked
     * internally.
     * 
     * @return
     */
    public RuntimeAuthenticationPolicy trustedLookupConsolePolicy();

    /**
     * Update the Console Policy using the given XML string
     * 
     * This method does not have a security interceptor. It can only be invoked
     * internally.
     * 
     * @param xmlString
     * @throws InvalidArgumentException
     */
    public void trustedUpdateConsolePolicy(String xmlString)
            throws InvalidArgumentException;

    /**
     * Searches based on the realm ID
     * 
     * @param realmId
     * @return
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    public List searchRealm(GUID realmId) throws InsufficientPrivilegeException,
            InvalidArgumentException;

    /**
     * Searches based on the realm ID. The returned list contains a metadata description of
     * each policy
     * 
     * @param realmId
     * @return
     * @throws InvalidArgumentException
     */
    public List searchRealmForMetadata(GUID realmId)
            throws InvalidArgumentException;

    /**
     * Lookup the policy for a specific security domain.
     *
     * @param securityDomainId
     * @return
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public RuntimeAuthenticationPolicy lookupBySecurityDomain(GUID securityDomainId) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException;
}
