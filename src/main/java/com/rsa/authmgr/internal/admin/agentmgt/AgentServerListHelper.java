package com.rsa.authmgr.internal.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

/**
 * Agent Server List Helper: the operations that the authentication manager's callers use.
 */
public interface AgentServerListHelper {
    void resolveAgentServerList(Agent agent, GUID slGuid) throws DataNotFoundException;
    void validateAssociationDuringAdd(Agent agent) throws InvalidArgumentException;
    /**
     * Argument order matters: the client-supplied agent comes first and the stored agent second.
     */
    void validateAndCleanupAssociationDuringUpdate(Agent agentFromClient, Agent agentFromDb) throws InvalidArgumentException;
    /**
     * Here the updated agent comes first and the database agent second.
     */
    void refreshServerListTimestamp(Agent updatedAgent, Agent dbAgent);
    void clearApsListReferences(GUID apsListId) throws ConcurrentUpdateException, DataNotFoundException;
    void setApsListAutomaticReference(Agent agent, AgentProtocolServerList apsList) throws ConcurrentUpdateException, DataNotFoundException;
    /**
     * Declares no exceptions, unlike the other lookups in this interface.
     */
    AgentProtocolServerList locateAgentAssociatedServerList(GUID apsListId);
}
