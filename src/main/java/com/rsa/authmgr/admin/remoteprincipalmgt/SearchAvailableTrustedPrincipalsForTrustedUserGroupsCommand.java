/*
 * Finds the remote principals that are available to a given trusted user group and returns them as
 * command-layer DTOs. Callers set the group GUID, plus an optional filter, search base, scope and
 * limit. performExecute delegates to the nested Executive, which validates the group GUID and
 * obtains the RemotePrincipalAdministration bean. It runs the search with every parameter taken
 * from the command, converts each result with Converter, and stores the array in principals.
 * Lower-layer exceptions are mapped to command-layer exception types.
 */
package com.rsa.authmgr.admin.remoteprincipalmgt;

import com.rsa.authmgr.admin.remoteprincipalmgt.converter.Converter;
import com.rsa.authmgr.admin.remoteprincipalmgt.data.RemotePrincipalDTO;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

public final class SearchAvailableTrustedPrincipalsForTrustedUserGroupsCommand
  extends TargetableCommand
{
  private static final long serialVersionUID = 5257377769448272839L;
  protected String groupGuid;
  private RemotePrincipalDTO[] principals = null;
  /**
   * Filter defaults to Filter.empty() and limit defaults to 0. reset restores both defaults, and
   * both values are passed unchanged to the search.
   */
  private Filter filter = Filter.empty();
  private int limit = 0;
  private String searchBase;
  private String searchScope;
  
  public SearchAvailableTrustedPrincipalsForTrustedUserGroupsCommand() {}
  
  public SearchAvailableTrustedPrincipalsForTrustedUserGroupsCommand(String groupGuid)
  {
    setGroupGuid(groupGuid);
  }
  
  protected void performExecute()
    throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException
  {
    SearchAvailableTrustedPrincipalsForTrustedUserGroupsCommand.Executive.execute(this);
  }
  
  protected byte getCmdCategory()
  {
    return 66;
  }
  
  protected byte getTxOption()
  {
    return 0;
  }
  
  /**
   * Only null is rejected here. An empty group GUID passes this check and is caught by the
   * Executive's stricter test.
   */
  protected boolean isReadyToCallExecute()
  {
    return this.groupGuid != null;
  }
  
  /**
   * Every field returns to its constructed default, including the result array, so a reused
   * command does not still hold an earlier search's principals.
   */
  public void reset()
  {
    this.groupGuid = null;
    this.principals = null;
    this.searchBase = null;
    this.searchScope = null;
    this.filter = Filter.empty();
    this.limit = 0;
  }
  
  public void setFilter(Filter filter)
  {
    this.filter = filter;
  }
  
  public Filter getFilter()
  {
    return this.filter;
  }
  
  public void setLimit(int limit)
  {
    this.limit = limit;
  }
  
  public int getLimit()
  {
    return this.limit;
  }
  
  public void setSearchScope(String searchScope)
  {
    this.searchScope = searchScope;
  }
  
  public String getSearchScope()
  {
    return this.searchScope;
  }
  
  public void setSearchBase(String searchBase)
  {
    this.searchBase = searchBase;
  }
  
  public String getSearchBase()
  {
    return this.searchBase;
  }
  
  public String getGroupGuid()
  {
    return this.groupGuid;
  }
  
  public void setGroupGuid(String groupGuid)
  {
    this.groupGuid = groupGuid;
  }
  
  public RemotePrincipalDTO[] getPrincipals()
  {
    return this.principals;
  }
  
  /**
   * The Executive uses this setter to publish the converted search results.
   */
  public void setPrincipals(RemotePrincipalDTO[] principals)
  {
    this.principals = principals;
  }
  
  private static final class Executive
  {
    public static void execute(SearchAvailableTrustedPrincipalsForTrustedUserGroupsCommand command)
      throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException
    {
      // Null and empty group GUIDs are both rejected as invalid arguments before any bean lookup
      // or search.
      if ((command.groupGuid == null) || (command.groupGuid.length() == 0)) {
        throw new InvalidArgumentException(EncodedStrings.values[2], EncodedStrings.values[1]);
      }
      try
      {
        RemotePrincipalAdministration administration = (RemotePrincipalAdministration)ComponentUtils.getBean(EncodedStrings.values[3]);
        // searchBase and searchScope are passed as they stand and may still be null if they were
        // never set.
        RemotePrincipal[] remotePrincipals = administration.searchAvailableRemotePrincipalsByTrustedUserGroupID(GUID.parse(command.getGroupGuid()), command.getFilter(), command.getSearchBase(), command.getSearchScope(), command.getLimit());
        // The DTO array matches the search result in length and order, so an empty result produces
        // an empty array rather than null.
        RemotePrincipalDTO[] dtos = new RemotePrincipalDTO[remotePrincipals.length];
        for (int i = 0; i < remotePrincipals.length; i++) {
          dtos[i] = Converter.convertDalDTO2CmdDTO(remotePrincipals[i]);
        }
        // principals is assigned only after every conversion succeeds. If any earlier step throws,
        // principals keeps its previous value.
        command.setPrincipals(dtos);
      }
      catch (com.rsa.common.InsufficientPrivilegeException e)
      {
        throw new InsufficientPrivilegeException(e);
      }
      catch (com.rsa.common.DataNotFoundException e)
      {
        throw new DataNotFoundException(e);
      }
      catch (com.rsa.common.GUID.UnknownGUIDTypeException e)
      {
        // An unparseable group GUID becomes an invalid-argument error that carries the parser's
        // message.
        throw new InvalidArgumentException(e.getMessage(), EncodedStrings.values[0], null);
      }
      catch (com.rsa.common.InvalidArgumentException e)
      {
        // The lower layer's message and message key are both carried over into the command-layer
        // exception.
        throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), null);
      }
    }
    
    private static final class EncodedStrings
    {
      private static final String[] values = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
      
      private static char[] toXorChars(String text)
      {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
          chars[0] = ((char)(chars[0] ^ 0x44));
        }
        return chars;
      }
      
      // Reverses the XOR obfuscation of the string constants with a five-character key.
      private static String xorDecode(char[] chars)
      {
        for (int i = 0; i < chars.length; i++)
        {
          // Each character is XORed with a key character chosen by its index modulo 5, so position
          // 0 uses the first key character, position 5 uses it again, and so on.
          chars[i] = ((char)(chars[i] ^ (char)(i % 5 == 0 ? '\013' : i % 5 == 1 ? '<' : i % 5 == 2 ? '_' : i % 5 == 3 ? '$' : 'D')));
        }
        return new String(chars).intern();
      }
    }
  }
}
