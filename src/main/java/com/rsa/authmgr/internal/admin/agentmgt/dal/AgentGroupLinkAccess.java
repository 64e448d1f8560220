package com.rsa.authmgr.internal.admin.agentmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

import java.util.Collection;

/**
 * Interface used to define methods for creating, modifying, deleting and searching
 * {@link com.rsa.authmgr.internal.admin.agentmgt.dal.AgentGroupLink} objects.
 * Agents can be linked to/unlinked from groups and the links can be searched.
 */
public interface AgentGroupLinkAccess extends DataObjectAccess<AgentGroupLink> {
    
    /**
     * Name under which this access object is registered, so lookups by name must use this exact
     * string.
     */
    public static final String BEAN_NAME = "AgentGroupLinkAccess";

    /**
     * Checks whether the given agent is linked to the given group.
     * 
     * @param agentId   Unique identifier of the agent.
     * @param groupId   Unique identifier of the group.
     * @return True if there is an existing agent group link, false otherwise.
     */
    public boolean isAgentGroupLinked(GUID agentId, GUID groupId);
        
    /**
     * Creates an agent group link from the provided agent id and group id.
     * 
     * @param agentId   Unique identifier of the agent to be linked to the group.
     * @param groupId   Unique identifier of the group to which the agent will be linked.
     * @throws InvalidArgumentException When the link cannot be created from the given ids.
     */
    public void linkAgentToGroup(GUID agentId, GUID groupId) 
            throws InvalidArgumentException;
    
    /**
     * Removes an agent linked to a group from the persistent store using the combination
     * of agentId and groupId.
     * 
     * @param agentId   Unique identifier of the agent.
     * @param groupId   Unique identifier of the group the agent is linked to.
     */
    public void unlinkAgentFromGroup(GUID agentId, GUID groupId);
    
    /**
     * Gets all the group ids to which the agent is linked.
     * 
     * @param agentId   Unique identifier of the agent.
     * @return The unique identifiers of the groups to which the agent is linked.
     */
    public Collection<GUID> searchGroupsByAgentId(GUID agentId);
    
    /**
     * Searches for all agent-group links in a specific group.
     * 
     * @param groupId   Unique identifier of the group.
     * @return The matching {@link AgentGroupLink} objects.
     */
    public Collection<AgentGroupLink> searchLinksByGroupId(GUID groupId);
    
    /**
     * Searches for all agent-group links in the given groups.
     * 
     * @param groupIds  Unique identifiers of the groups.
     * @return The matching {@link AgentGroupLink} objects.
     */
    public Collection<AgentGroupLink> searchLinksByGroups(Collection<GUID> groupIds);
}
