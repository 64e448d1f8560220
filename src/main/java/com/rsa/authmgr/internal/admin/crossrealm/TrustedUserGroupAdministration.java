package com.rsa.authmgr.internal.admin.crossrealm;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.authmgr.internal.admin.groupmgt.dal.TimeRestrictedAccessHours;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

/**
 * Administration interface for trusted user groups.
 *
 */
public interface TrustedUserGroupAdministration
{
    // This is the name of the bean.
    String BEAN_NAME = "TrustedUserGroupAdministration";

    /**
     * Add a new trusted user group.
     *
     * @param trustedUserGroup
     *            The trusted user group object to be persisted
     * @return GUID of the newly added trusted user group
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws DuplicateDataException
     *             thrown when an attempt to add an object fails because the object already exists
     * @throws DataNotFoundException
     *             thrown when a referenced object is not found
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     */
    GUID add(TrustedUserGroup trustedUserGroup)
        throws DuplicateDataException, InvalidArgumentException, DataNotFoundException,
        InsufficientPrivilegeException;

    /**
     * Delete a trusted user group.
     *
     * @param trustedGUID
     *            The ID of the trusted user group to be deleted
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws ObjectInUseException
     *             thrown when the object is being used by other objects and if it cannot be deleted
     *             because of that
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     */

    void delete(GUID trustedGUID)
        throws DataNotFoundException, ObjectInUseException, InvalidArgumentException,
        InsufficientPrivilegeException;

    /**
     * Update a trusted user group.
     *
     * @param trustedUserGroup
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws DuplicateDataException
     *             thrown when the updated data duplicates existing data.
     * @throws com.rsa.common.ConcurrentUpdateException
     *             thrown when concurrent update has occurred.
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     */
    void update(TrustedUserGroup trustedUserGroup)
        throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException,
        InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Find the exact data by GUID for this TrustedUserGroup.
     *
     * @param trustedGUID
     *            The trusted user group guid
     * @return The exact trusted user group with the specified GUID
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     */
    TrustedUserGroup lookup(GUID trustedGUID)
        throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Retrieves a proxy for the specified TrustedUserGroup.
     *
     * @param trustedTUserGroupId
     * @return trusted user group
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     */
    TrustedUserGroup lookupProxy(GUID trustedTUserGroupId)
        throws DataNotFoundException, InvalidArgumentException,
        InsufficientPrivilegeException;

    /**
     * Returns trusted user groups that match the filter criteria sorted in the specified sort field and order.
     *
     * @param filter
     * @param sortField
     * @param direction
     * @param maxRows
     *            maximum rows to return
     * @return TrustedUserGroups the array of the trusted user groups that match the filter criteria
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws UnexpectedDataStoreException
     */
    TrustedUserGroup[] search(Filter filter, String sortField, String direction,
        int maxRows) throws UnexpectedDataStoreException,
        InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Return the remote principals for a trusted user group.
     *
     * @param trustedUserGroupGUID
     *            The trusted user group GUID
     * @return Array of remote principals for the specified trusted user group
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws UnexpectedDataStoreException
     *             thrown when data is inconsistent
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     */
    RemotePrincipal[] searchRemotePrincipalsByTrustedUserGroupID(GUID trustedUserGroupGUID)
        throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Return the trusted user groups available for a remote principal.
     *
     * @param remotePrincipalGUID
     *            The remote principal GUID
     * @param filter
     *            Filter for filtering the search results
     * @param sortField
     *            Field for sorting the search results
     * @param direction
     *            The sorting order of the search
     * @param maxRows
     *            Maximum rows to return
     * @return Trusted user group array for the remote principal
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws UnexpectedDataStoreException
     *             thrown when data is inconsistent
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     */
    TrustedUserGroup[] searchAvailableTrustedUserGroupsByRemotePrincipalID(GUID remotePrincipalGUID,
        Filter filter, String sortField, String direction, int maxRows) throws DataNotFoundException,
        UnexpectedDataStoreException, InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Returns agents that have this trusted user group.
     *
     * @param trustedUserGroupGUID
     * @return The Agent array that have the trusted user group
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     */
    Agent[] searchAgentsByTrustedUserGroupID(GUID trustedUserGroupGUID) throws DataNotFoundException,
        UnexpectedDataStoreException, InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Returns trusted user groups available for an agent.
     *
     * @param agentId
     * @param filter
     *            Filter for filtering the search results
     * @param sortField
     *            Field for sorting the search results
     * @param direction
     *            The sorting order of the search
     * @param maxRows
     *            Maximum rows to return
     * @return TrustedUserGroup array for the agent
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     */
    TrustedUserGroup[] searchAvailableTrustedUserGroupsByAgentID(GUID agentId, Filter filter,
        String sortField, String direction, int maxRows) throws DataNotFoundException,
        UnexpectedDataStoreException, InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Get TrustedUserGroups for an agent and remote principal.
     *
     * @param remotePrincipalId
     *            ID of remote principal
     * @param agentId
     *            ID of agent
     *
     * @return TrustedUserGroups linked to both the agent and the remote principal
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     */
    TrustedUserGroup[] searchTrustedUserGroupsByRemotePrincipalIDAndAgentID(GUID remotePrincipalId,
        GUID agentId) throws DataNotFoundException, UnexpectedDataStoreException,
        InvalidArgumentException, InsufficientPrivilegeException;

    /**
     * Link the trusted user group to an agent.
     *
     * @param trustedUserGroupId
     *            The trusted user group ID
     * @param agentId
     *            The agent ID
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     * @throws DuplicateDataException
     * @throws ConcurrentUpdateException
     */
    void linkTrustedUserGroupToAgent(GUID trustedUserGroupId, GUID agentId)
        throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
        DuplicateDataException, ConcurrentUpdateException;

    /**
     * Unlink the trusted user group from an agent.
     *
     * @param trustedUserGroupId
     *            The trusted user group ID
     * @param agentId
     *            The agent ID
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     * @throws DuplicateDataException
     * @throws ConcurrentUpdateException
     */
    void unlinkTrustedUserGroupToAgent(GUID trustedUserGroupId, GUID agentId)
        throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
        DuplicateDataException, ConcurrentUpdateException;

    /**
     * Link a TrustedUserGroup to a RemotePrincipal.
     *
     * @param trustedUserGroupId
     *            The trusted user group ID
     * @param remotePrincipalId
     *            The remote principal ID
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     * @throws DuplicateDataException
     * @throws ConcurrentUpdateException
     */
    void linkTrustedUserGroupToRemotePrincipal(GUID trustedUserGroupId, GUID remotePrincipalId)
        throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
        DuplicateDataException, ConcurrentUpdateException;

    /**
     * Unlink a TrustedUserGroup from a RemotePrincipal.
     *
     * @param trustedUserGroupId
     *            The trusted user group ID
     * @param remotePrincipalId
     *            The remote principal ID
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     * @throws DuplicateDataException
     * @throws ConcurrentUpdateException
     */
    void unlinkTrustedUserGroupToRemotePrincipal(GUID trustedUserGroupId, GUID remotePrincipalId)
        throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
        DuplicateDataException, ConcurrentUpdateException;

    /**
     * Updates the time restricted access hours of a trusted user group.
     *
     * @param timeRestrictedAccessHours
     *            The time restricted access hours to be assigned to the trusted user group
     * @throws ConcurrentUpdateException
     *             thrown when concurrent update has occurred.
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     * @throws DuplicateDataException
     */
    void updateTimeRestrictedAccessHoursForTrustedUserGroup(
        TimeRestrictedAccessHours timeRestrictedAccessHours)
        throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
        DuplicateDataException, ConcurrentUpdateException;

    /**
     * Finds the time restricted access hours for a trusted user group with the specified GUID.
     *
     * @param trustedUserGroupGUID
     *            The trusted user group GUID
     * @return The time restricted access hours of the trusted user group
     * @throws com.rsa.common.InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws DataNotFoundException
     *             thrown when no data with given GUID exists
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     */
    TimeRestrictedAccessHours lookupTimeRestrictedAccessHoursForTrustedUserGroup(
        GUID trustedUserGroupGUID)
        throws DataNotFoundException, InvalidArgumentException,
        InsufficientPrivilegeException;

    /**
     * Returns whether the trusted user group is time restricted.
     *
     * @param trustedUserGroupGUID
     *            The trusted user group GUID
     * @return true if the trusted user group is time restricted
     * @throws DataNotFoundException
     *             thrown when the specified object is not found
     * @throws InvalidArgumentException
     *             thrown when the specified argument is invalid
     * @throws InsufficientPrivilegeException
     *             thrown when the calling user lacks the required privilege
     */

    boolean isTimeRestricted(GUID trustedUserGroupGUID)
        throws DataNotFoundException, InvalidArgumentException,
        InsufficientPrivilegeException;
}
