package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Set;

/**
 * Adds to GroupAccess the database-side group data for the system identity source: extended
 * attributes, row versions and membership walks.
 */
public interface SystemISGroupAccess extends GroupAccess {
	/**
	 * Adds the group to the data store.
	 *
	 * @param group Group DTO (Data Transfer Object) describing the group to be added to the data store.
	 * @return The GUID of the new group.
	 * @throws UnexpectedDataStoreException Thrown if there is an error during the add.
	 * @throws DuplicateDataException Thrown if the group is already present in the data store.
	 * @throws InvalidArgumentException
	 */
	public GUID addGroupData(GroupDataAccessDTO group) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

	/**
	 * Returns the group attributes from the data store that are not standard JNDI attributes. (Read from the database).
	 *
	 * @param guid The GUID of the group to be fetched from the data store.
	 * @return The group attributes or null if there are no attributes extra to the standard JNDI directory attributes.
	 * @throws DataNotFoundException Thrown if the group does not exist in the data store.
	 * @throws UnexpectedDataStoreException Thrown when an error occurs during data store access.
	 */
	public GroupDataAccessDTO lookupGroupData(GUID guid) throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Updates the group in the data store. The standard JNDI directory attributes are not used by this method.
	 *
	 * @param guid The GUID of the group to be updated.
	 * @param rowVersion The version of the group being updated.
	 * @param modifications The attributes to be modified in the group.
	 * @param newRowVersion The incremented version.
	 * @throws UnexpectedDataStoreException Thrown if there is an error during the update.
	 * @throws InvalidArgumentException Thrown if there is an invalid supplied argument like trying to modify LAST_UPDATED_ON.
	 * @throws DuplicateDataException Thrown if the group is already present in the data store.
	 * @throws ConcurrentUpdateException Thrown if there is a mismatch in the version numbers.
	 */
	public void updateGroupData(GUID guid, long rowVersion, Modification[] modifications, long newRowVersion) throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException;

	/**
	 * Deletes the group from the data store.
	 *
	 * @param guid The GUID of the group to be deleted from the data store (the DN in the directory).
	 * @throws UnexpectedDataStoreException Thrown if there is an error during the delete.
	 */
	public void deleteGroupData(GUID guid) throws UnexpectedDataStoreException;

	/**
	 * Returns all the groups matching the provided criteria.
	 *
	 * @param criteria The criteria to use for group retrieval.
	 * @param maxResults Limits the number of results returned.
	 * @return The Group DTO's representing the fetched groups.
	 * @throws UnexpectedDataStoreException Thrown when an error occurs during data store access.
	 */
	public GroupDataAccessDTO[] searchGroupData(Filter criteria, int maxResults) throws UnexpectedDataStoreException;

	/**
	 * Determines if the supplied group guid is an extended member of the supplied parent group. This includes both direct and nested membership.
	 *
	 * @param identitySource Map containing all the attributes for an identity source
	 * @param memberGuid The guid is either a subgroup or Principal.
	 * @param guid The parent group guid.
	 * @return True if the group contains the member (directly or recursively), false otherwise.
	 * @throws DataNotFoundException Thrown when a group doesn't exist.
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 */
	public boolean isMember(IdentitySource identitySource, GUID guid, GUID memberGuid) throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Returns all the direct subgroups of the particular group.
	 *
	 * @param identitySource Map containing all the attributes for an identity source
	 * @param guid The GUID of the parent group.
	 * @return The GUIDs of the direct subgroups.
	 * @throws DataNotFoundException Thrown when a group doesn't exist.
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 */
	public GUID[] getDirectSubgroups(IdentitySource identitySource, GUID guid) throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Returns all the direct parent groups of the particular group.
	 *
	 * @param identitySource Map containing all the attributes for an identity source
	 * @param guid The guid of the group.
	 * @return The guids of all the parent groups. (of the supplied group).
	 * @throws DataNotFoundException Thrown when a group doesn't exist.
	 */
	public GUID[] getDirectParentGroups(IdentitySource identitySource, GUID guid) throws DataNotFoundException;

	/**
	 * Returns all the direct parent groups of the particular group.
	 * This method is called during bulk sync and depends on fresh data from bulk sync.
	 *
	 * @param identitySource Map containing all the attributes for an identity source
	 * @param childKeys The keys (used in dn) of the child groups / principals
	 * @return The guids of all the direct parent groups of each of the child or principal keys
	 */
	public GUID[] getDirectParentGroups(IdentitySource identitySource, String[] childKeys);

	/**
	 * Count the total number of Group objects in the Data Store that meet the given criteria.
	 *
	 * @param criteria The criteria for counting the Group objects. (Valid filter objects are BasicFilter)
	 * @return The total count
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 */
	public int countGroupData(Filter criteria) throws UnexpectedDataStoreException;

	/**
	 * Search for all Group objects in the data store which match the specified criteria. (Valid filter objects are BasicFilter)
	 *
	 * @param criteria The criteria which the Group objects must fulfill.
	 * @param maxResults Limits the number of results returned.
	 * @param requestedAttributeNames The attributes to be returned by the search.
	 * @param sortBy List of attributes to be sorted on.
	 * @param identitySource Map containing all the attributes for an identity source
	 * @return All the Group objects which are part of the result set of the query.
	 * @throws UnexpectedDataStoreException Thrown when an unexpected data store error occurs.
	 */
	public GroupAccessDTO[] searchGroup(IdentitySource identitySource, Filter criteria, int maxResults, String[] requestedAttributeNames, String[] sortBy) throws UnexpectedDataStoreException;

	/**
	 * Returns names of groups which have links to any of the specified groups. This is indirect membership. If a group A is a direct member of group B or if a
	 * group A is a direct member of group C which in turn is a direct member of group B, then group A is said to be an indirect member of B. If any one of the
	 * specified guids is in the result, it is not included in the output. This method is used in the computation of resolved groups for principals. It is given
	 * a set of guids of groups to which a given principal is a direct member.
	 *
	 * @param guids The guids of the groups.
	 * @return The group names.
	 */
	public Set<String> getNestedGroupNamesForGroups(GUID[] guids);

	/**
	 * Collects all ancestor groups of the given group into the supplied sets.
	 */
	public void findAllAncestors(IdentitySource idSrc,GUID groupId,Set<Attribute> groupAtributes, Set<Group> ancestraGroups) throws DataNotFoundException;

	/**
	 * Deletes all group data belonging to the given external identity source.
	 */
	public void deleteAllExternalGroupData(GUID identitySourceId);
}
