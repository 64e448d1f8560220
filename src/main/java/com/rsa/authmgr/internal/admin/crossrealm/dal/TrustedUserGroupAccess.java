package com.rsa.authmgr.internal.admin.crossrealm.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * Data access interface for trusted user groups.
 *
 */
public interface TrustedUserGroupAccess extends DataObjectAccess<TrustedUserGroup>
{
    String BEAN_NAME = "TrustedUserGroup";

    /**
     * Returns trusted user groups that match the filter criteria sorted in the specified sort field.
     *
     * @param filter
     *            Filter for filtering the search results
     * @param domainContext
     *            The domain context of the search
     * @param sortField
     *            Field for sorting the search results
     * @param maxRows
     *            Maximum rows to return from the sorted list
     *
     * @return The result list of the trusted user groups
     */
    Collection<TrustedUserGroup> search(Filter filter, GUID domainContext, String sortField, int maxRows);

    /**
     * Finds the TrustedUserGroups linked to both the remote principal and the agent.
     *
     * @param remotePrincipalId
     *            ID of the remote principal
     * @param agentId
     *            ID of the agent.
     * @return trusted user groups linked to the remote principal and the agent.
     * @throws InvalidArgumentException
     *             If the passed in argument is invalid.
     */
    Collection<TrustedUserGroup> searchTrustedUserGroupsByRemotePrincipalIDAndAgentID(GUID remotePrincipalId,
                                                                                      GUID agentId)
        throws InvalidArgumentException;

    /**
     * Finds the trusted user groups linked to the agent.
     *
     * @param agentId
     *            the GUID of the agent
     * @return trusted user groups linked to the agent.
     * @throws InvalidArgumentException
     *             If the passed in argument is invalid.
     */
    Collection<TrustedUserGroup> searchTrustedUserGroupsByAgentID(GUID agentId)
        throws InvalidArgumentException;
}
