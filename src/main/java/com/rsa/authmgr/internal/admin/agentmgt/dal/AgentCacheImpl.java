/*
 * Caches agent core records in an IMSCacheManager under the agent's GUID id string, and also files
 * each one in index groups named by its non-empty IP addresses and host name so it can be found by
 * address or name. On a hit, each lookup rebuilds a fresh Agent around the cached core and
 * attaches its server list. When the cache reports that an entry needs refreshing, the lookup
 * loads the agent through AgentAccess and writes it back. If the write-back fails, the pending
 * cache update is cancelled.
 */
package com.rsa.authmgr.internal.admin.agentmgt.dal;

import com.rsa.authmgr.internal.admin.agentmgt.AgentCache;
import com.rsa.authmgr.internal.admin.agentmgt.AgentServerListHelper;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * <pre>
 * This class provides an object caching strategy for Agents.
 * </pre>
 */
public class AgentCacheImpl implements AgentCache {

  // Injected dependencies.
  private IMSCacheManager cacheManager;
  /**
   * Storage source used only when the cache reports that an entry needs refreshing; by-id lookups
   * then go through lookup, and by-address or by-name lookups go through lookupByIPAddress or
   * lookupByHostName.
   */
  private AgentAccess agentAccess = null;
  private AgentServerListHelper serverListHelper;

  /**
   * <pre>
   * This method sets the cache repository.
   * </pre>
   *
   * @param cacheManager The cache repository.
   */
  public void setAgentCache(IMSCacheManager cacheManager) {
    this.cacheManager = cacheManager;
  }

  /**
   * <pre>
   * This method sets the AgentAccess implementation.
   * </pre>
   *
   * @param al An AgentAccess implementation.
   */
  public void setAgentAccess(AgentAccess al) {
    agentAccess = al;
  }
  
  /**
   * <pre>
   * This method sets the AgentServerList helper implementation.
   * </pre>
   *
   * @param serverListHelper The AgentServerList Helper.
   */
  public void setAgentServerListHelper(AgentServerListHelper serverListHelper) {
   this.serverListHelper = serverListHelper;
  }
  
  /**
   * The cache holds only the AgentCore, so the server list is resolved through the helper on every
   * build; a core with a null server list GUID produces an agent with no server list set.
   */
  private Agent buildAgent(Agent.AgentCore agentCore) {
    Agent agent = new Agent();
    agent.setCore(agentCore);

    GUID serverListGuid = agentCore.getServerListGuid();
    if (serverListGuid != null) {
      agent.setAgentProtocolServerList(
        serverListHelper.locateAgentAssociatedServerList(serverListGuid));
    }
    return agent;
  }
  
  private String[] collectIndexKeys(Agent agent) {
    
    ArrayList<String> strKeyList = new ArrayList<String>();

    Host host = agent.getHost();

    addAddresses(strKeyList, agent);
    strKeyList.add(host.getName());
    
    return strKeyList.toArray(new String[strKeyList.size()]);
  }
  
  private void addAddresses(ArrayList<String> strKeyList, Agent agent) {
    
    // StringUtils.isEmpty is true for null and "", so blank addresses never become group names.
    if (!StringUtils.isEmpty(agent.getHost().getPrimaryIpAddress())) {
      strKeyList.add(agent.getHost().getPrimaryIpAddress());
    }
    
    for (String alternateIPAddress : agent.getAlternateIpAddresses()) {
      if (!StringUtils.isEmpty(alternateIPAddress)) {
        strKeyList.add(alternateIPAddress);
      }
    }
  }

  @Override
  public void invalidateEntry(GUID guid) {

    if (guid == null) {
      // A null GUID is rejected here, before the cache is touched.
      throw new IllegalArgumentException(messages[4]);
    }

    String agentId = guid.getId();
    cacheManager.flushEntry(agentId);
  }

  @Override
  public Agent locateAgent(GUID guid) throws DataNotFoundException {

    String agentId = guid.getId();
    Agent agent = null;

    try {
      // Entries are stored as AgentCore rather than Agent, which is why the value is cast and then
      // wrapped by buildAgent.
      Agent.AgentCore agentCore = (Agent.AgentCore) cacheManager.get(agentId);
      agent = buildAgent(agentCore);
    }
    catch (IMSCacheEntryNeedsRefreshException needsRefreshEx) {
      // The flag stays true if lookup or storeInCache throws, for example with
      // DataNotFoundException, so the finally block cancels the update on this key while the
      // exception still propagates.
      boolean bUpdateCancelled = true;
      try {
        agent = agentAccess.lookup(guid);
        storeInCache(agent);
        bUpdateCancelled = false;
      }
      finally {
        if (bUpdateCancelled) {
          cacheManager.cancelUpdate(agentId);
        }
      }
    }

    return agent;
  }
  
  @Override
  public Agent locateAgentByIPAddress(String ipAddress)
    throws DataNotFoundException {
    
    Agent agent = null;

    try {
      // Only the first core in this address's group is used.
      Iterator<?> i = cacheManager.getGroup(ipAddress).iterator();
      Agent.AgentCore agentCore = (Agent.AgentCore) i.next();
      agent = buildAgent(agentCore);
    }
    catch (IMSCacheEntryNeedsRefreshException needsRefreshEx) {
      // The loaded agent is written back through refreshCacheEntry, which rechecks the id entry
      // first.
      agent = agentAccess.lookupByIPAddress(ipAddress);
      refreshCacheEntry(agent);
    }
    
    if (agent == null) {
      throw new DataNotFoundException(messages[2], messages[3]);
    }

    return agent;
  }

  @Override
  public Agent locateAgentByName(String name)
    throws DataNotFoundException {
    
    Agent agent = null;

    try {
      Iterator<?> i = cacheManager.getGroup(name).iterator();
      Agent.AgentCore agentCore = (Agent.AgentCore) i.next();
      agent = buildAgent(agentCore);
    }
    catch (IMSCacheEntryNeedsRefreshException needsRefreshEx) {
      agent = agentAccess.lookupByHostName(name);
      refreshCacheEntry(agent);
    }
    
    if (agent == null) {
      throw new DataNotFoundException(messages[1] + name, messages[0]);
    }

    return agent;
  }

  /**
   * <pre>
   * This method stores an agent in the cache.
   * </pre>
   *
   * @param agent The agent to be stored in the cache.
   */
  private void storeInCache(Agent agent) {
    String[] idxGroups = collectIndexKeys(agent);
    String agentId = agent.getId().getId();
    cacheManager.put(agentId, agent.getCore(), idxGroups);
  }

  /**
   * <pre>
   * This method refreshes an agent in the cache.
   * </pre>
   *
   * @param agent The agent to be updated in the cache.
   */
  private void refreshCacheEntry(Agent agent) {
    String[] idxGroups = collectIndexKeys(agent);
    String agentId = agent.getId().getId();

    try {
      // If the id entry is present and current, get returns normally and nothing is put, so the
      // existing entry and its groups are kept.
      cacheManager.get(agentId);
    }
    catch (IMSCacheEntryNeedsRefreshException needsRefreshEx) {
      boolean bUpdateCancelled = true;
      try {
        cacheManager.put(agentId, agent.getCore(), idxGroups);
        bUpdateCancelled = false;
      }
      finally {
        if (bUpdateCancelled) {
          cacheManager.cancelUpdate(agentId);
        }
      }
    }
  }
  
  /**
   * <pre>
   * This method flushes the given agent group from the cache.
   * </pre>
   *
   */
  @Override
  public void flushAgentCache(String allAgentsCacheName) {
    
    // Every entry filed under the named group is flushed.
    cacheManager.flushGroup(allAgentsCacheName);
  }
  
  private static char[] decodeChars(String s) {
    char [] c = s.toCharArray();
    if (c.length < 2)
      c[0] = (char)(c[0] ^ 0x79);
    return c;
  }
 
  private static String decodeString(char[] ropen) {
    char [] r; int i;
    for (r = ropen, i = 0; r.length > i; i++)
      r[i] = (char)(r[i] ^ ((i % 5 == 0) ? 0x75 : ((i % 5 == 1) ? 0x43 : ((i % 5 == 2) ? 0x4e : ((i % 5 == 3) ? 0x50 : 0x79)))));
    return (new String(r)).intern();
  }
  
  /**
   * Index 4 is used for a null GUID, indexes 2 and 3 when an IP lookup finds nothing, and indexes
   * 1 and 0 when a name lookup finds nothing, with the name appended to index 1.
   */
  private static final String[] messages = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
  };
}
