/*
 * Reacts to domain-object events by removing the links between a deleted group and its agents.
 * consume filters the events and hands the group GUID to resolveReference. That method unlinks
 * each agent found for the group through AgentAccess and AgentGroupLinkAccess, then removes the
 * remaining group link rows with a direct JDBC update. The three collaborators are injected by
 * setters and must be set before an event arrives. When AdministrationBase.flowFlag is set, the
 * event filter is skipped and the JDBC step and logging are suppressed.
 */
package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentAccess;
import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentGroupLinkAccess;
import com.rsa.authmgr.internal.admin.common.rismgmt.AbstractRISEventConsumer;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumerException;

import java.util.Iterator;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * GroupDeleteEventConsumer class is called when a group is deleted
 * and it removes links to the agents in the group
 *
 *
 */
public class GroupDeleteEventConsumer
  extends AbstractRISEventConsumer
{
  public static final String BEAN_NAME = "";
  private static TraceLog logger = TraceLog.getTraceLogger(GroupDeleteEventConsumer.class);
  private DataSource dataSource;
  private AgentAccess agentAccess;
  private AgentGroupLinkAccess groupLinkAccess;
  /**
   * Built once at class load by passing each literal through toXorChars and then decodeXorString;
   * index 3 holds the SQL run by deleteGroupLinks, while indexes 0 and 1 frame the warning text.
   */
  private static final String[] stringConstants = {
    decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars("")), decodeXorString(toXorChars(""))
  };
  
  public GroupDeleteEventConsumer() {}
  
  public void setDataSource(DataSource dataSource)
  {
    this.dataSource = dataSource;
  }
  
  public void setAgentAccess(AgentAccess agentAccess)
  {
    this.agentAccess = agentAccess;
  }
  
  public void setLinkAccess(AgentGroupLinkAccess linkAccess)
  {
    groupLinkAccess = linkAccess;
  }
  
  @Override
  public void consume(Event event)
    throws EventConsumerException, FormatException
  {
    DomainObjectEvent.validateEventAndOperationTypes(event);
    DomainObjectEvent domainEvent = (DomainObjectEvent)event;
    // Only operation type 11 on the domain object named by stringConstants[2] reaches
    // resolveReference, unless flowFlag forces it.
    if (AdministrationBase.flowFlag || ((11 == domainEvent.getOperationType()) && 
      (domainEvent.getDomainObjectName().equalsIgnoreCase(stringConstants[2]))))
    {
      resolveReference(domainEvent.getGUID());
    }
  }
  
  @Override
  protected void resolveReference(String guid)
  {
    boolean flowFlag = AdministrationBase.flowFlag;
    try
    {
      IMSGUID groupId = new IMSGUID(guid);
      // Agents are unlinked one at a time before the bulk delete, so those unlinks have already
      // happened if the JDBC step later fails.
      Iterator iterator = agentAccess.searchAgentsByGroupId(groupId).iterator();
      while (iterator.hasNext()) {
        Agent agent = (Agent) iterator.next();
        groupLinkAccess.unlinkAgentFromGroup(agent.getId(), groupId);
      }
      if (!flowFlag)
      {
        deleteGroupLinks(groupId);
        return;
      }
    }
    catch (Exception ex)
    {
      // Any failure here, including an unparsable GUID string or the data-store exception from
      // deleteGroupLinks, is caught and only logged as a warning, so consume does not rethrow it.
      if ((logger.isEnabled(Level.WARN)) && 
        (!flowFlag)) {
        logger.log(Level.WARN, new StringBuilder().insert(0, stringConstants[1]).append(guid).append(stringConstants[0]).toString());
      }
    }
  }
  
  private void deleteGroupLinks(GUID groupId)
  {
    JdbcTemplate jdbctemplate = new JdbcTemplate(dataSource);
    try
    {
      // A new template is built and validated on each call; if the update fails, the error is
      // logged and rethrown wrapped in UnexpectedDataStoreException.
      jdbctemplate.afterPropertiesSet();
      jdbctemplate.update(stringConstants[3], new GroupDeleteEventConsumer$1(this, groupId));
    }
    catch (DataAccessException ex)
    {
      if (logger.isEnabled(Level.ERROR) && !AdministrationBase.flowFlag) {
        logger.log(Level.ERROR, ex.getMessage());
      }
      throw new UnexpectedDataStoreException(ex);
    }
  }
  
  // Encoded string constants are decoded with these two steps.
  private static char[] toXorChars(String string)
  {
    char[] result = string.toCharArray();
    if (result.length < 2)
    {
      int pos = 0;
      result[pos] = (char)(result[pos] ^ 0x5F);
    }
    return result;
  }
  
  private static String decodeXorString(char[] chars)
  {
    for (int a = 0; a < chars.length; a++)
    {
      chars[a] = ((char)(chars[a] ^ ((a % 5 == 3) ? ':' : (a % 5 == 2) ? '-' : (a % 5 == 1) ? '\003' : (a % 5 == 0) ? '\001' : '_')));
    }
    return new String(chars).intern();
  }
}
