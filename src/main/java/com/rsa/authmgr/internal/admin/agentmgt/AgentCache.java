package com.rsa.authmgr.internal.admin.agentmgt;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

/**
 * Agent Cache: the operations that the authentication manager's callers use.
 */
public interface AgentCache {
    void invalidateEntry(GUID guid);
    /**
     * A missing agent is declared to be reported with DataNotFoundException, not with a null
     * result.
     */
    Agent locateAgent(GUID guid) throws DataNotFoundException;
    Agent locateAgentByIPAddress(String ipAddress) throws DataNotFoundException;
    Agent locateAgentByName(String name) throws DataNotFoundException;
    /**
     * Clears a whole named cache, whereas invalidateEntry drops only the one agent.
     */
    void flushAgentCache(String allAgentsCacheName);
}
