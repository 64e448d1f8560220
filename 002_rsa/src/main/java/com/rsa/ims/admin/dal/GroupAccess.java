package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.data.IdentitySource;

/**
 * Group operations scoped to one identity source, which every call takes first.
 */
public interface GroupAccess
{

    /**
     * This method looks up a group by the group id
     *
     * @param p_identitySource
     * @param p_id
     * @return an instance of the group that matches the group id
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    GroupAccessDTO lookupGroup(
		    IdentitySource p_identitySource,
		    GUID p_id)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;

    /**
     * This method looks up a group by the group name
     *
     * @param p_identitySource
     * @param p_group
     * @return an instance of the group that match the group name
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    GroupAccessDTO lookupGroup(
		    IdentitySource p_identitySource,
		    GroupAccessDTO p_group)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;

    /**
     * Adds a group to an identity source
     *
     * @param p_identitySource the identity source where the group should be added
     * @param p_group the group to add
     * @return the newly assigned guid of the group
     *
     * @throws UnexpectedDataStoreException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    GUID addGroup(
		    IdentitySource p_identitySource,
		    GroupAccessDTO p_group)
	    throws
		    UnexpectedDataStoreException,
		    DuplicateDataException,
			InvalidArgumentException;

    /**
     * This method updates a group
     *
     * @param p_identitySource
     * @param p_groupId
     * @param p_modifications
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     */
    void updateGroup(
		    IdentitySource p_identitySource,
		    GUID p_groupId,
		    Modification[] p_modifications)
	    throws
		    UnexpectedDataStoreException,
		    InvalidArgumentException,
		    ConcurrentUpdateException,
		    DataNotFoundException,
			DuplicateDataException;

    /**
     * This method deletes a group
     *
     * @param p_identitySource
     * @param p_id
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    void deleteGroup(
		    IdentitySource p_identitySource,
		    GUID p_id)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException,
			ObjectInUseException,
			InvalidArgumentException;

    /**
     * This method searches groups
     *
     * @param p_identitySource
     * @param p_filter
     * @param maxResults
     * @return an array of the groups found by the filter
     * @throws UnexpectedDataStoreException
     */
    GroupAccessDTO[] searchGroup(
		    IdentitySource p_identitySource,
		    Filter p_filter,
		    int maxResults,
		    SearchContext p_searchContext)
	    throws
		    UnexpectedDataStoreException;

    /**
     * This method links principals to a group
     *
     * @param p_identitySource
     * @param p_groupId
     * @param p_principalIds
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    void linkPrincipals(
		    IdentitySource p_identitySource,
		    GUID p_groupId,
		    GUID[] p_principalIds)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException,
			DuplicateDataException,
			InvalidArgumentException;

    /**
     * This method links a child group to a parent group
     *
     * @param p_identitySource
     * @param p_groupId
     * @param p_groupIds
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    void linkGroups(
		    IdentitySource p_identitySource,
		    GUID p_groupId,
		    GUID[] p_groupIds)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException,
			DuplicateDataException,
			InvalidArgumentException;

    /**
     * This method unlinks a principal from a group
     *
     * @param p_identitySource
     * @param p_groupId
     * @param p_principalIds
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    void unlinkPrincipals(
		    IdentitySource p_identitySource,
		    GUID p_groupId,
		    GUID[] p_principalIds)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;

    /**
     * This method unlinks a child group from a parent group
     *
     * @param p_identitySource
     * @param p_groupId
     * @param p_groupIds
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    void unlinkGroups(
		    IdentitySource p_identitySource,
		    GUID p_groupId,
		    GUID[] p_groupIds)
	    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;

    /**
     * This method determines whether a specified principal or group is a direct member of a specified parent group
     *
     * @param p_identitySource
     * @param p_groupId the guid of parent group
     * @param p_memberId the guid of principal or group
     * @return true if the member attribute of the group object contains member, false otherwise
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    boolean isDirectMember(
			    IdentitySource p_identitySource,
			    GUID p_groupId,
			    GUID p_memberId)
		    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;

    /**
     * This method gets all direct members of a specified group and returns them as an array of GUIDs
     *
     * @param p_identitySource
     * @param p_groupId the guid of parent group
     * @return the list of direct members of the group
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    GUID[] getDirectMembers(
			    IdentitySource p_identitySource,
			    GUID p_groupId)
		    throws
		    DataNotFoundException,
		    UnexpectedDataStoreException;

    /**
     * This method gets the list of groups directly linked to a specified child group and returns them as an array of GUIDs
     *
     * @param p_identitySource
     * @param p_groupId the guid of child group
     * @return the list of groups directly linked to a specified child group
     * @throws UnexpectedDataStoreException
     */
    GUID[] getMemberOfGroups(
			    IdentitySource p_identitySource,
			    GUID p_groupId)
		    throws
		    UnexpectedDataStoreException;
}
