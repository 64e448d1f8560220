package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

import java.util.List;

/**
 * Data access for the link between an agent and a RADIUS client. Each lookup expects a single
 * association per agent or per client.
 */
public interface AgentRadiusClientAccess extends DataObjectAccess<AgentRadiusClientAssocHBM> {
    /* Bean name */
    static final String BEAN_NAME = "AgentRadiusClientAccess";

    /**
     * Lookup the associated radius client based on the given agent
     * 
     * @param agentGuid
     * @return
     * @throws DataNotFoundException
     */
    AgentRadiusClientAssocHBM getAssociatedRadiusClient(GUID agentGuid) throws DataNotFoundException;
    
    /**
     * Lookup the associated agent based on the given radius client
     * 
     * @param radiusClientGUID
     * @return
     * @throws DataNotFoundException
     */
    AgentRadiusClientAssocHBM getAssociatedAgent(GUID radiusClientGUID) throws DataNotFoundException;

    /**
     * Get all agent radius client association
     * 
     * @return List of objects fetched from DB, returns empty list if nothing
     *         found
     */
    public List<AgentRadiusClientAssocHBM> getAllRadiusClientAgentAssoc();

}
