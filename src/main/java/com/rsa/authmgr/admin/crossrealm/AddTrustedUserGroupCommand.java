/*
 * Adds a trusted user group and records the guid of the new group on the command. The command
 * holds a DTO, and performExecute hands the command to the nested Executive. Executive looks up an
 * administration bean by name, converts the DTO to a business object, adds it and writes the
 * returned typed guid back to the command. Library exceptions are rethrown as the command-layer
 * exceptions of the same names, and an unknown GUID type becomes an invalid argument. copyResult
 * copies the guid from another instance, and reset clears both the input and the result.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.crossrealm.converter.Converter;
import com.rsa.authmgr.admin.crossrealm.data.TrustedUserGroupDTO;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class AddTrustedUserGroupCommand
  extends TargetableCommand
{
  private static final long serialVersionUID = 1L;
  private TrustedUserGroupDTO trustedUserGroupDTO;
  protected String guid;
  
  private static final class Executive
  {
    /**
     * Built once when Executive is loaded. Index 0 is the bean name passed to getBean, and index 1
     * is the second argument of the exception raised for an unknown GUID type.
     */
    private static final String[] strings = { xorToString(xorToChars("")), xorToString(xorToChars("")) };
    
    public static void execute(AddTrustedUserGroupCommand cmd)
      throws DuplicateDataException, InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException
    {
      TrustedUserGroupAdministration trustedUserGroupBean = (TrustedUserGroupAdministration)ComponentUtils.getBean(strings[0]);
      try
      {
        // The typed guid of the added object is stored in cmd.guid, where getGuid and copyResult
        // read it. If add throws, guid keeps whatever value it had before.
        cmd.guid = trustedUserGroupBean.add(Converter.convertCmdToBizObject(cmd.getTrustedUserGroupDTO())).getTypedGuid();
      }
      catch (com.rsa.common.InvalidArgumentException e)
      {
        throw new InvalidArgumentException(e);
      }
      catch (com.rsa.common.DataNotFoundException e)
      {
        throw new DataNotFoundException(e);
      }
      catch (com.rsa.common.InsufficientPrivilegeException e)
      {
        throw new InsufficientPrivilegeException(e);
      }
      catch (com.rsa.common.DuplicateDataException e)
      {
        throw new DuplicateDataException(e);
      }
      catch (GUID.UnknownGUIDTypeException e)
      {
        // Unlike the other branches, this does not wrap e: it builds a new exception from e's
        // message and strings[1].
        throw new InvalidArgumentException(e.getMessage(), strings[1]);
      }
    }
    
    /**
     * A one-character input has its only char XORed with 0x32. Longer inputs are returned
     * unchanged.
     */
    private static char[] xorToChars(String aString)
    {
      char[] chars = aString.toCharArray();
      if (chars.length < 2) {
        chars[0] = ((char)(chars[0] ^ 0x32));
      }
      return chars;
    }
    
    /**
     * XORs each char in place with a key chosen by index mod 5 (125, 111, 76, 62, 50). For
     * example, index 6 gives 6 % 5 = 1, so the key is 111. The caller's array is modified, and the
     * interned result means equal strings share one instance.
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
          k = 125;
          break;
        case 1: 
          k = 111;
          break;
        case 2: 
          k = 76;
          break;
        case 3: 
          k = 62;
          break;
        default: 
          k = 50;
        }
        c = aChars[i];
        aChars[i] = ((char)(c ^ k));
      }
      str = new String(aChars);
      return str.intern();
    }
  }
  
  public AddTrustedUserGroupCommand() {}
  
  public AddTrustedUserGroupCommand(TrustedUserGroupDTO aTrustedUserGroupDTO)
  {
    setTrustedUserGroupDTO(aTrustedUserGroupDTO);
  }
  
  protected void performExecute()
    throws DuplicateDataException, InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException
  {
    Executive.execute(this);
  }
  
  /**
   * Requires only a DTO with a non-null name. No other DTO field is checked before execution.
   */
  protected boolean isReadyToCallExecute()
  {
    if ((this.trustedUserGroupDTO != null) && (this.trustedUserGroupDTO.getName() != null)) {
      return true;
    }
    return false;
  }
  
  /**
   * The argument must be an AddTrustedUserGroupCommand, or the cast throws ClassCastException.
   * Only the guid result is copied, not the DTO.
   */
  protected void copyResult(TargetableCommand aCommand)
  {
    AddTrustedUserGroupCommand cmd = (AddTrustedUserGroupCommand)aCommand;
    
    this.guid = cmd.getGuid();
  }
  
  public void setTrustedUserGroupDTO(TrustedUserGroupDTO aTrustedUserGroupDTO)
  {
    this.trustedUserGroupDTO = aTrustedUserGroupDTO;
  }
  
  public TrustedUserGroupDTO getTrustedUserGroupDTO()
  {
    return this.trustedUserGroupDTO;
  }
  
  /**
   * Clears both the input and the result so the instance can be filled and executed again.
   */
  public void reset()
  {
    this.trustedUserGroupDTO = null;
    this.guid = null;
  }
  
  public String getGuid()
  {
    return this.guid;
  }
  
  public void setGuid(String aGuid)
  {
    this.guid = aGuid;
  }
}
