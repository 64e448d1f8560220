/*
 * Declares the group administration operations: adding, updating, deleting, registering and
 * unregistering groups, finding and deleting orphaned groups, capped and paged searches, linking
 * and unlinking member principals and groups, and membership queries. Most methods name a group by
 * GUID together with an identity source GUID. Methods prefixed trusted form a parallel set, and
 * every one except the two-argument trustedLookup omits InsufficientPrivilegeException. Paged
 * searches take a session id and a page size and can throw InvalidSessionException or
 * IterativeSearchException; endPagedSearch takes such a session id.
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
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.Collection;
import java.util.Set;

public interface GroupAdministration {
    /**
     * Holds the value true and can be passed as the searchSubDomains argument of the search
     * methods.
     */
    public static final boolean SEARCH_SUB_DOMAINS = true;
    public static final String BEAN_NAME = "GroupAdministration";

    public GUID add(Group group)
            throws InsufficientPrivilegeException,
            DuplicateDataException,
            InvalidArgumentException,
            DataNotFoundException;

    /**
     * delete takes the identity source GUID along with the group GUID, while unregister takes only
     * the group GUID; both can throw ObjectInUseException.
     */
    public void delete(GUID groupGuid, GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            ObjectInUseException,
            InvalidArgumentException;

    public void unregister(GUID groupGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            ObjectInUseException,
            InvalidArgumentException;

    /**
     * Returns whole Group objects and declares InsufficientPrivilegeException, whereas the two
     * trusted orphan methods below return only GUIDs.
     */
    public Collection<Group> findOrphanedGroups(GUID identitySourceGuid)
            throws DataNotFoundException,
            InvalidArgumentException,
            InsufficientPrivilegeException;

    public Collection<GUID> trustedFindOrphanedGroups(GUID identitySourceGuid)
            throws DataNotFoundException,
            InvalidArgumentException;

    public Collection<GUID> trustedDeleteOrphanedGroups(GUID identitySourceGuid)
            throws DataNotFoundException,
            ObjectInUseException,
            InvalidArgumentException;

    /**
     * Takes a rowVersion with the modifications and declares ConcurrentUpdateException. Each
     * Modification carries an ADD, REPLACE or REMOVE code and an attribute.
     */
    public void update(GUID groupGuid, long rowVersion, GUID identitySourceGuid, Modification[] modifications)
            throws ConcurrentUpdateException,
            InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            DuplicateDataException;

    public void trustedTransferToRealm(GUID groupGuid)
            throws ConcurrentUpdateException,
            InvalidArgumentException,
            DataNotFoundException;

    /**
     * The one-argument lookup names no identity source, and the two-argument form adds one.
     */
    public Group lookup(GUID groupGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException;

    public Group lookup(GUID groupGuid, GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException;

    /**
     * Of all the lookups, only this form declares DataNotFoundException alone.
     */
    public Group trustedLookup(GUID groupGuid)
            throws DataNotFoundException;

    public Group trustedLookup(GUID groupGuid, GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException;

    /**
     * Non-paged search. An overload further down adds a secondaryFilter, and searchPaged replaces
     * searchLimit with a session id and a page size.
     */
    public Group[] search(GUID domainGuid, boolean searchSubDomains, GUID identitySourceGuid, Filter filter, int searchLimit)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException;

    /**
     * Takes one filter for the group and one for its members, plus attributeNames, which
     * searchMemberGroups does not take.
     */
    public Principal[] searchMemberPrincipals(GUID domainGuid, boolean searchSubDomains, GUID identitySourceGuid, GUID groupGuid, Filter groupFilter, Filter memberFilter, int searchLimit, String[] attributeNames)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException;

    public Group[] searchMemberGroups(GUID domainGuid, boolean searchSubDomains, GUID identitySourceGuid, GUID groupGuid, Filter groupFilter, Filter memberFilter, int searchLimit)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException;

    /**
     * Paged counterpart of searchMemberGroups, where sessionId and pageSize take the place of
     * searchLimit.
     */
    public Group[] searchMemberGroupsPaged(String sessionId, GUID domainGuid, boolean searchSubDomains, GUID identitySourceGuid, GUID groupGuid, Filter groupFilter, Filter memberFilter, int pageSize)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    public Group[] search(GUID domainGuid, boolean searchSubDomains, GUID identitySourceGuid, Filter filter, Filter secondaryFilter, int searchLimit)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException;

    public Group[] searchPaged(String sessionId, GUID domainGuid, boolean searchSubDomains, GUID identitySourceGuid, Filter filter, Filter secondaryFilter, int pageSize)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            InvalidSessionException,
            IterativeSearchException;

    /**
     * Declares InvalidSessionException, as both paged searches do.
     */
    public void endPagedSearch(String sessionId)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            InvalidSessionException;

    /**
     * The four link and unlink methods share one shape: the target group, its identity source, an
     * array of member GUIDs and a flag. Only the two link methods declare DuplicateDataException.
     */
    public void linkPrincipals(GUID groupGuid, GUID identitySourceGuid, GUID[] principalGuids, boolean flag)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            DuplicateDataException,
            InvalidArgumentException;

    public void linkGroups(GUID groupGuid, GUID identitySourceGuid, GUID[] memberGroupGuids, boolean flag)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            DuplicateDataException,
            InvalidArgumentException;

    public void unlinkPrincipals(GUID groupGuid, GUID identitySourceGuid, GUID[] principalGuids, boolean flag)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    public void unlinkGroups(GUID groupGuid, GUID identitySourceGuid, GUID[] memberGroupGuids, boolean flag)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    public Principal[] getPrincipals(GUID groupGuid, GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    public Group[] getGroups(GUID groupGuid, GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException;

    /**
     * Both memberOf queries, for a group and for a principal, take a recursive flag and return
     * GUID arrays.
     */
    public GUID[] getMemberOfGroupsForGroup(GUID groupGuid, GUID identitySourceGuid, boolean recursive)
            throws InsufficientPrivilegeException,
            DataNotFoundException;

    public GUID[] getMemberOfGroupsForPrincipal(GUID principalGuid, GUID identitySourceGuid, boolean recursive)
            throws InsufficientPrivilegeException,
            DataNotFoundException;

    public Set<GUID> getAllGroupsPrincipalBelongsTo(GUID principalGuid, GUID identitySourceGuid)
            throws InsufficientPrivilegeException,
            DataNotFoundException;

    /**
     * Overload with an explicit recursive flag; it alone of the two overloads also declares
     * InvalidArgumentException.
     */
    public Set<GUID> getAllGroupsPrincipalBelongsTo(GUID principalGuid, GUID identitySourceGuid, boolean recursive)
            throws InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException;

    /**
     * Declares the widest throws clause in this interface, including ConcurrentUpdateException and
     * UnexpectedDataStoreException.
     */
    public void dereferenceTopLevelDomain(GUID domainGuid, GUID realmGuid, boolean flag)
            throws ConcurrentUpdateException,
            UnexpectedDataStoreException,
            InvalidArgumentException,
            InsufficientPrivilegeException,
            ObjectInUseException,
            DataNotFoundException;

    public void trustedDelete(GUID groupGuid, GUID identitySourceGuid)
            throws ObjectInUseException,
            DataNotFoundException,
            InvalidArgumentException;

    public void trustedUnregister(GUID groupGuid)
            throws UnexpectedDataStoreException,
            DataNotFoundException,
            ObjectInUseException;

    /**
     * Returns a GUID and takes the identity source, security domain and group GUIDs in that order.
     */
    public GUID register(GUID identitySourceGuid, GUID securityDomainGuid, GUID groupGuid)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException,
            ConcurrentUpdateException;

    public GUID[] getPrincipalGUIDs(GUID groupGuid)
            throws DataNotFoundException,
            InsufficientPrivilegeException,
            InvalidArgumentException;

    /**
     * The groups the principal of the identity source is a direct member of.
     */
    public Set<Group> getMemberOfGroupsForPrincipalAsSet(GUID identitySource, GUID principal, boolean isRuntime)
            throws InsufficientPrivilegeException,
            DataNotFoundException;

    /**
     * Unregisters every group of the external identity source.
     */
    public void trustedUnregisterAllExternalGroups(GUID identitySource)
            throws InvalidArgumentException,
            UnexpectedDataStoreException,
            DataNotFoundException;

    /**
     * Searches the registered groups only; the search context is not used by this search.
     */
    public Group[] searchRegisteredGroups(GUID domainGuid, boolean searchSubDomains, GUID identitySourceGuid, Filter filter,
            Filter secondaryFilter, int searchLimit, SearchContext searchContext)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            DataNotFoundException;

    /**
     * Declares no checked exceptions.
     */
    public void flushCaches();
}
