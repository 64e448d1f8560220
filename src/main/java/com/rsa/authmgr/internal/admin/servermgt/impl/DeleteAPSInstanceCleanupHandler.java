/*
 * When a registry instance is removed, this handler unlinks the instance from server data. It
 * finds the Host bound to the instance's GUID, then the agent protocol server whose IP matches the
 * host's primary IP. It takes that server out of every server list that holds it, saving each
 * changed list, and deletes the server. It then clears the host's server instance id and server
 * flag and saves the host. A DataNotFoundException ends the cleanup silently, and any other
 * exception is rethrown wrapped in SystemException.
 */
package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.hostmgt.HostAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.servermgt.ServerAdministration;
import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.registry.InstanceCleanerHandler;

import java.util.Iterator;

public class DeleteAPSInstanceCleanupHandler implements
		InstanceCleanerHandler {
	private HostAdministration hostAdministration;
	/**
	 * Returned by getOrder and set through configuration, so the registry can sequence this
	 * handler among other cleaners.
	 */
	private int order;
	private ServerAdministration serverAdministration;
	private ServerListAdministration serverListAdministration;

	@Override
	public void cleanInstance(GUID instanceGuid) {
		try {
			// Find the host entry corresponding to this instance GUID
			Host host = hostAdministration.lookupByInstance(instanceGuid);

			// Find the server record whose IP address corresponds to the host's
			// IP address
			AgentProtocolServer server = serverAdministration
					.lookupAgentProtocolServerByIP(host.getPrimaryIpAddress());

			// Remove the matched server from all of its server lists
			Iterator serverAgentProtocolServerLists = server
					.getAgentProtocolServerLists().iterator();
			// The walk goes over the server's own set of lists. A list is saved only when removing
			// the server actually changed it.
			while (serverAgentProtocolServerLists.hasNext()) {
				AgentProtocolServerList agentProtocolServerList = (AgentProtocolServerList) serverAgentProtocolServerLists
						.next();
				boolean serverList = agentProtocolServerList
						.getAgentProtocolServers().remove(server);
				if (serverList) {
					serverListAdministration.update(agentProtocolServerList);
				}
			}
			// The server's side of the association is emptied too, and the lists are saved before
			// the delete so no saved list still refers to the removed server.
			server.getAgentProtocolServerLists().clear();
			serverAdministration.delete(server.getId());
			// The host record is kept but no longer marked as a server or tied to the instance.
			host.setServerInstanceId(null);
			host.setServer(false);
			hostAdministration.update(host);
		} catch (DataNotFoundException e) {
			// The host or server entry may not exist; ignore in this case.
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	@Override
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
	public void setHostAdmin(HostAdministration hostAdministration) {
		this.hostAdministration = hostAdministration;
	}

	public void setServerAdmin(ServerAdministration serverAdministration) {
		this.serverAdministration = serverAdministration;
	}

	public void setServerListAdmin(
			ServerListAdministration serverListAdministration) {
		this.serverListAdministration = serverListAdministration;
	}

}
