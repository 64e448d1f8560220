package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Set;

/**
 * Group operations against one identity source. Each call names the source it works on.
 */
public interface GroupAccess {

	/**
	 * Lookup an object from the data source by its GUID.
	 */
	public GroupAccessDTO lookupGroup(IdentitySource identitySource, GUID guid) throws DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * Lookup an object from the data source. The object to lookup may have it's GUID set, or it may
	 * have it's name set.
	 */
	public GroupAccessDTO lookupGroup(IdentitySource identitySource, GroupAccessDTO groupDao)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Returns the GUID of the new group. DuplicateDataException signals a group that already
	 * exists.
	 */
	public GUID addGroup(IdentitySource identitySource, GroupAccessDTO object) throws UnexpectedDataStoreException,
			DuplicateDataException, InvalidArgumentException;

	/**
	 * Update an object from the data source.
	 */
	public void updateGroup(IdentitySource identitySource, GUID guid, Modification[] actions, long rowVersion)
			throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException,
			DataNotFoundException, DuplicateDataException;

	/**
	 * Delete an object from the data source.
	 */
	public void deleteGroup(IdentitySource identitySource, GUID guid) throws DataNotFoundException,
			UnexpectedDataStoreException, ObjectInUseException, InvalidArgumentException;

	/**
	 * The scope value is passed through unchecked here, and its meaning is defined by the
	 * implementation.
	 */
	public GroupAccessDTO[] searchGroup(IdentitySource identitySource, Filter filter, int scope)
			throws UnexpectedDataStoreException;

	/**
	 * Adds each principal as a member of the group. One missing GUID can fail the call with
	 * DataNotFoundException.
	 */
	public void linkPrincipals(IdentitySource identitySource, GUID groupGuid, GUID[] principalGuids)
			throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

	/**
	 * Nests the child groups under the parent group.
	 */
	public void linkGroups(IdentitySource identitySource, GUID parentGuid, GUID[] childGuids)
			throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

	/**
	 * Reverse of linkPrincipals; no DuplicateDataException is declared for this direction.
	 */
	public void unlinkPrincipals(IdentitySource identitySource, GUID groupGuid, GUID[] principalGuids)
			throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;

	public void unlinkGroups(IdentitySource identitySource, GUID groupGuid, GUID[] childGuids)
			throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * Checks direct membership only, so nested group membership is not implied.
	 */
	public boolean isDirectMember(IdentitySource identitySource, GUID groupGuid, GUID memberGuid)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Returns only the immediate members of the group.
	 */
	public GUID[] getDirectMembers(IdentitySource identitySource, GUID guid) throws DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * Lists the groups that hold memberGuid, without throwing DataNotFoundException.
	 */
	public GUID[] getMemberOfGroups(IdentitySource identitySource, GUID memberGuid) throws UnexpectedDataStoreException;

	/**
	 * Retrieves the groups a member belongs to along with their attribute values in a single
	 * batch call.
	 * 
	 * @param identitySource
	 * @param memberGuid
	 * @param attributeSet
	 * @return the groups of the member
	 * @throws UnexpectedDataStoreException
	 */
	Set<Group> getMemberOfGroupsInBatch(IdentitySource identitySource, GUID memberGuid, Set<Attribute> attributeSet)
			throws UnexpectedDataStoreException;

}
