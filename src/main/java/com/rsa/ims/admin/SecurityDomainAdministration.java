package com.rsa.ims.admin;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.auditsys.AdminActionKey;

import java.util.Collection;

/**
 * Interface for the security domain service
 */
public interface SecurityDomainAdministration {
    /**
     * Identifier to get an instance of this bean from the spring bean factory.
     */
    String BEAN_NAME = "SecurityDomainAdministration";

    /**
     * Add a sub security domain.
     *
     * @param aParentId Guid of the parent domain, the parent is toplevel domain
     * @param aDomain   Security domain to be added.
     * @return GUID of the added security domain.
     * @throws com.rsa.common.InsufficientPrivilegeException If the caller has insufficient privilege to perform the operation.
     * @throws com.rsa.common.InvalidArgumentException       If the name or description contain non-printable characters or
     *                                                       the name contains characters other than alphanumeric characters or underscores.
     * @throws com.rsa.common.DuplicateDataException         If the flat name address already exists.
     * @throws com.rsa.common.UnexpectedDataStoreException   If there is data inconsistency in LDAP directory.
     * @throws com.rsa.common.DataNotFoundException          If the parent for the security domain could not be found in LDAP directory.
     * @see SecurityDomain
     */
    GUID add(GUID aParentId, SecurityDomain aDomain)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DuplicateDataException, UnexpectedDataStoreException, AuditLogFailureException, DataNotFoundException;


    /**
     * Add a new toplevel domain and the identity sources as association to the domain.
     *
     * @param domain
     * @param identitySourceIds list of guids
     * @return GUID of the added top level domain.
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DuplicateDataException
     * @throws UnexpectedDataStoreException
     */
    public GUID addTopLevelDomain(final SecurityDomain domain, final Collection<GUID> identitySourceIds) throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, UnexpectedDataStoreException;

    /**
     * Delete a specified security domain.
     *
     * @param aDomainId Guid of the security domain to be deleted.
     * @throws com.rsa.common.InsufficientPrivilegeException If the caller has insufficient privilege to perform the operation.
     * @throws com.rsa.common.DataNotFoundException          If the security domain for the specified Key was not present.
     * @throws com.rsa.common.InvalidArgumentException       If the argument id is null or the id represents the default security domain.
     * @throws com.rsa.common.UnexpectedDataStoreException   If there is data inconsistency in LDAP directory.
     * @throws com.rsa.common.ObjectInUseException           If the domain guid has roles or policies attached to it.
     */
    void delete(GUID aDomainId)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, UnexpectedDataStoreException, ObjectInUseException;


    /**
     * This API should only be used to delete an empty security domain.
     *
     * @param id
     * @throws DataNotFoundException
     * @throws ObjectInUseException
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     */
    void trustedDelete(GUID id)
            throws DataNotFoundException, ObjectInUseException, UnexpectedDataStoreException, InvalidArgumentException;


    /**
     * Delete the top level security domain entry and associated entries.
     *
     * @param aDomainId
     * @throws com.rsa.common.InsufficientPrivilegeException
     * @throws com.rsa.common.DataNotFoundException
     * @throws com.rsa.common.InvalidArgumentException
     * @throws com.rsa.common.UnexpectedDataStoreException
     * @throws com.rsa.common.ObjectInUseException
     */
    void deleteTopLevelSecurityDomain(GUID aDomainId)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, UnexpectedDataStoreException, ObjectInUseException;


    /**
     * Update a specified security domain.
     *
     * @param aDomain Security domain to be updated.
     * @throws com.rsa.common.InsufficientPrivilegeException If the caller has insufficient privilege to perform the operation.
     * @throws com.rsa.common.DataNotFoundException          If the user entry was not present in LDAP directory.
     * @throws com.rsa.common.InvalidArgumentException       If the name or description contain non-printable characters or
     *                                                       the name contains characters other than alphanumeric characters or underscores.
     * @throws DuplicateDataException                        If the flat name address already exists.
     * @throws com.rsa.common.UnexpectedDataStoreException   If there is data inconsistency in LDAP directory.
     * @see SecurityDomain
     */
    void update(SecurityDomain aDomain)
            throws InsufficientPrivilegeException, DataNotFoundException,
            ConcurrentUpdateException, UnexpectedDataStoreException,
            InvalidArgumentException, DuplicateDataException;


    /**
     * Update the identity sources of the specified top level domain.
     *
     * @param topLevelDomain
     * @param idsToAdd
     * @param idsToRemove
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     * @throws UnexpectedDataStoreException
     */
    public void updateTopLevelSecurityDomain(final SecurityDomain topLevelDomain,
                                             final GUID[] idsToAdd,
                                             final GUID[] idsToRemove)
            throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException,
            InvalidArgumentException, ConcurrentUpdateException, UnexpectedDataStoreException;

    /**
     * Validate toplvel input attributes.
     *
     * @param sdObject
     * @param identitySourceIds
     * @param actionKey
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     * @throws InsufficientPrivilegeException
     */
    void validateTopLevelDomainArgs(SecurityDomain sdObject, Collection<GUID> identitySourceIds,
                                    AdminActionKey actionKey) throws
            InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException;

    /**
     * Validate toplvel input attributes.
     *
     * @param sdObject
     * @throws InvalidArgumentException
     */
    void validateTopLevelDomainArgs(SecurityDomain sdObject) throws InvalidArgumentException;

    /**
     * Validate subdomain input attributes.
     *
     * @param sdObject
     * @throws InvalidArgumentException
     */
    void validateSubDomainArgs(SecurityDomain sdObject) throws InvalidArgumentException;

    /**
     * Validate session domain attr.
     *
     * @param id
     * @throws InvalidArgumentException
     */
    void validateSessionDomainAttribute(GUID id) throws InvalidArgumentException, DataNotFoundException;

    /**
     * Check if the user in security domain.
     * @param argId
     * @return true if the caller is a member of the domain.
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    boolean isCallerMemberOfDomain(GUID argId)
            throws InvalidArgumentException, DataNotFoundException;

    /**
     * Check if user has write permissions on a security domain.
     * @param aDomainId
     * @throws com.rsa.common.DataNotFoundException
     * @throws com.rsa.common.AuditLogFailureException
     * @throws com.rsa.common.InsufficientPrivilegeException
     * @throws com.rsa.common.InvalidArgumentException
     */
    public void deleteAuthCheck(GUID aDomainId)
            throws DataNotFoundException, AuditLogFailureException,
            InsufficientPrivilegeException, InvalidArgumentException;


    /**
     * Look up a security domain.
     *
     * @param id The guid of the security domain to be looked up.
     * @return The security domain that is found.
     * @throws com.rsa.common.UnexpectedDataStoreException If there is data inconsistency in LDAP directory.
     * @see SecurityDomain
     */
    SecurityDomain lookup(GUID id)
            throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;



    /**
     * Cacheable lookup of a security domain entry.
     *
     * @param id The guid of the security domain to be looked up.
     * @return The security domain that is found
     * @throws DataNotFoundException        If the security domain is not found
     * @throws UnexpectedDataStoreException If an internal error occurs
     */
    SecurityDomain trustedLookup(GUID id) throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Search for all top level security domains.
     *
     * @return Array of security domains.
     * @throws UnexpectedDataStoreException
     */
    public SecurityDomain[] searchTopLevel(Filter filter, int scope)
            throws UnexpectedDataStoreException;

    /**
     * Search for security domains matching the specified filter, scope and maximum number of returned results.
     *
     * @param criteria  criteria for this search.
     * @param scope     search scope.
     * @param aParentId search parentId.
     * @return Array of SecurityDomains matching the search criteria and max returned results.
     * @throws UnexpectedDataStoreException If an internal error occurs.
     */
    SecurityDomain[] search(Filter criteria, int scope, GUID aParentId, String searchScope)
            throws UnexpectedDataStoreException;

     /**
     * Search for TopLevel Domain.
     *
     * @param id Security Domain id
     * @return SecurityDomainRelation Relation obj.
     * @throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException
     */
    Collection<SecurityDomainRelation> getTopLevelSecurityDomainRelations(GUID id)
            throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException;

    /**
     * An optimized call to get the security domain relations of a specific domain.
     *
     * @param id The guid of the security domain associated with the relations.
     * @return The security domain guids of the relations.
     * @throws UnexpectedDataStoreException When something unexpected happens.
     */
    Collection<GUID> getRelations(GUID id)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException;


    /**
     * Get the trusted relations for the given domain.
     *
     * @param id guid of the domain.
     * @return Relations of the given domain id.
     * @throws UnexpectedDataStoreException
     */
    Collection<GUID> trustedGetRelations(GUID id)
            throws UnexpectedDataStoreException;

    /**
     * Gets the parents of a security domain.
     *
     * @param id The id of the security domain to retrieve the parents for.
     * @return Ancestor's <b>name</b> attributes with nearest first.
     * @throws DataNotFoundException    If the security domain cannot be found.
     * @throws InvalidArgumentException If the policy access module reject the request.
     */
    String[] getParentNames(GUID id) throws DataNotFoundException, InvalidArgumentException;


    /**
     * An optimized call to get the name of the security domain based on it's GUID.
     *
     * @param uid The guid of the security domain.
     * @return The name of the security domain.
     * @throws DataNotFoundException The guid of the security domain is invalid.
     */
    String getSecurityDomainName(GUID uid) throws UnexpectedDataStoreException, DataNotFoundException;


    /**
     * An optimized call to get the root node id.
     *
     * @param uid ID of the security domain.
     * @return The ID of the root node.
     * @throws DataNotFoundException The domainId is not found in the system.
     */
    GUID getSecurityDomainRootId(GUID uid) throws UnexpectedDataStoreException, DataNotFoundException;


    /**
     * Removes an identity source association from the
     * given security domain.
     *
     * @param domainId
     * @param identitySourceId
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public void trustedUnlinkIdentitySource(GUID domainId, GUID identitySourceId)
            throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException;


    /**
     * Given a domain id, return the top most domain
     * that is related to that domain.
     *
     * @param domainId
     * @return The guid of the top most related domain.
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    GUID trustedGetDomainRelation(GUID domainId)
            throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException;

    /**
     * Returns the identity sources linked to the given domain. The trusted prefix, like the other
     * trusted calls here, marks a call with no caller privilege check in its throws list.
     */
    Collection<GUID> trustedGetIdentitySources(GUID aDomainId)
            throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException;

    /**
     * Clears the cached domain data that trustedLookup and the other cacheable calls serve. Call
     * it after changes made outside this service.
     */
    void flushCaches();

    /**
     * Throws InvalidArgumentException when the given identity sources may not be unlinked. It must
     * run before trustedUnlinkIdentitySource, which does no such check on its own.
     */
    public void validateIdentitySourceUnlink(GUID[] identitySources) throws InvalidArgumentException;


}
