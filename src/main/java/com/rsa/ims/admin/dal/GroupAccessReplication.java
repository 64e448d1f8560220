/*
 * Replication-facing contract for group data. The processAll methods push group records, plain
 * group data records, subgroup links and group-principal links to a caller's callback one item at
 * a time. The add, delete, update, link and unlink methods write changes back, either into a given
 * identity source or into the group data store keyed only by GUID. Each update comes in two forms
 * with the same parameters, a plain one and a NoRowVersionNoTimestamp one. Both forms can raise
 * ConcurrentUpdateException.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;

/**
 * Provide access to all group data used by the replication service.
 *
 *
 */
public abstract interface GroupAccessReplication {

	/**
	 * Of the four processAll methods, only this one is limited to a single identity source.
	 */
	void processAllGroupAccessDTO(IMSCallback<GroupAccessDTO> callback, IdentitySource identitySource);

	void processAllGroupDataAccessDTO(IMSCallback<GroupDataAccessDTO> callback);

	/**
	 * The subgroup and principal link streams share GroupLinkDTO, so the method that produced an
	 * item is the only thing showing whether linkedEntity is a child group or a principal.
	 */
	public void processAllSubGroupLinks(IMSCallback<GroupLinkDTO> processor);

	public void processAllGroupPrincipalLinks(IMSCallback<GroupLinkDTO> processor);

	public GUID addGroup(IdentitySource identitySource, GroupAccessDTO data) throws UnexpectedDataStoreException,
			DuplicateDataException, InvalidArgumentException;

	/**
	 * Data-only counterpart of addGroup: it takes no identity source and works from the
	 * GroupDataAccessDTO alone.
	 */
	public GUID addGroupData(GroupDataAccessDTO data) throws UnexpectedDataStoreException, DuplicateDataException,
			InvalidArgumentException;

	public void deleteGroup(IdentitySource identitySource, GUID guid) throws DataNotFoundException,
			UnexpectedDataStoreException, ObjectInUseException, InvalidArgumentException;

	public void deleteGroupData(GUID guid) throws DataNotFoundException, UnexpectedDataStoreException,
			ObjectInUseException;

	/**
	 * Changes arrive as an array of Modification actions together with the caller's row version.
	 */
	public void updateGroup(IdentitySource identitySource, GUID guid, Modification[] actions, long rowVersion)
			throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException,
			DuplicateDataException;

	public void updateGroupNoRowVersionNoTimestamp(IdentitySource identitySource, GUID guid, Modification[] actions,
			long rowVersion) throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException,
			DuplicateDataException;

	/**
	 * Group data updates also carry an explicit timestamp next to the row version.
	 */
	public void updateGroupData(GUID guid, long timeStamp, Modification[] actions, long rowVersion)
			throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException,
			DuplicateDataException;

	public void updateGroupDataNoRowVersionNoTimestamp(GUID guid, long timeStamp, Modification[] actions, long rowVersion)
			throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException,
			DuplicateDataException;

	/**
	 * Adds an attribute, identified by its definition GUID, to group data in the given identity
	 * source.
	 */
	public void addAttribute(IdentitySource identitySource, GUID attrGUID, Attribute attribute)
			throws UnexpectedDataStoreException;

	public void linkPrincipals(IdentitySource identitySource, GUID groupGuid, GUID[] principalGuids)
			throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

	public void linkGroups(IdentitySource identitySource, GUID parentGuid, GUID[] childGuids)
			throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;

	public void unlinkPrincipals(IdentitySource identitySource, GUID groupGuid, GUID[] principalGuids)
			throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;

	public void unlinkGroups(IdentitySource identitySource, GUID groupGuid, GUID[] childGuids)
			throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;

}
