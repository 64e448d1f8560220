/*
 * Links each given agent to each given trusted user group, with both sides supplied as arrays of
 * guid strings. The nested Executive rejects null or empty arrays and parses every id to a GUID
 * before it makes any link. It then looks up the administration bean and calls its link method
 * once per agent-group pair. Library exceptions are rethrown as the command-layer equivalents.
 * hasReturnResult reports false because the command stores nothing beyond its inputs.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class LinkTrustedUserGroupsToAgentsCommand
  extends TargetableCommand
{
  private static final long serialVersionUID = -4290954466129367360L;
  
  private static final class Executive
  {
    /**
     * Built once when Executive is loaded. Index 2 is the message for both empty-input errors,
     * with 5 for agents and 1 for groups. Index 3 is the bean name, and indices 4 and 0 are used
     * for ids that fail to parse.
     */
    private static final String[] strings = { xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")) };
    
    public static void execute(LinkTrustedUserGroupsToAgentsCommand cmd)
      throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, ConcurrentUpdateException
    {
      // Agents are checked before groups, so when both arrays are empty the error carries
      // strings[5].
      if ((cmd.agents == null) || (cmd.agents.length == 0)) {
        throw new InvalidArgumentException(strings[2], strings[5]);
      }
      if ((cmd.groups == null) || (cmd.groups.length == 0)) {
        throw new InvalidArgumentException(strings[2], strings[1]);
      }
      try
      {
        // All ids are parsed before the bean is fetched, so one bad id fails the whole command
        // before any link call. A null from GUID.parse is turned into InvalidArgumentException.
        GUID[] agentGuids = new GUID[cmd.agents.length];
        for (int i = 0; i < cmd.agents.length; i++)
        {
          agentGuids[i] = GUID.parse(cmd.agents[i]);
          if (agentGuids[i] == null) {
            throw new InvalidArgumentException(strings[4], strings[0]);
          }
        }
        GUID[] groupGuids = new GUID[cmd.groups.length];
        for (int i = 0; i < cmd.groups.length; i++)
        {
          groupGuids[i] = GUID.parse(cmd.groups[i]);
          if (groupGuids[i] == null) {
            throw new InvalidArgumentException(strings[4], strings[0]);
          }
        }
        TrustedUserGroupAdministration trustedUserGroupBean = 
          (TrustedUserGroupAdministration)ComponentUtils.getBean(strings[3]);
        // Agents form the outer loop, giving agents × groups calls: 2 agents and 3 groups make 6
        // calls. An exception stops at that pair, and later pairs are not attempted.
        for (int j = 0; j < agentGuids.length; j++) {
          for (int i = 0; i < groupGuids.length; i++) {
            trustedUserGroupBean.linkTrustedUserGroupToAgent(agentGuids[j], groupGuids[i]);
          }
        }
      }
      catch (com.rsa.common.InvalidArgumentException e)
      {
        // Rebuilds the exception from its message and message key with a null third argument,
        // rather than wrapping e as the other branches do.
        throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), null);
      }
      catch (com.rsa.common.DataNotFoundException e)
      {
        throw new DataNotFoundException(e);
      }
      catch (com.rsa.common.InsufficientPrivilegeException e)
      {
        throw new InsufficientPrivilegeException(e);
      }
      catch (com.rsa.common.ConcurrentUpdateException e)
      {
        throw new ConcurrentUpdateException(e);
      }
      catch (com.rsa.common.DuplicateDataException e)
      {
        throw new DuplicateDataException(e);
      }
      catch (GUID.UnknownGUIDTypeException e)
      {
        // An unknown GUID type is reported with strings[0], the same second argument used when
        // parse returns null.
        throw new InvalidArgumentException(e.getMessage(), strings[0]);
      }
    }
    
    /**
     * A one-character input has its only char XORed with 0x14. Longer inputs are returned
     * unchanged.
     */
    private static char[] xorToChars(String aString)
    {
      char[] chars = aString.toCharArray();
      if (chars.length < 2) {
        chars[0] = ((char)(chars[0] ^ 0x14));
      }
      return chars;
    }
    
    /**
     * XORs each char in place with a key chosen by index mod 5 (76, 65, 119, 53, 20). For example,
     * index 8 gives 8 % 5 = 3, so the key is 53. The result is interned.
     */
    private static String xorToString(char[] aChars)
    {
      String str = null;
      
      int i = 0;
      for (int len = aChars.length; i < len; i++)
      {
        int k;
        char c;
        switch (i % 5)
        {
        case 0: 
          k = 76;
          break;
        case 1: 
          k = 65;
          break;
        case 2: 
          k = 119;
          break;
        case 3: 
          k = 53;
          break;
        default: 
          k = 20;
        }
        c = aChars[i];
        aChars[i] = ((char)(c ^ k));
      }
      str = new String(aChars);
      return str.intern();
    }
  }
  
  protected String[] groups = null;
  protected String[] agents = null;
  
  public LinkTrustedUserGroupsToAgentsCommand() {}
  
  public LinkTrustedUserGroupsToAgentsCommand(String[] anAgentGuids, String[] aGroupGuids)
  {
    setAgentGuids(anAgentGuids);
    setGroupGuids(aGroupGuids);
  }
  
  protected void performExecute()
    throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, DuplicateDataException
  {
    Executive.execute(this);
  }
  
  protected boolean hasReturnResult()
  {
    return false;
  }
  
  /**
   * Checks only for non-null. Empty arrays pass here and are rejected later in Executive.execute.
   */
  protected boolean isReadyToCallExecute()
  {
    if ((this.agents != null) && (this.groups != null)) {
      return true;
    }
    return false;
  }
  
  public void reset()
  {
    this.agents = null;
    this.groups = null;
  }
  
  public String[] getAgentGuids()
  {
    return this.agents;
  }
  
  /**
   * Stores the caller's array itself, so changes the caller makes before execution are seen when
   * the links are made.
   */
  public void setAgentGuids(String[] aAgentGuid)
  {
    this.agents = aAgentGuid;
  }
  
  public String[] getGroupGuids()
  {
    return this.groups;
  }
  
  public void setGroupGuids(String[] aGroupGuid)
  {
    this.groups = aGroupGuid;
  }
}
