package com.rsa.authmgr.internal.admin.servermgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * The DAL Interface for AgentProtocolServer entity.
 */

public interface AgentProtocolServerAccess extends DataObjectAccess<AgentProtocolServer>
{
    public final static String BEAN_NAME = "AgentProtocolServerAccess";

	/**
	 * @param filter
	 *            to search
	 * @return collection of servers
	 */
	public Collection<AgentProtocolServer> search(Filter filter);
	
	/**
	 * @param ipAddress to look up agent protocol server
	 * @return AgentProtocolServer with specified primary IP-address
	 * The entity returned by this method is meant to be read-only.
	 */
	public AgentProtocolServer lookupByIPAddress(String ipAddress)
            throws DataNotFoundException;

	/**
	 * Find an {@code AgentProtocolServer} that is associated with the host
	 * whose GUID is {@code hostId}.
	 * 
	 * @param hostId
	 *            the GUID of the host to search
	 * @return the {@code AgentProtocolServer} that is associated with the host
	 *         whose GUID is {@code hostId} or {@code null} if no server
	 *         associated with the host is found
	 */
	AgentProtocolServer lookupByHostId(GUID hostId);
}
