/*
 * Declares the service operations on security domains. These cover adding, updating and deleting
 * ordinary and top-level domains, validating their arguments, looking them up and searching them,
 * and managing links between domains and identity sources. The top-level operations take identity
 * source GUIDs with the domain: a collection when adding, and separate added and removed arrays
 * when updating. add and validateSubDomainArgs take none. Every method whose name starts with
 * trusted leaves InsufficientPrivilegeException out of its throws clause.
 */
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

public interface SecurityDomainAdministration
{
    /**
     * Bean name string for an implementation, equal to the interface's simple name.
     */
    static final String BEAN_NAME = "SecurityDomainAdministration";

    /**
     * Takes the caller id and the domain, and returns a GUID. Unlike addTopLevelDomain, it
     * declares AuditLogFailureException and DataNotFoundException and takes no identity sources.
     */
    GUID add( GUID callerID, SecurityDomain secDomain )
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException,
                    UnexpectedDataStoreException, AuditLogFailureException, DataNotFoundException;

    /**
     * Takes the identity sources as a Collection<GUID>, the same type the longer
     * validateTopLevelDomainArgs overload accepts.
     */
    GUID addTopLevelDomain(SecurityDomain domain, Collection<GUID> identitySources)
        throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException,
               UnexpectedDataStoreException;

    /**
     * Deletes a security domain.
     *
     * @param domainID - the domain to be deleted
     * @throws InsufficientPrivilegeException - the caller does not have the permission to delete domain
     * @throws com.rsa.common.DataNotFoundException - domain to be deleted does not exist
     * @throws ObjectInUseException - if the domain is still in use
     */
    void delete( GUID domainID )
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
                    UnexpectedDataStoreException, ObjectInUseException;

    /**
     * Declares the same exceptions as delete apart from InsufficientPrivilegeException.
     */
    void trustedDelete( GUID domainID )
            throws DataNotFoundException, ObjectInUseException, UnexpectedDataStoreException,
                    InvalidArgumentException;

    /**
     * Deletes the top-level security domain with the specified ID.
     *
     * @param domainID - the domain to be deleted
     * @throws InsufficientPrivilegeException - the caller does not have the permission to delete domain
     * @throws com.rsa.common.DataNotFoundException - domain to be deleted does not exist
     * @throws ObjectInUseException - if the domain is still in use
     */
    void deleteTopLevelSecurityDomain( GUID domainID )
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
                    UnexpectedDataStoreException, ObjectInUseException;

    /**
     * Receives the whole SecurityDomain and no separate version argument, so its rowVersion field
     * is the only version data passed. ConcurrentUpdateException is declared.
     */
    void update( SecurityDomain domain )
            throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException,
                    UnexpectedDataStoreException, InvalidArgumentException, DuplicateDataException;

    /**
     * Identity source changes arrive as two arrays, one of additions and one of removals,
     * alongside the updated domain.
     */
    void updateTopLevelSecurityDomain( SecurityDomain domain, GUID[] identitySourcesAdded, GUID[] identitySourcesRemoved ) 
        throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, InvalidArgumentException,
            ConcurrentUpdateException, UnexpectedDataStoreException;

    /**
     * The longer overload takes identity sources and an AdminActionKey, and also declares
     * UnexpectedDataStoreException and InsufficientPrivilegeException. The one-argument overload
     * and validateSubDomainArgs declare only InvalidArgumentException.
     */
    void validateTopLevelDomainArgs(SecurityDomain domain, Collection<GUID> identitySources, AdminActionKey actionKey)
            throws InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException;

    void validateTopLevelDomainArgs(SecurityDomain domain)
            throws InvalidArgumentException;

    void validateSubDomainArgs(SecurityDomain domain)
            throws InvalidArgumentException;

    /**
     * Takes a top-level domain id and declares InvalidArgumentException and DataNotFoundException.
     */
    void validateSessionDomainAttribute(GUID topLevelDomainID)
            throws InvalidArgumentException, DataNotFoundException;

    /**
     * Takes only a domain id; no caller id is passed in.
     */
    boolean isCallerMemberOfDomain( GUID domainID )
            throws InvalidArgumentException, DataNotFoundException;

    /**
     * Returns nothing. Outcomes are reported only through its declared exceptions, including
     * InsufficientPrivilegeException and AuditLogFailureException.
     */
    void deleteAuthCheck( GUID domainID )
            throws DataNotFoundException, AuditLogFailureException, InsufficientPrivilegeException, InvalidArgumentException;

    /**
     * lookup declares InsufficientPrivilegeException and InvalidArgumentException. trustedLookup
     * declares only DataNotFoundException and UnexpectedDataStoreException.
     */
    SecurityDomain lookup( GUID domainID )
            throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;

    SecurityDomain trustedLookup( GUID domainID )
            throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Both searches declare only UnexpectedDataStoreException. search additionally takes a domain
     * and a scope string.
     */
    SecurityDomain[] searchTopLevel( Filter filter, int maxResults )
            throws UnexpectedDataStoreException;

    SecurityDomain[] search( Filter filter, int maxResults, GUID domain, String scope )
            throws UnexpectedDataStoreException;

    /**
     * Returns a raw Collection, while getRelations and trustedGetRelations return
     * Collection<GUID>.
     */
    Collection getTopLevelSecurityDomainRelations( GUID securityDomainID )
            throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException;

    Collection<GUID> getRelations( GUID securityDomainID )
        throws UnexpectedDataStoreException, InsufficientPrivilegeException;

    Collection<GUID> trustedGetRelations( GUID securityDomainID )
        throws UnexpectedDataStoreException;

    /**
     * Returns an array of names for the given domain id.
     */
    String[] getParentNames( GUID SecurityDomainID )
            throws DataNotFoundException, InvalidArgumentException;

    String getSecurityDomainName( GUID domainID )
            throws UnexpectedDataStoreException, DataNotFoundException;

    GUID getSecurityDomainRootId( GUID domainID )
            throws UnexpectedDataStoreException, DataNotFoundException;

    /**
     * Unlinks one identity source from one domain. validateIdentitySourceUnlink takes an array of
     * identity source ids and declares only InvalidArgumentException.
     */
    void trustedUnlinkIdentitySource( GUID identitySourceId, GUID securityDomainId )
            throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException;

    /**
     * Returns a single GUID for one identity source. trustedGetIdentitySources goes the other way
     * and returns a collection for one domain.
     */
    GUID trustedGetDomainRelation( GUID identitySourceID )
            throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException;

    Collection<GUID> trustedGetIdentitySources( GUID domainID )
            throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException;

    /**
     * Takes no arguments and declares no checked exceptions.
     */
    void flushCaches();

    void validateIdentitySourceUnlink(GUID[] identitySourceIds) throws InvalidArgumentException;

}
