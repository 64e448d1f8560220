package com.rsa.ims.admin;

import com.rsa.command.InvalidSessionException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.IterativeSearchException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.Collection;
import java.util.Date;

/**
 * The PrincipalAdministration interface defines the capabilities provided by the
 * realm admin service for principal operations.
 */
public interface PrincipalAdministration {

    /**
     * Name under which implementations of this interface are registered and looked up. Changing it
     * breaks every lookup that uses the old string.
     */
    public static final String BEAN_NAME = "PrincipalAdministration";

    /**
     * Named constant for the searchSubDomains argument of the search overloads, so call sites read
     * as intent rather than a bare true.
     */
    public static final boolean SEARCH_SUB_DOMAINS = true;

    /**
     * This method adds a Principal to the IMS Store. This call does not register the user (activate).
     *
     * @param realmId - The identifier of the realm that the user is to be added to.
     * @param domainId - The identifier of the domain that the user is to be added to.
     * @param principal - The data that makes up the user.
     * @param returnRegistered - True to return the user if it is a registered user
     *
     * @return the ID of the registered principal, if requested via the returnRegistered flag
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.DuplicateDataException duplicate data found
     * @exception com.rsa.common.DataNotFoundException primary domain not found
     * @exception com.rsa.common.ObjectInUseException object in use
     */
    public GUID add(GUID realmId, GUID domainId, Principal principal, boolean returnRegistered)
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException,
            DataNotFoundException, ObjectInUseException;

    /**
     * This method adds a Principal to the IMS Store. This call does not register the user (activate).
     *
     * @param realmId - The identifier of the realm that the user is to be added to.
     * @param domainId - The identifier of the domain that the user is to be added to.
     * @param principal - The data that makes up the user.
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.DuplicateDataException duplicate data found
     * @exception com.rsa.common.DataNotFoundException primary domain not found
     */
    public GUID add(GUID realmId, GUID domainId, Principal principal)
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException,
            DataNotFoundException, ObjectInUseException;

    /**
     * This method adds a Principal to the IMS Store. This call does not register the user (activate).
     *
     * @param realmId - The identifier of the realm that the user is to be added to.
     * @param domainId - The identifier of the domain that the user is to be added to.
     * @param principal - The data that makes up the user.
     * @param returnRegistered - True to return the user if it is a registered user
     * @param replicated true if the operation is a replication operation
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.DuplicateDataException duplicate data found
     * @exception com.rsa.common.DataNotFoundException primary domain not found
     */
    public GUID add(GUID realmId, GUID domainId, Principal principal, boolean returnRegistered, boolean replicated)
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException,
            DataNotFoundException, ObjectInUseException;

    /**
     * This method deletes an identity- the identity is removed from the IMS Store. Identities
     * are considered deleted and are GUID tombstoned if they are the registered identity and
     * removed otherwise.
     *
     * @param userId - The unique ID of the user to delete.
     * @param domainId - The domain that the user was added to.
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.ObjectInUseException object is in use and cannot be deleted
     */
    public void delete(GUID userId, GUID domainId)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;

    /**
     * This method updates the identity's modifiable data
     *
     * @param userId - The unique ID of the user to update.
     * @param domainId - The domain that the user was added to.
     * @param modifications - An array of the modifications to apply to the data
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException data for modification is invalid or not supported
     * @exception com.rsa.common.ConcurrentUpdateException update identity does not match expected value
     * @exception com.rsa.common.DuplicateDataException attempted to add duplicate data during update
     */
    public void update(GUID userId, long userRevision, GUID domainId, Modification[] modifications, boolean hasPrivileges)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
            ConcurrentUpdateException, DuplicateDataException;

    /**
     * This method updates the identity's modifiable data
     *
     * @param userId - The unique ID of the user to update.
     * @param domainId - The domain that the user was added to.
     * @param modifications - An array of the modifications to apply to the data
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException data for modification is invalid or not supported
     * @exception com.rsa.common.ConcurrentUpdateException update identity does not match expected value
     * @exception com.rsa.common.DuplicateDataException attempted to add duplicate data during update
     */
    public void update(GUID userId, long userRevision, GUID domainId, Modification[] modifications)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
            ConcurrentUpdateException, DuplicateDataException;

    /**
     * This method applies one modification to the modifiable data of several identities.
     *
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws DuplicateDataException
     */
    public void batchUpdate(GUID[] userIds, Modification modification)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
            DuplicateDataException;

    /**
     * This method retrieves a user. If a registered identity exists in the home domain it will be returned.
     * If no registered identity exists in the home domain then all contexts are searched for registered users.
     *
     * @param userId - The unique ID of the user to lookup
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     *
     */
    public Principal lookup(GUID userId)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * This method retrieves a user. If a registered identity exists in the home domain it will be returned.
     * If no registered identity exists in the home domain then all contexts are searched for registered users.
     *
     * If the boolean includeDeleted is true, then the returned principal may be deleted. Otherwise only
     * non-deleted principals are allowed.
     *
     * @param userId - The unique ID of the user to lookup
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     *
     */
    public Principal lookup(GUID userId, boolean includeDeleted)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;


    /**
     * This method retrieves a registered user in a very specific Identity domain, the domain that the user
     * was added to.
     *
     * @param userId - The unique ID of the user to lookup
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     *
     */
    public Principal lookup(GUID userId, GUID domainId)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;


    /**
     * This method retrieves a registered user in a very specific Identity domain, the domain that the user
     * was added to.
     *
     * If the boolean includeDeleted is true, then the returned principal may be deleted. Otherwise only
     * non-deleted principals are allowed.
     *
     * @param userId - The unique ID of the user to lookup
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     *
     */
    public Principal lookup(GUID userId, GUID domainId, boolean includeDeleted)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * This method retrieves a registered user in a very specific Identity domain, the domain that the user
     * was added to.
     *
     * @param userId - The unique ID of the user to lookup
     *
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     *
     */
    public Principal trustedLookup(GUID userId, GUID domainId)
            throws DataNotFoundException;

    /**
     * This method retrieves a user. If a registered identity exists in the home domain it will be
     * returned. If no registered identity exists in the home domain then all contexts are searched
     * for registered users.
     *
     * @param userId The unique ID of the user to lookup
     *
     * @return the best result of looking up the userId
     * @throws DataNotFoundException invalid argument to method
     * @throws InvalidArgumentException invalid argument to method
     */
    public Principal trustedLookup(GUID userId)
            throws DataNotFoundException;

    /**
     * This method retrieves a registered user in a very specific Identity domain, the domain that the user
     * was added to.
     *
     * If the boolean includeDeleted is true, then the returned principal may be deleted. Otherwise only
     * non-deleted principals are allowed.
     *
     * @param userId - The unique ID of the user to lookup
     *
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     *
     */
    public Principal trustedLookup(GUID userId, GUID domainId, boolean includeDeleted, boolean includeFamily)
            throws DataNotFoundException;

    /**
     * This method retrieves a registered user in a very specific Identity domain, the domain that the user
     * was added to.
     *
     * If the boolean includeDeleted is true, then the returned principal may be deleted. Otherwise only
     * non-deleted principals are allowed.
     *
     * If specific attributes are requested only those will be returned.
     *
     * @param userId - The unique ID of the user to lookup
     *
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     *
     */
    public Principal trustedLookup(GUID userId, GUID domainId, boolean includeDeleted, boolean includeFamily,
            String[] requestedAttributes)
            throws DataNotFoundException;


    /**
     * This method retrieves a registered user in a very specific Identity domain, the domain that the user
     * was added to.
     *
     * @param userId - The unique ID of the user to lookup
     *
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method.
     *
     */
    public Principal trustedRuntimeLookup(GUID userId, GUID domainId)
            throws DataNotFoundException;

    /**
     * This method is called by the runtime component. The only data that is returned is
     * the data that the runtime component expects to see.
     *
     * @param userId - The unique ID of the user to lookup
     *
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method.
     *
     */
    public Principal trustedRuntimeLookup(GUID userId)
            throws DataNotFoundException;


    /**
     * This method registers an unregistered identity. Only unregistered identities can be registered. If a
     * registered identity exists for the user before or after the call to this method regardless of
     * contexts, an error is returned.
     *
     * @param userId - The unique ID of the user to register.
     * @param domainId - The domain of the user.
     * @param isId - The identity source used for registration.
     *
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.ConcurrentUpdateException update identity does not match revision
     * @exception com.rsa.common.DuplicateDataException duplicate data found
     */
    public GUID register(GUID userId, GUID domainId, GUID isId)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            ConcurrentUpdateException, DuplicateDataException;

    /**
     * Same contract as register, but this variant declares no InsufficientPrivilegeException, so
     * it does not report a session privilege failure. It is meant for internal callers that act
     * without an administrator session.
     */
    public GUID trustedRegister(GUID userId, GUID domainId, GUID isId)
            throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;


    /**
     * This method un-registers an registered identity. Only registered identities can be unregistered. This call
     * deletes the registered identity only. This call cannot be called to unregister inherited identities.
     *
     * @param userId - The unique ID of the user to unregister.
     *
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.ConcurrentUpdateException update identity does not match revision
     */
    public void unregisterExplicit(GUID userId)
            throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException,
            InvalidArgumentException;

    /**
     * Variant of unregisterExplicit that declares no InsufficientPrivilegeException. Only the
     * registered identity is removed, and inherited identities cannot be unregistered through it.
     */
    public void trustedUnregisterExplicit(GUID userId)
            throws DataNotFoundException, ConcurrentUpdateException;

    /**
     * This method unregisters the registered identity. If only registered data exists for the specified user
     * the user is deleted. If unregistered data exists for the user the unregistered data becomes the current user.
     *
     * @param id - The unique ID of the user to unregister.
     *
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.ObjectInUseException object is in use
     */
    public void unregister(GUID id)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException;

    /**
     * Variant of unregister that declares no InsufficientPrivilegeException. If only registered
     * data exists the user is deleted; otherwise the unregistered data becomes the current user.
     */
    public void trustedUnregister(GUID id)
            throws DataNotFoundException, ObjectInUseException;

    /**
     * This method runs a search of the Identities store.
     *
     * @param filter - Primary search criteria
     * @param maxSize - Max number of records to return. Implementations may return an error for a very large searchLimit.
     * @param attributesNeeded - Array of attributes to return. If null then all attributes are returned.
     *
     * @return An Result containing one or more principal objects.
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     */
    public Principal[] search(GUID domainId, Filter filter, int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * This method runs a paged search for identities
     * Performs a search of the Identities store
     *
     * @param filter Primary search criteria
     * @param pageSize Max number of records to return. Implementations
     *                 may return an error for a very large search pageSize.
     * @param attributesNeeded Array of attributes to return.
     *                         If null then all attributes are returned.
     *
     * @return The principal objects searched for.
     * @exception com.rsa.common.InsufficientPrivilegeException Invalid session rights
     * @exception com.rsa.common.InvalidArgumentException Invalid argument specified
     * @exception com.rsa.common.DataNotFoundException No data found for ID given
     */
    public Principal[] searchPaged(String searchContextId,
                                       GUID domainId,
                                       Filter filter,
                                       int pageSize,
                                       String[] attributesNeeded)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * Paged search keyed by searchContextId, with the same page and paging exceptions as the
     * shorter overload. flattenGroups and identityId narrow the search further. Call
     * endPagedSearch with the same id once the caller stops paging, so the held search resources
     * are released.
     */
    public Principal[] searchPaged(String searchContextId,
                                       GUID domainId,
                                       boolean flattenGroups,
                                       GUID identityId,
                                       Filter filter,
                                       int pageSize,
                                       String[] attributesNeeded)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * This method runs a search of the Identities store.
     *
     * @param filter - Primary search criteria
     * @param secondaryFilter - Optional filter for secondary search parameters
     * @param maxSize - Max number of records to return. Implementations may return an error for a very large searchLimit.
     * @param attributesNeeded - Array of attributes to return. If null then all attributes are returned.
     *
     * @return An Result containing one or more principal objects.
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     */
    public Principal[] searchRegistered(GUID domainId, Filter filter, Filter secondaryFilter,
                                        int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * This method runs a search paged for registered identities
     *
     * @param domainId - Domain that principals will be searched in
     * @param filter - Primary search criteria
     * @param secondaryFilter - Optional filter for secondary search parameters
     * @param pageSize - Max number of records to return. Implementations may return an error for a very large searchLimit.
     * @param attributesNeeded - Array of attributes to return. If null then all attributes are returned.
     *
     * @return An Result containing one or more principal objects.
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     */
    public Principal[] searchRegisteredPaged(String searchContextId,
                                                 GUID domainId,
                                                 Filter filter,
                                                 Filter secondaryFilter,
                                                 int pageSize,
                                                 String[] attributesNeeded)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * Report variant that takes a SearchContext object instead of an id. The caller owns that
     * context's state across pages, including its cleanup.
     */
    public Principal[] searchRegisteredPagedForReport(SearchContext newSearch,
                                                      GUID domainId,
                                                      boolean flattenGroups,
                                                      GUID identityId,
                                                      Filter filter,
                                                      Filter secondaryFilter,
                                                      int pageSize,
                                                      String[] attributesNeeded)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * Pages through principals reached through groupId. The results are filtered by the primary
     * and secondary filters and limited to attributesNeeded. It follows the same searchContextId
     * and endPagedSearch lifecycle as the other paged searches.
     */
    public Principal[] searchMemberPrincipalsPaged(String searchContextId,
                                                       GUID domainId,
                                                       boolean flattenGroups,
                                                       GUID identityId,
                                                       GUID groupId,
                                                       Filter filter,
                                                       Filter secondaryFilter,
                                                       int pageSize,
                                                       String[] attributesNeeded)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * This method runs a search of the Identities store.
     *
     * @param filter - Primary search criteria
     * @param secondaryFilter - Optional filter for secondary search parameters
     * @param contexts - Array of contexts that can be searched as part of the request,
     *					  Contexts must be active, search terms are only applied for the specified contexts.
     * @param maxSize - Max number of records to return. Implementations may return an error for a very large searchLimit.
     * @param attributesNeeded - Array of attributes to return. If null then all attributes are returned.
     *
     * @return An Result containing one or more principal objects.
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     */
    public Principal[] searchRegistered(GUID domainId, Filter filter, Filter secondaryFilter,
                                        GUID[] contexts, int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;


    /**
     *  This method searches only unregistered identity data in the Identities store.
     *
     * @param filter - Primary search criteria
     * @param maxSize - Max number of records to return. Implementations may return an error for a very large searchLimit.
     * @param attributesNeeded - Array of attributes to return. If null then all attributes are returned.
     *
     * @return An Result containing one or more principal objects.
     *
     * @exception com.rsa.common.InsufficientPrivilegeException if the session holds invalid permissions.
     * @exception com.rsa.common.InvalidArgumentException invalid argument to method
     * @exception com.rsa.common.DataNotFoundException invalid argument to method
     */
    public Principal[] searchUnregistered(GUID domainId, Filter filter,
                                          int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * Paged counterpart of searchUnregistered. Each call returns at most pageSize records for the
     * context named by searchContextId.
     */
    public Principal[] searchUnregisteredPaged(String searchContextId,
                                                   GUID domainId,
                                                   Filter filter,
                                                   int pageSize,
                                                   String[] attributesNeeded)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * Ends the paged search operation
     *
     * @exception com.rsa.common.InsufficientPrivilegeException Invalid session rights
     * @exception com.rsa.common.InvalidArgumentException Invalid argument specified
     * @exception com.rsa.command.InvalidSessionException Invalid session
     */
    public void endPagedSearch(String searchContextId)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            InvalidSessionException;

    /**
     * Search overload that can widen the domain to its sub domains (see SEARCH_SUB_DOMAINS) and
     * restrict results to groupId. maxSize caps the number of returned records.
     */
    public Principal[] search(GUID domainId, boolean searchSubDomains,
                                  GUID groupId, Filter filter,
                                  int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * Registered-only search with sub domain and group scoping. secondaryFilter is optional, as in
     * the shorter overload.
     */
    public Principal[] searchRegistered(GUID domainId, boolean searchSubDomains,
                                        GUID groupId, Filter filter, Filter secondaryFilter,
                                        int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * Same as the previous overload, but search terms apply only to the given contexts. Those
     * contexts must be active.
     */
    public Principal[] searchRegistered(GUID domainId, boolean searchSubDomains,
                                        GUID groupId, Filter filter, Filter secondaryFilter,
                                        GUID[] contexts,
                                        int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * Paged registered-only search with sub domain and group scoping. End it with endPagedSearch
     * on the same searchContextId.
     */
    public Principal[] searchRegisteredPaged(String searchContextId,
                                                 GUID domainId,
                                                 boolean searchSubDomains,
                                                 GUID groupId,
                                                 Filter filter,
                                                 Filter secondaryFilter,
                                                 int pageSize,
                                                 String[] attributesNeeded)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * Unregistered-only search with sub domain and group scoping, capped at maxSize records.
     */
    public Principal[] searchUnregistered(GUID domainId, boolean searchSubDomains, GUID groupId, Filter filter, int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * Retrieves principals registered to an identity source based on the UID and the identity source id
     *
     * @param uid - The UID to search on
     * @param isId - The identity source id
     * 
     * @return the principals matching the UID
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public Principal[] trustedSearchByUID(String uid, GUID isId) throws DataNotFoundException, InvalidArgumentException;
    
    /**
     * Runs a paged search for unregistered users
     */
    public Principal[] searchUnregisteredPaged(String searchContextId,
                                                       GUID domainId,
                                                       boolean searchSubDomains,
                                                       GUID groupId,
                                                       Filter filter,
                                                       int pageSize,
                                                       String[] attributesNeeded)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * Runs a paged search for unregistered users for reports
     */
    public Principal[] searchUnregisteredPagedForReport(SearchContext newSearch,
                                                                GUID domainId,
                                                                boolean searchSubDomains,
                                                                GUID groupId,
                                                                Filter filter,
                                                                int pageSize,
                                                                String[] attributesNeeded)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * Retrieves principals based on the search UID, returning the given attributes.
     *
     * @param searchUID the search UID
     * @param domainId  the domainId
     * @param attributes the attributes
     *
     * @return array of principals matching the search UID
     *
     * @exception InvalidArgumentException invalid argument
     * @exception DataNotFoundException no data found
     */
    Principal[] trustedSearchByUID(String searchUID, GUID domainId, String[] attributes)
            throws DataNotFoundException, InvalidArgumentException;

    /**
     * Retrieves a list of principals in the domain and its child
     * domains with user names based on the search UID. The username in the list to be compared
     * with the search UID is the canonical name.
     *
     * @param searchUID the search UID
     * @param imsSearch if false then execute a cross domain search, otherwise
     *                  restrict the search to the domain specified
     *
     * @return array of principals with canonical names similar to the search UID
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public Principal[] trustedSearchByUID(String searchUID, GUID domainId, boolean imsSearch)
            throws DataNotFoundException, InvalidArgumentException;

    /**
     * Retrieves a list of user names in the domain and its child
     * domains based on search UID, an ordered list of attributes and a confine flag.
     * <p/>
     * The username in the list to be compared with the search UID is the canonical
     * name.
     *
     * @param searchUID the search UID
     * @param domainId  the domainId
     * @param imsSearch if false then execute a cross domain search, otherwise
     *                  restrict the search to the domain specified
     * @param attributes -the attributes
     *
     * @return array of principals with canonical names similar to the search UID
     *
     * @exception InvalidArgumentException invalid argument
     * @exception DataNotFoundException no data found
     */
    Principal[] trustedSearchByUID(String searchUID, GUID domainId, boolean imsSearch, String[] attributes)
            throws DataNotFoundException, InvalidArgumentException;

    /**
     * Retrieves a list of user names based on search UID.
     *
     * @param searchUID the search UID
     * @param imsSearch if false then execute a cross domain search
     * @param attributes the attributes
     *
     * @return array of principals with canonical names similar to the search UID
     *
     * @exception InvalidArgumentException invalid argument
     * @exception DataNotFoundException no data found
     */
    Principal[] trustedSearchByUID(String searchUID, boolean imsSearch, String[] attributes)
            throws DataNotFoundException;

    /**
     * Lookup by UID with no attribute list. When imsSearch is false the search runs across
     * domains.
     */
    Principal[] trustedSearchByUID(String uid, boolean imsSearch)
            throws DataNotFoundException;

    /**
     * Gets the total number of registered principals.
     */
    public int trustedGetRegisteredPrincipalCount();

    /**
     * This method dereferences all of the principals in the domainId that is a top level domain and is not an ancestor
     * domain.
     *
     * @param domainId
     * @param principalAdminQualifier
     * @param forceDelete
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     */
    public void dereferenceTopLevelDomain(GUID domainId, GUID principalAdminQualifier, boolean forceDelete)
            throws DataNotFoundException,
            InsufficientPrivilegeException, ConcurrentUpdateException,
            UnexpectedDataStoreException,
            InvalidArgumentException,
            ObjectInUseException;

    /**
     * This method transfers all of the "Origin" principals in the source domain to the target domain.
     * It also updates the security domain ID in all of the principal extensions for the roles, policies
     * and authorizations.
     *
     * @param firstSubDomainId
     * @param secondSubDomainId
     * @throws UnexpectedDataStoreException
     * @throws ConcurrentUpdateException
     */
    public void trustedTransferDomainPrincipals(GUID firstSubDomainId, GUID secondSubDomainId)
            throws UnexpectedDataStoreException, ConcurrentUpdateException;

    /**
     * This is a "trusted" call for the password service so that activation of passwords asserted by the
     * end user can be done w/out requiring rights that are similar to principal admin.
     * @param currentPrincipalData
     * @param currentPassword
     * @param newPassword
     * @throws DataNotFoundException
     */
    public void trustedChangePassword(Principal currentPrincipalData, String currentPassword, String newPassword)
            throws DataNotFoundException, ConcurrentUpdateException;

    /**
     * Sets the RBA enabled flag to true and flushes the cache.
     *
     * @param principal
     *            Principal
     * @throws UnexpectedDataStoreException
     */
    public void trustedEnableForRBA(Principal principal) throws UnexpectedDataStoreException;

    /**
     * Sets the RBA authentication date to now.
     *
     * @param principal
     *            Principal
     * @throws UnexpectedDataStoreException
     */
    public void trustedSetFirstRBAuthenticationDate(Principal principal) throws UnexpectedDataStoreException;

    /**
     * Sets the last used secondary authentication with the specified method.
     *
     * @param principal
     *            Principal
     * @param secAuthMethod
     *            AuthenticationRequirement
     * @throws UnexpectedDataStoreException
     */
    public void trustedSetLastUsedSecondaryAuth(Principal principal, int secAuthMethod)
            throws UnexpectedDataStoreException;

    /**
     * This method is invoked on successful login. The trusted Principal data is updated to reflect the login
     * state maintained by the system.
     *
     * @param userId
     * @param resetFailure
     * @param updateLoginDate
     * @throws DataNotFoundException
     */
    public void trustedRecordLoginSuccess(GUID userId, boolean resetFailure, boolean updateLoginDate)
            throws DataNotFoundException;

    /**
     * This method is invoked on unsuccessful login. The trusted Principal result is updated to reflect the
     * current state for this principal.
     *
     * @param userId
     * @throws DataNotFoundException
     */
    public boolean trustedRecordLoginFailure(GUID userId,
                                             boolean lockedOut,
                                             Integer consecutiveFailureCount,
                                             Long failedLoginDateNumeric,
                                             Date failedLoginDate,
                                             boolean updateFailedLoginDate)
            throws DataNotFoundException;

    /**
     * This method is invoked on login to check and/or update lock out state. The locked out state is checked
     * immediately and if it is not locked out then consecutive failures and lock out state are reset. If account
     * is locked out then lock out timer is checked for expiration and if expired then lock out state is reset.
     *
     * @param userId
     * @throws DataNotFoundException
     */
    public boolean trustedCheckLockout(GUID userId, boolean resetLockoutState)
            throws DataNotFoundException;

    /**
     * This method sets the administrator flag for the specified principal.
     *
     * @param principalId The GUID of the principal
     * @param administrator true or false to administrator flag
     */
    public void trustedSetAdministratorFlag(GUID principalId, boolean administrator)
            throws DataNotFoundException;

    /**
     * Deletes an identity from the IMS Store
     * @param userId Unique ID of the user ID
     * @param revision Unique ID of a revision of the given user
     * @exception com.rsa.common.DataNotFoundException Invalid argument to method
     * @exception com.rsa.common.ObjectInUseException object in use and can't be removed
     */
    public void trustedDelete(GUID userId, GUID revision)
            throws DataNotFoundException, InvalidArgumentException, ObjectInUseException;

    /**
     * Drops all cached principal data, so the next lookups read from the store.
     */
    public void flushCaches();

    /**
     * Drops the single cached entry stored under key and leaves the other entries in place.
     */
    public void flushEntry(String key);

    /**
     * Upper bound on the batch size an implementation accepts, for example the number of userIds
     * passed to batchUpdate.
     */
    public int getMaxBatchSize();

    /**
     * Pull in any out-of-band modifications of principal data made by
     *  user administration.
     */
    public void pullOutOfBandUpdates() throws UnexpectedDataStoreException, InvalidArgumentException;

    /**
     * resets security questions/answers for users who are currently using the security questions/answers which are being removed.
     * @param resetTheseSecurityQuestions the security questions that should have users answers reset.
     */
    public void resetSecurityQuestionsAnswers(SecurityQuestion[] resetTheseSecurityQuestions) throws UnexpectedDataStoreException;

    /**
     * Returns true if the principal is in a linked identity source.
     * @param userId - Id of the principal
     *
     * @exception InvalidArgumentException
     * @exception DataNotFoundException
     */
    public boolean trustedCheckPrincipalInLinkedIS(GUID userId)
	    throws DataNotFoundException, InvalidArgumentException;

    /**
     * Finds the registered principals of the identity source that it no longer holds.
     */
    Collection<Principal> findOrphanedPrincipals(GUID identSrc)
            throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Trusted counterpart of findOrphanedPrincipals. It returns only the principal GUIDs, and it
     * declares no InsufficientPrivilegeException, so it reports no session privilege failure.
     */
    Collection<GUID> trustedFindOrphanedPrincipals(GUID identSrc)
            throws DataNotFoundException, InvalidArgumentException;

    /**
     * Deletes the registered principals of the identity source that it no longer holds.
     */
    Collection<GUID> trustedDeleteOrphanedPrincipals(GUID identSrc)
            throws DataNotFoundException, InvalidArgumentException, ObjectInUseException;

    /**
     * Unregisters every principal of the external identity source.
     */
    public void trustedUnregisterAllExternalPrincipals(GUID identitySource)
            throws InvalidArgumentException, UnexpectedDataStoreException, ObjectInUseException, DataNotFoundException;

    /**
     * Tells whether no other principal of the identity source has the certificate DN.
     */
    public boolean isCertDNUnique(GUID identitySourceGuid, String certDN, GUID principalGuid)
            throws UnexpectedDataStoreException, DataNotFoundException;

    /**
     * Sets a new password for the principal, clearing its change-password flag.
     */
    public void trustedChangePassword(Principal principal, String password)
            throws DataNotFoundException, ConcurrentUpdateException;

    /**
     * The first GUID is an identity source here but a domain in the four-argument search. Both are
     * plain GUIDs, so only the argument count decides how the id is read.
     */
    public Principal[] search(GUID identitySource, Filter filter, Filter systemFilter, int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * This has the same parameter shape as searchRegistered(GUID, Filter, Filter, int, String[]),
     * whose first GUID is a domain, while here it is an identity source. A call edited to change
     * only the method name still compiles, but the id is then read differently.
     */
    public Principal[] searchUnregistered(GUID identitySource, Filter filter, Filter systemFilter, int limit,
            String[] attributeMask) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

    /**
     * The third GUID is an identity source here, but it is a group id in the six-argument
     * search(GUID, boolean, GUID, Filter, int, String[]) and in the seven-argument
     * searchRegistered. The extra systemFilter is what selects this overload. Dropping it still
     * compiles, but the id is then taken as a group.
     */
    public Principal[] search(GUID securityDomain, boolean searchSubDomain, GUID identitySource, Filter filter,
            Filter systemFilter, int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
}
