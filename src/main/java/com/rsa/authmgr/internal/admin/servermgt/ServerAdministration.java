package com.rsa.authmgr.internal.admin.servermgt;

import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;

public interface ServerAdministration
{
	public static String BEAN_NAME = "ServerAdministration";
	

	/*
	 * This method adds a new server examples: add(new_Server_Instance)
	 */
	public GUID add(AgentProtocolServer server) throws InsufficientPrivilegeException, DuplicateDataException,
	                InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException;

	/*
	 * This method deletes an existing server examples: delete(server_id)
	 */
	public void delete(GUID id) throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException,
	                InvalidArgumentException, ConcurrentUpdateException;

	/*
	 * This method updates an existing server instance example:
	 * update(updated_server_object)
	 */
	public void update(AgentProtocolServer server) throws InsufficientPrivilegeException, ConcurrentUpdateException,
	                DataNotFoundException, DuplicateDataException, InvalidArgumentException;

	/*
	 * This returns the data about the specified server instance
	 */
	public AgentProtocolServer lookup(GUID id) throws InsufficientPrivilegeException, DataNotFoundException,
	                InvalidArgumentException;
    
    
    /**
     * @param ipAddress
     * @return
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public AgentProtocolServer lookupAgentProtocolServerByIP(String ipAddress)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException;

	/**
	 * @param id
	 * @return A proxy of the agent protocol server with the specified GUID.
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException 
	 */
	public AgentProtocolServer lookupProxy(GUID id) throws InsufficientPrivilegeException,
	        DataNotFoundException, InvalidArgumentException;

	/**
	 * @param ipAddress
	 * @return A <b>proxy</b> for the agent protocol server whose primary IP address matches {@code ipAddress}.
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException 
	 */
	public AgentProtocolServer lookupAgentProtocolServerByIPProxy(String ipAddress)
	        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

	/*
	 * This returns the complete list of servers managed by this administration
	 * component
	 */
	public AgentProtocolServer[] search(GUID id, int maxResults) throws InsufficientPrivilegeException;

	public AgentProtocolServer[] search(GUID id, Filter filter, int maxResults) throws InsufficientPrivilegeException;
}
