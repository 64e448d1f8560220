/*
 * Declares the service operations on principals held in security domains, keyed by GUID: adding,
 * updating, deleting and looking up principals, registering them against applications, searching
 * them in single-call and paged forms, and recording login outcomes. Every method whose name
 * starts with trusted leaves InsufficientPrivilegeException out of its throws clause, while its
 * plain counterpart, where one exists, declares it. Each paged search takes a caller-supplied
 * sessionId and declares both InvalidSessionException and IterativeSearchException. endPagedSearch
 * takes the same kind of id and declares InvalidSessionException. Both update overloads carry a
 * rowVersion and declare ConcurrentUpdateException.
 */
package com.rsa.ims.admin;

import com.rsa.command.InvalidSessionException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.IterativeSearchException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.Collection;
import java.util.Date;

public interface PrincipalAdministration
{
    /**
     * Bean name string for an implementation of this interface; its value equals the interface's
     * simple name.
     */
    static final String BEAN_NAME = "PrincipalAdministration";
    /**
     * Constant true, for passing as the searchSubDomains flag taken by the applicationID-based
     * search and searchPaged overloads.
     */
    static final boolean SEARCH_SUB_DOMAINS = true;

    /**
     * The validate flag is the only difference from the three-argument add below. Both forms
     * return a GUID and declare DuplicateDataException as well as DataNotFoundException, so
     * callers must handle both as checked failures.
     */
    GUID add(GUID domainID, GUID callerID, Principal p, boolean validate)
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, DataNotFoundException;

    GUID add( GUID domainID, GUID callerID, Principal p )
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, DataNotFoundException;

    /**
     * Needs the domain id as well as the principal id. trustedDelete takes the same two ids but
     * does not declare InsufficientPrivilegeException.
     */
    void delete( GUID domainID, GUID principalID )
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * Takes the caller id, the rowVersion the caller holds, and an array of Modification entries
     * for a single principal. Unlike batchUpdate, both update overloads declare
     * ConcurrentUpdateException and DuplicateDataException.
     */
    void update( GUID callerID, long rowVersion, GUID principalID, Modification[] attrs, boolean validate )
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException;

    void update( GUID callerID, long rowVersion, GUID principalID, Modification[] attrs )
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException;

    /**
     * Takes the opposite shape from update: one Modification applied across an array of principal
     * ids. It takes no rowVersion and declares no ConcurrentUpdateException. getMaxBatchSize
     * returns an int bound as well.
     */
    void batchUpdate( GUID[] principals, Modification modification )
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * Both lookup overloads declare InsufficientPrivilegeException. None of the trustedLookup or
     * trustedRuntimeLookup overloads do; they declare only DataNotFoundException.
     */
    Principal lookup(GUID principalId)
            throws InsufficientPrivilegeException, DataNotFoundException;

    Principal lookup(GUID ids, GUID principalId)
            throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Returns full Principal objects. trustedFindOrphanedPrincipals and
     * trustedDeleteOrphanedPrincipals return only Collection<GUID>.
     */
    Collection<Principal> findOrphanedPrincipals( GUID domainID )
            throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException;

    Collection<GUID> trustedFindOrphanedPrincipals( GUID domainID )
            throws DataNotFoundException, InvalidArgumentException;

    Collection<GUID> trustedDeleteOrphanedPrincipals( GUID domainID )
            throws DataNotFoundException, InvalidArgumentException;

    Principal trustedLookup( GUID domainId, GUID principalID )
            throws DataNotFoundException;

    Principal trustedLookup( GUID principalID )
            throws DataNotFoundException;

    /**
     * Extends the two-id trustedLookup with the listDeleted and listLocked flags.
     */
    Principal trustedLookup( GUID domainId, GUID principalId, boolean listDeleted, boolean listLocked )
            throws DataNotFoundException;

    Principal trustedRuntimeLookup( GUID scope, GUID principalId )
     throws DataNotFoundException;

    Principal trustedRuntimeLookup( GUID principalId )
     throws DataNotFoundException;

    /**
     * Takes application, principal and domain ids and returns a GUID. ConcurrentUpdateException is
     * declared here, by trustedRegister and by both unregisterExplicit forms. unregister and
     * trustedUnregister do not declare it.
     */
    GUID register( GUID applicationID, GUID principalID, GUID domainID )
           throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;

    GUID trustedRegister( GUID applicationID, GUID principalID, GUID domainID )
           throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;

    void unregisterExplicit( GUID principalID )
            throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException;

    void trustedUnregisterExplicit( GUID principalID )
            throws DataNotFoundException, ConcurrentUpdateException;

    void unregister( GUID principalID )
            throws InsufficientPrivilegeException, DataNotFoundException;

    void trustedUnregister( GUID principalID )
            throws DataNotFoundException;

    /**
     * Single-call search with a maxResults bound and an attributes array. The paged variants below
     * replace maxResults with a page size and add a sessionId.
     */
    Principal[] search( GUID domainID, Filter filter, int maxResults, String[] attributes )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * Paged counterpart of search, taking a sessionId and pageSize. endPagedSearch is the method
     * in this interface that takes just the sessionId to finish such a search.
     */
    Principal[] searchPaged( String sessionId, GUID domainID, Filter filter, int pageSize, String[] attributes )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException;

    /**
     * Adds an applicationID and the searchSubDomains flag to searchPaged. SEARCH_SUB_DOMAINS
     * supplies true for that flag.
     */
    Principal[] searchPaged( String sessionId, GUID applicationID, boolean searchSubDomains, GUID domainID, Filter filter, int pageSize, String[] attributes )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException;

    /**
     * Registered searches take two Filter arguments, filter and filter2, where search and
     * searchUnregistered take one.
     */
    Principal[] searchRegistered( GUID domainID, Filter filter, Filter filter2, int maxResults, String[] attributes )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    Principal[] searchRegisteredPaged( String sessionId, GUID domainID, Filter filter, Filter filter2, int maxResults, String[] attributes )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException;

    /**
     * The only paged search that takes a callerID and a groupID. It takes separate memberFilter
     * and scopingFilter arguments.
     */
    Principal[] searchMemberPrincipalsPaged( String sessionId, GUID domainID, boolean searchSubDomains, GUID callerID,
                                             GUID groupID, Filter memberFilter, Filter scopingFilter, int maxResults, String[] attributes )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException;

    /**
     * Adds an array of identity source GUIDs to the two-filter registered search.
     */
    Principal[] searchRegistered( GUID domainID, Filter filter, Filter filter2, GUID[] identitySources, int maxResults,
                                  String[] attributes )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * Single-filter search for the unregistered set. Its paged form below adds a sessionId and
     * declares the paging exceptions.
     */
    Principal[] searchUnregistered( GUID domainID, Filter filter, int maxResults, String[] attributes )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    Principal[] searchUnregisteredPaged( String sessionId, GUID domainID, Filter filter, int maxResults, String[] attributes )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException;

    /**
     * Takes only the sessionId. It declares InvalidSessionException, so an unknown or
     * already-finished id is reported as a checked exception.
     */
    void endPagedSearch( String sessionId )
            throws InsufficientPrivilegeException, InvalidArgumentException, InvalidSessionException;

    /**
     * The applicationID and searchSubDomains overloads that follow mirror the domain-only search,
     * searchRegistered and searchUnregistered forms, adding those two leading arguments.
     */
    Principal[] search( GUID applicationID, boolean searchSubDomains, GUID domainID, Filter filter, int maxResults,
                        String attributes[] )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    Principal[] searchRegistered( GUID applicationID, boolean searchSubDomains, GUID domainID, Filter filter, Filter filter2, int maxResults,
                        String attributes[] )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    Principal[] searchRegisteredPaged( String sessionId, GUID applicationID, boolean searchSubDomains, GUID domainID, Filter filter, Filter filter2, int maxResults,
                                             String attributes[] )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException;

    Principal[] searchRegistered( GUID applicationID, boolean searchSubDomains, GUID domainID, Filter filter, Filter filter2,
                        GUID[] identitySources, int maxResults, String attributes[] )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    Principal[] searchUnregistered( GUID applicationID, boolean searchSubDomains, GUID domainID, Filter filter, int maxResults,
                                    String attributes[] )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    Principal[] searchUnregisteredPaged( String sessionId, GUID applicationID, boolean searchSubDomains, GUID domainID, Filter filter, int maxResults,
                                    String attributes[] )
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException;

    /**
     * Three overloads find principals by identification name. The form without a domainId declares
     * only DataNotFoundException; the other two also declare InvalidArgumentException.
     */
    Principal[] trustedSearchByUID(String identificationName, GUID domainId)
            throws DataNotFoundException, InvalidArgumentException;

    Principal[] trustedSearchByUID(String identificationName, GUID domainId, boolean searchSubDomains)
            throws DataNotFoundException, InvalidArgumentException;

    Principal[] trustedSearchByUID(String identificationName, boolean searchSubDomains)
            throws DataNotFoundException;

    /**
     * Takes no arguments and declares no checked exceptions.
     */
    int trustedGetRegisteredPrincipalCount();

    /**
     * Only this method, trustedTransferDomainPrincipals and pullOutOfBandUpdates declare
     * UnexpectedDataStoreException in this interface. The callerReadable flag is passed alongside
     * the caller and domain ids.
     */
    void dereferenceTopLevelDomain( GUID callerID, GUID domainID, boolean callerReadable )
            throws DataNotFoundException, InsufficientPrivilegeException, ConcurrentUpdateException,
            UnexpectedDataStoreException, InvalidArgumentException;

    void trustedTransferDomainPrincipals( GUID sourceDomainID, GUID targetDomainID )
            throws UnexpectedDataStoreException, ConcurrentUpdateException;

    /**
     * Takes the target as a Principal object rather than a GUID, together with the new password
     * string.
     */
    void trustedChangePassword( Principal targetPrincipal, String newPassword )
            throws DataNotFoundException, ConcurrentUpdateException;

    /**
     * Takes two flags, resetFailedLoginCount and forceReset, and returns nothing.
     */
    void trustedRecordLoginSuccess( GUID principalID, boolean resetFailedLoginCount, boolean forceReset )
            throws DataNotFoundException;

    /**
     * Returns a boolean. maxLoginAttempts and lockoutDurationDays are boxed Integer and Long, so
     * the signature accepts null for them, unlike the primitive flags.
     */
    boolean trustedRecordLoginFailure( GUID principalID, boolean GUIDrecordedInAudit, Integer maxLoginAttempts, Long lockoutDurationDays, Date updatedOnAudit , boolean passwordExpirationEnabled)
            throws DataNotFoundException;

    /**
     * Returns a boolean for the principal, with the same GUIDrecordedInAudit flag that
     * trustedRecordLoginFailure takes.
     */
    boolean trustedCheckLockout( GUID principalID, boolean GUIDrecordedInAudit )
            throws DataNotFoundException;

    void trustedSetAdministratorFlag( GUID principalID, boolean isAdministrator )
            throws DataNotFoundException;

    void trustedDelete( GUID domainId, GUID principalId )
            throws DataNotFoundException, InvalidArgumentException;

    /**
     * flushCaches takes no key. flushEntry takes an identification name, the same kind of string
     * that trustedSearchByUID takes first.
     */
    void flushCaches();
    void flushEntry(String identificationName);

    int getMaxBatchSize();

    /**
     * Takes no arguments. It declares UnexpectedDataStoreException and InvalidArgumentException.
     */
    void pullOutOfBandUpdates()
        throws UnexpectedDataStoreException, InvalidArgumentException;
}
