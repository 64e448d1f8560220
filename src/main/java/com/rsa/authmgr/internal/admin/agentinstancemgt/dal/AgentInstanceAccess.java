/*
 * Declares the data-store operations for agent instances: filtered searches with an optional site,
 * scope and paging window, an insert-or-update of one instance, and two retrieveAgentInstances
 * overloads that return a page or a count.
 */
package com.rsa.authmgr.internal.admin.agentinstancemgt.dal;

import com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstance;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.util.Collection;

public interface AgentInstanceAccess {
	
	Collection<AgentInstance> searchInstances(Filter filter) throws UnexpectedDataStoreException;

    Collection<AgentInstance> searchInstances(Filter filter, GUID siteGUID, String scope,
                  int maxResults, int firstResult) throws UnexpectedDataStoreException;

    void addUpdateInstance(AgentInstance agent) throws UnexpectedDataStoreException;

    /**
     * AgentInstanceDetailsImpl passes two stored config values as the string arguments, a limit of
     * 500 and a running offset.
     */
    Collection<AgentInstance> retrieveAgentInstances(String guid, String nameFilter, int limit, int offset);
    int retrieveAgentInstances(GUID envDimGuid);


}
