package com.rsa.authmgr.internal.admin.servermgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.common.DataNotFoundException;

import java.util.Collection;

/**
 * Interface definition for data access to the Agent protocol server list.
 */
public interface AgentProtocolServerListAccess extends DataObjectAccess<AgentProtocolServerList> {
    /**
     * Given a host, returns the lists it is bound to.
     *
     * @param host The host to retrieve list bindings for.
     *
     * @return The host's agent protocol server list bindings.
     *
     * @throws DataNotFoundException if the lookup finds no data.
     */
    public Collection<AgentProtocolServerList> searchByHost(final Host host) throws DataNotFoundException;

    /**
     * Given an agent protocol server, returns the lists which contain the
     * server.
     *
     * @param server The server to find list containment for.
     *
     * @return lists containing the server.
     *
     * @throws DataNotFoundException if the lookup finds no data.
     */
    public Collection<AgentProtocolServerList> searchByServer(final AgentProtocolServer server) throws DataNotFoundException;

}
