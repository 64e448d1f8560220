package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;

import java.util.Collection;

/**
 * Rebalances server lists - distributes the given servers across the given lists.
 */
public interface ServerListRebalancer
{
	/**
	 * Rebalances the given lists.
	 *
	 * @param servers All servers to be distributed.
	 * @param lists The lists to be balanced.
	 */
	public void rebalanceLists(Collection<AgentProtocolServer> servers, AgentProtocolServerList... lists);
}
