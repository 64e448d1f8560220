package com.rsa.authmgr.internal.admin.servermgt;

import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * Administration dal for server list.
 */
public interface ServerListAdministration
{
	String BEAN_NAME = "ServerListAdministration";

	/**
	 * This is maximum number of APs that a server list can have.
	 */
	public static final int MAX_APS_PER_LIST = 11;

	/**
	 * This method adds a new agent protocol server list
	 * 
	 * @param serverList
	 * @return the GUID of the new list
	 */
	GUID add(AgentProtocolServerList serverList) throws InsufficientPrivilegeException, DuplicateDataException,
	                InvalidArgumentException;

	/**
	 * This method deletes an existing agent protocol server list
	 * 
	 * @param serversListId
	 * @param allowDeleteUsedSync
	 *            If false, throw an exception if the list is in use for sync
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws ObjectInUseException
	 * @throws InvalidArgumentException 
	 */
	public void delete(GUID serversListId, boolean allowDeleteUsedSync)
	        throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException, InvalidArgumentException;

	/**
	 * This method updates an existing agent protocol server list. example,
	 * update(update_protocol_server_list_object)
	 * 
	 * @param list
	 * @throws InvalidArgumentException 
	 */
	void update(AgentProtocolServerList list) throws InsufficientPrivilegeException,
	                ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException;

	/**
	 * This method returns the data about the specified agent protocol server
	 * list example, lookup(Id)
	 * 
	 * @param id
	 * @return the agent protocol server list
	 */
	AgentProtocolServerList lookup(GUID id) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	/**
	 * Lookup server list by {@code instanceId}.
	 * 
	 * @param instanceId
	 * @return
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 */
	AgentProtocolServerList lookupByInstanceId(GUID instanceId) throws InsufficientPrivilegeException,
	        DataNotFoundException;

	/**
	 * This method returns the data about the specified agent protocol server
	 * list example, lookup(Id)
	 * 
	 * @param id
	 * @return A proxy for the agent protocol server list with the specified
	 *         GUID.
	 * @throws InvalidArgumentException 
	 */
    AgentProtocolServerList lookupProxy(GUID id)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException;

	/**
	 * This is method is provided to be called when host is deleted. This method
	 * will delete all the host entries form associated server list unless only
	 * one host is left in that list. If only one host left in list, calling
	 * this method will cause an error.
	 * 
	 * @param deletedHost
	 * @throws ConcurrentUpdateException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
    public void refreshServerListsUponHostDeletion(Host deletedHost) throws ConcurrentUpdateException,
            DataNotFoundException, InvalidArgumentException;

	/**
	 * This will be used by server synchronization code before creating server entries for host
	 * manage is added or updated.
	 * 
	 * @param oldHost
	 * @param newHost
	 * @throws ConcurrentUpdateException 
	 * @throws DataNotFoundException 
	 * @throws InvalidArgumentException 
	 */
    public void refreshServerListsUponHostUpdate(Host oldHost, Host newHost)
            throws ConcurrentUpdateException, DataNotFoundException,
            InvalidArgumentException;

	/**
	 * This search method takes a filter to get the list of servers which match the filter rule
	 * @param filter
	 * @param maxResults: maximum number of results to return 0 for no maximum
	 * @return array of Agent Protocol server list
	 * @throws InsufficientPrivilegeException 
	 */
    AgentProtocolServerList[] search(Filter filter, int maxResults)
            throws InsufficientPrivilegeException;

	/**
	 * This method identify each server list is being used and then refresh the timestamp.
	 * Needs to be called after any host changes for list to take effect in runtime.
     * 
     * Must be called in trusted state.
	 * 
	 * @param serverLists the server lists to timestamp (should only contain GUIDs!)
	 * @param refreshAllLists if true then refresh all lists. If false refresh only the lists currently being used in master synchronization
     * @throws InvalidArgumentException 
     * @throws DataNotFoundException 
     * @throws ConcurrentUpdateException 
	 */
    public void refreshTimeStampIfRequired(
            Collection<AgentProtocolServerList> serverLists,
            boolean refreshAllLists) throws ConcurrentUpdateException,
            DataNotFoundException, InvalidArgumentException;
}
