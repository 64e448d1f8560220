/*
 * Moves a set of remote principals into one security domain. The command holds the principals'
 * GUID strings and the target domain GUID string. performExecute hands the command to the nested
 * Executive, which validates the inputs, fetches the RemotePrincipalAdministration bean, and then
 * looks up, reassigns and updates each principal in turn. Lower-layer exceptions are rethrown as
 * their command-layer counterparts. Nothing is returned to the caller, and both setters must be
 * called before execution.
 */
package com.rsa.authmgr.admin.remoteprincipalmgt;

import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class MoveTrustedUsersToSecurityDomainCommand
  extends TargetableCommand
{
  private static final long serialVersionUID = 8072182879250655126L;
  
  /**
   * Textual GUIDs of the principals to move; each one is parsed separately during execution.
   */
  private String[] guids;
  private String domainGuid = null;
  
  protected void performExecute()
    throws CommandException, SystemException
  {
    MoveTrustedUsersToSecurityDomainCommand.Executive.execute(this);
  }
  
  /**
   * Execution is gated on both inputs being non-null. An empty guids array passes this check, but
   * the Executive rejects it.
   */
  protected boolean isReadyToCallExecute()
  {
    return (this.guids != null) && (this.domainGuid != null);
  }
  
  /**
   * Nothing is copied back, because hasReturnResult reports that there is no result.
   */
  protected void copyResult(TargetableCommand command) {}
  
  protected boolean hasReturnResult()
  {
    return false;
  }
  
  /**
   * After reset both fields are null, so isReadyToCallExecute stays false until both are set
   * again.
   */
  public void reset()
  {
    this.guids = null;
    this.domainGuid = null;
  }
  
  public String[] getGuids()
  {
    return this.guids;
  }
  
  public void setGuids(String[] guids)
  {
    this.guids = guids;
  }
  
  public String getSecurityDomainGuid()
  {
    return this.domainGuid;
  }
  
  public void setSecurityDomainGuid(String domainGuid)
  {
    this.domainGuid = domainGuid;
  }
  
  private static final class Executive
  {
    public static void execute(MoveTrustedUsersToSecurityDomainCommand command)
      throws CommandException, SystemException
    {
      // Reading guids.length assumes isReadyToCallExecute has already confirmed that guids is
      // non-null.
      if ((command.guids.length == 0) || (command.domainGuid == null)) {
        throw new com.rsa.command.exception.InvalidArgumentException(EncodedStrings.values[3], EncodedStrings.values[1]);
      }
      try
      {
        RemotePrincipalAdministration administration = (RemotePrincipalAdministration)ComponentUtils.getBean(EncodedStrings.values[0]);
        // Principals are handled one at a time: three GUIDs mean three lookups and three updates.
        // The domain string is parsed again on every pass, so a malformed domain GUID fails only
        // after the first principal has been looked up.
        for (int i = 0; i < command.guids.length; i++)
        {
          RemotePrincipal principal = administration.lookupProxy(GUID.parse(command.guids[i]));
          principal.setSecurityDomainId(GUID.parse(command.getSecurityDomainGuid()));
          administration.update(principal, principal);
        }
      }
      catch (InsufficientPrivilegeException e)
      {
        throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
      }
      catch (DataNotFoundException e)
      {
        throw new com.rsa.command.exception.DataNotFoundException(e);
      }
      catch (com.rsa.common.GUID.UnknownGUIDTypeException e)
      {
        // GUID.parse raises this for a bad principal GUID or a bad domain GUID, and the parser's
        // message is kept.
        throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), EncodedStrings.values[2], null);
      }
      catch (DuplicateDataException e)
      {
        throw new com.rsa.command.exception.DuplicateDataException(e);
      }
      catch (InvalidArgumentException e)
      {
        throw new com.rsa.command.exception.InvalidArgumentException(e);
      }
      catch (ConcurrentUpdateException e)
      {
        throw new com.rsa.command.exception.ConcurrentUpdateException(e);
      }
    }
    
    private static final class EncodedStrings
    {
      private static final String[] values = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
      
      private static char[] toXorChars(String text)
      {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
          chars[0] = ((char)(chars[0] ^ 0x65));
        }
        return chars;
      }
      
      // Reverses the XOR obfuscation of the string constants with a five-character key.
      private static String xorDecode(char[] chars)
      {
        for (int i = 0; i < chars.length; i++)
        {
          chars[i] = ((char)(chars[i] ^ (char)(i % 5 == 0 ? '`' : i % 5 == 1 ? 'S' : i % 5 == 2 ? 'e' : i % 5 == 3 ? '\001' : 'e')));
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
      }
    }
  }
}
