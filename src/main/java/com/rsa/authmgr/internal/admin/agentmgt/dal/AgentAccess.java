package com.rsa.authmgr.internal.admin.agentmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.util.Collection;

/**
 * This interface provides the methods to access the agent in persistent storage.
 *
 */
public interface AgentAccess extends DataObjectAccess<Agent> {

  /** Bean name of this access object. */
  static final String BEAN_NAME = "AgentAccess";

  /**
   * This Method looks up an agent based on the Host Name of the host it is installed on
   * @param  hostName the name of the Agent Host
   * @return the agent for the given host name
   */
  Agent lookupByHostName(String hostName)
    throws DataNotFoundException;

  /**
   * This Method looks up an agent based on the IP Address of the host it is installed on.
   * IP Address is present in the alternate IP list.
   * @param  ipAddress The IP Address of the Agent Host
   * @return the agent for the given IP Address
   */
  Agent lookupByIPAddress(String ipAddress)
    throws DataNotFoundException;


  /**
   * This Method looks up an agent based on the Primary IP Address of the host it is installed on.
   * IP Address should match the Primary IP field of Host Table.
   * @param  ipAddress The IP Address of the Agent Host
   * @return the agent for the given IP Address
   */
  Agent lookupByPrimaryAddress(String ipAddress)
   throws DataNotFoundException;

  /**
   * This method searches for all the agents in the system
   *
   * @param filter The filter to be used for the search
   * @return a collection of agents matching the filter
   */
  Collection<Agent> search(Filter filter);
  
  /**
   * This method searches for all the agents in the system for the given server list.
   *
   * @param serverListGuid the server list guid
   * @return a collection of agents matching the filter
   */
  Collection<Agent> searchByServerList(GUID serverListGuid);
  
  /**
   * This method searches for all the agents in the system, subject to the filter and
   * maximum result count.
   *
   * @param filter The filter to be used for the search.
   * @param serverListGuid the server list guid
   * @param searchText the searchText.
   * @param maxResults The maximum number of matching agents to return.
   * @return a collection of agents matching the filter
   */
  Collection<Agent> search(Filter filter, GUID serverListGuid, String searchText, int maxResults);

  /**
   * This method searches for all the agents in the system, subject to the
   * filter, maximum result count, and sort.
   *
   * @param filter     : The filter to be used for the search.
   * @param serverListGuid the server list guid
   * @param searchText the searchText
   * @param startIndex : the start index for tables display
   * @param length     : the length of records to display in tables
   * @param sortKey    : The field on which sort is to be performed
   * @param sortOrder  : the sort order
   * @return a collection of agents matching the filter
   */
  Collection<Agent> search(Filter filter, GUID serverListGuid, String searchText, int startIndex, int length,
      String sortKey, String sortOrder);
  
  /**
   * This method returns the count of the number of Agents based on search criteria
   *
   * @param filter     : The filter to be used for the search.
   * @param serverListGuid the server list guid
   * @param searchText the search text
   * @param sortKey the sort key
   * @return returns the count of agents matching the filter criteria
   */
  int count(Filter filter, GUID serverListGuid, String searchText, String sortKey);
  
  /**
   * This method searches for all the agents having the given group guid.
   * 
   * @param groupGuid the group guid.
   *
   * @return a collection of agents matching the filter and group guid
   */
  Collection<Agent> searchAgentsByGroupId(GUID groupGuid);
  
  /**
   * This Method looks up an agent based on the Host id of the host it is installed on
   * @param  hostId the host id of the Agent
   * @return the agent for the given host-id
   */
  Agent lookupByHostId(GUID hostId);
  
  /**
   * This method searches for all the agents having the given profile guid.
   * 
   * @param profileGuid the profile guid.
   *
   * @return a collection of agents matching the profile guid
   */
  Collection<Agent> searchAgentsByProfileId(GUID profileGuid);
  
  /**
   * This method searches for all the agents having the given group guid.
   * @param groupGuids the group guids
   * @param filter the filter
   * @param serverListGuid the server list guid
   * @param searchText the searchText
   * @param length the length
   * @param sortKey the sortKey
   * @param substring the substring
   * @return the collection of agents matching with the group ids.
   */
  Collection<Agent> searchAccessibleAgentsByGroups(Collection<GUID> groupGuids, Filter filter, 
      GUID serverListGuid, String searchText, int length, String sortKey, String substring);
  
  /**
   * Returns number of RADIUS profiles in the database.
   * 
   * @return number of RADIUS profiles in the database.
   */
  int countRadiusProfiles();
  
  /**
   * Returns true if an agent is attached to the RADIUS server with the specified GUID.
   * @param newServerGuid the server GUID
   * @return boolean
  */
  public boolean isAgentAttachedToRadiusServer(GUID newServerGuid);
}
