/*
 * Declares the group management contract. It covers adding, updating, deleting, registering and
 * unregistering groups, looking them up and searching them, linking and unlinking member
 * principals and member groups, and resolving group memberships. Most methods named with a trusted
 * prefix leave InsufficientPrivilegeException out of their throws clauses, while their
 * counterparts declare it. The paged searches are keyed by a caller-supplied search id string,
 * which endPagedSearch also takes. Each paged call declares InvalidSessionException and
 * IterativeSearchException.
 */
package com.rsa.ims.admin;

import com.rsa.command.InvalidSessionException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.CyclicGroupDependencyException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.IterativeSearchException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Collection;
import java.util.Set;

/**
 * Management operations for group DO's.
 */
public interface GroupAdministration {
	/**
	 * Value that callers can pass as the boolean searchSubDomains argument taken by the search
	 * methods below.
	 */
	public static final boolean SEARCH_SUB_DOMAINS = true;

	/**
	 * Bean name string for this contract, in the same style as the BEAN_NAME constant on
	 * CoreValidator.
	 */
	public static final String BEAN_NAME = "GroupAdministration";

	/**
	 * Takes a whole Group and returns a GUID, the identifier type that the lookup, update and
	 * delete methods take.
	 */
	GUID add(Group group) throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException;

	/**
	 * Needs the security domain GUID as well as the group GUID, where unregister takes only a
	 * group GUID; both declare ObjectInUseException.
	 */
	void delete(GUID groupGuid, GUID domainGuid) throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException;

	void unregister(final GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException;

	Collection<Group> findOrphanedGroups(GUID domainGuid) throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException;

	/**
	 * Returns GUIDs, where findOrphanedGroups returns Group objects and also declares
	 * InsufficientPrivilegeException.
	 */
	Collection<GUID> trustedFindOrphanedGroups(GUID domainGuid) throws DataNotFoundException, InvalidArgumentException;

	Collection<GUID> trustedDeleteOrphanedGroups(GUID domainGuid) throws DataNotFoundException, ObjectInUseException, InvalidArgumentException;

	/**
	 * The rowVersion argument is a long, the same type Group.getRowVersion returns (-1 on a
	 * freshly built Group), and ConcurrentUpdateException is in its throws list. The changes are
	 * passed as an array of Modification objects.
	 */
	void update(GUID groupGuid, long rowVersion, GUID domainGuid, final Modification[] modifications)
			throws ConcurrentUpdateException, InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, DuplicateDataException;

	void trustedTransferToRealm(GUID groupGuid) throws ConcurrentUpdateException, InvalidArgumentException, DataNotFoundException;

	Group lookup(GUID groupGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	Group lookup(GUID groupGuid, GUID domainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	Group trustedLookup(GUID groupGuid) throws DataNotFoundException, InvalidArgumentException;

	/**
	 * Unlike the one-argument trustedLookup, this overload still declares
	 * InsufficientPrivilegeException.
	 */
	Group trustedLookup(GUID groupGuid, GUID domainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	/**
	 * Overload without a secondary filter; the six-argument search further down adds a
	 * secondaryFilter before maxResults.
	 */
	Group[] search(GUID domainGuid, boolean searchSubDomains, GUID parentGuid, Filter filter, int maxResults)
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

	/**
	 * Same shape as the six-argument search, plus a trailing SearchContext.
	 */
	Group[] searchRegisteredGroups(GUID domainGuid, boolean searchSubDomains, GUID parentGuid, Filter filter, Filter secondaryFilter, int maxResults, SearchContext searchContext)
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

	/**
	 * The only member search here that also takes an array of attribute names.
	 */
	Principal[] searchMemberPrincipals(GUID groupGuid, boolean searchSubDomains, GUID domainGuid, GUID identitySourceGuid, Filter filter, Filter secondaryFilter, int maxResults,
			String[] attributeNames)
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

	Group[] searchMemberGroups(GUID groupGuid, boolean searchSubDomains, GUID domainGuid, GUID identitySourceGuid, Filter filter, Filter secondaryFilter, int maxResults)
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

	/**
	 * Paged counterpart of searchMemberGroups: the leading searchId identifies the paged search,
	 * and pageSize replaces maxResults.
	 */
	Group[] searchMemberGroupsPaged(String searchId, GUID groupGuid, boolean searchSubDomains, GUID domainGuid, GUID identitySourceGuid, Filter filter, Filter secondaryFilter, int pageSize)
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException;

	Group[] search(GUID domainGuid, boolean searchSubDomains, GUID parentGUID, Filter filter, Filter secondaryFilter, int maxResults)
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

	/**
	 * Paged counterpart of the six-argument search, taking a leading searchId and a pageSize in
	 * place of maxResults.
	 */
	Group[] searchPaged(String searchId, GUID domainGuid, boolean searchSubDomains, GUID parentGUID, Filter filter, Filter secondaryFilter, int pageSize)
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException;

	/**
	 * Takes the same searchId string passed to the paged search methods and declares
	 * InvalidSessionException like them.
	 */
	void endPagedSearch(String searchId) throws InsufficientPrivilegeException, InvalidArgumentException, InvalidSessionException;

	/**
	 * Takes an array of member GUIDs plus a replace flag; the three other link and unlink methods
	 * have the same parameter shape.
	 */
	void linkPrincipals(GUID groupGuid, GUID domainGuid, GUID[] principalGuids, boolean replace)
			throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, InvalidArgumentException;

	/**
	 * Only linkGroups declares CyclicGroupDependencyException; unlinkGroups does not.
	 */
	void linkGroups(GUID groupGuid, GUID domainGuid, GUID[] memberGroupGuids, boolean replace)
			throws InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, InvalidArgumentException, CyclicGroupDependencyException;

	/**
	 * Unlike unlinkGroups, this method declares DuplicateDataException.
	 */
	void unlinkPrincipals(GUID groupGuid, GUID domainGuid, GUID[] principalGuids, boolean replace)
			throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, DuplicateDataException;

	void unlinkGroups(GUID groupGuid, GUID domainGuid, GUID[] memberGroupGuids, boolean replace)
			throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	Principal[] getPrincipals(GUID groupGuid, GUID domainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	Set<GUID> trustedGetMemberPrincipalGUIDs(IdentitySource identitySource, Group group) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	Group[] getGroups(GUID principalGuid, GUID domainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	/**
	 * Returns GUIDs rather than Group objects; the groupListOnly flag is passed through to the
	 * implementation.
	 */
	GUID[] getMemberOfGroupsForGroup(GUID guid, GUID securityDomain, boolean groupListOnly) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	GUID[] getMemberOfGroupsForPrincipal(GUID guid, GUID securityDomain, boolean groupListOnly) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	/**
	 * Returns a Set of GUIDs, so duplicate memberships collapse to one entry.
	 */
	Set<GUID> getAllGroupsPrincipalBelongsTo(GUID guid, GUID securityDomainGuid, boolean searchInHierarchy) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	/**
	 * Returns a single GUID rather than a boolean, taking a collection of group GUIDs and one
	 * principal GUID.
	 */
	GUID isMemberOf(Collection<GUID> groupGuids, GUID principalGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	/**
	 * Overload of getGroups returning a Set of GUIDs, where the two-argument getGroups returns
	 * Group objects.
	 */
	Set<GUID> getGroups(GUID principalGuid, boolean searchSubDomains, GUID domainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	/**
	 * Takes many principals at once, and the GroupExpansionPolicy argument controls how nested
	 * groups are expanded.
	 */
	Set<GUID> getGroups(Collection<GUID> principalGuids, GroupExpansionPolicy expansionPolicy, GUID domainGuid) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	/**
	 * Uses an isTrusted flag in place of a separate trusted-prefixed method, and declares both
	 * ConcurrentUpdateException and UnexpectedDataStoreException.
	 */
	void dereferenceTopLevelDomain(GUID realmGuid, GUID securityDomainGuid, boolean isTrusted)
			throws ConcurrentUpdateException, UnexpectedDataStoreException, InvalidArgumentException, InsufficientPrivilegeException, ObjectInUseException, DataNotFoundException;

	void trustedDelete(GUID groupGuid, GUID securityDomainGuid) throws ObjectInUseException, DataNotFoundException, InvalidArgumentException;

	void trustedUnregister(GUID groupGuid) throws UnexpectedDataStoreException, DataNotFoundException, ObjectInUseException;

	/**
	 * Takes a group GUID and two identity source GUIDs, and returns a GUID.
	 */
	GUID register(GUID guid, GUID identitySourceGuid, GUID identitySourceGuid2) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;

	GUID[] getPrincipalGUIDs(GUID groupGuid) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Overload of getPrincipalGUIDs that also takes an IdentitySource object.
	 */
	GUID[] getPrincipalGUIDs(IdentitySource identitySource, GUID groupGuid) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException;

	Principal[] searchMemberPrincipalsInInternalGroupPaged(String id, GUID groupGuid, boolean searchSubDomains, GUID domainGuid, GUID identitySourceGuid, Filter filter, Filter secondaryFilter, int pageSize,
			String[] attributeNames) throws InvalidSessionException, InvalidArgumentException, IterativeSearchException, InsufficientPrivilegeException, DataNotFoundException;

	/**
	 * Takes no arguments and declares no checked exceptions.
	 */
	void flushCaches();

	/**
	 * Takes the group identifier as a String rather than a GUID.
	 */
	void flushGroupMemberShipEntry(String guid);

	/**
	 * If and how to expand nested groups
	 */
	public enum GroupExpansionPolicy {
		/**
		 * The four constants are consumed by the getGroups overload that takes a collection of
		 * principal GUIDs.
		 */
		SINGLE_LEVEL,
		EXPAND,
		IDENTITY_SOURCE_DYNAMIC,
		DO_NOT_EXPAND
	}
}
