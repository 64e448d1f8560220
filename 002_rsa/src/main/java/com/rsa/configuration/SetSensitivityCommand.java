/*
 * Passes a scope, a section and a boolean sensitivity flag to the ConfigurationService bean's
 * setSensitivity. Scope, section and flag are set on the command, and execute leads to
 * performExecute, which normalizes the scope and makes one service call. No value comes back, so
 * copyResult does nothing and hasReturnResult is false.
 */
package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;

public class SetSensitivityCommand extends TargetableCommand
  implements Serializable
{
	static final long serialVersionUID = -7019170921482103806L;
  private String instance;
  /**
   * Unlike the read and remove commands, there is no branch on a null section here: the value,
   * null included, is passed straight to setSensitivity.
   */
  private String section;
  /**
   * False after construction and after reset, so the flag must be set to true explicitly for each
   * use that needs it.
   */
  private boolean sensitive;
  
  public SetSensitivityCommand()
  {
    this.instance = null;
    this.section = null;
    this.sensitive = false;
  }
  
  public void execute()
    throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, CommandException, SystemException
  {
    super.execute();
  }
  
  public void execute(CommandTarget aTarget)
    throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, CommandException, SystemException
  {
    super.execute(aTarget);
  }
  
  protected void performExecute()
    throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException
  {
    ConfigurationService lsvc = (ConfigurationService)ComponentUtils.getBean("ConfigurationService");
    
    String uuid = null;
    // The scope goes to the service in GUID-normalized form when GUID.parse accepts it, and as the
    // raw string otherwise.
    try
    {
      uuid = GUID.parse(this.instance).toString();
    }
    catch (GUID.UnknownGUIDTypeException ude)
    {
      uuid = this.instance;
    }
    try
    {
      lsvc.setSensitivity(uuid, this.section, this.sensitive);
    }
    catch (com.rsa.common.InsufficientPrivilegeException e)
    {
      // Common-layer privilege and not-found failures are rethrown as the command-layer exceptions
      // of the same names.
      throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
    }
    catch (com.rsa.common.DataNotFoundException e)
    {
      throw new com.rsa.command.exception.DataNotFoundException(e);
    }
  }
  
  @Deprecated
  public void setInstance(String aInstance)
  {
    this.instance = aInstance;
  }
  
  public void setScope(String aScope)
  {
    this.instance = aScope;
  }
  
  public void setSection(String aSection)
  {
    this.section = aSection;
  }
  
  public void setSensitive(boolean aSensitive)
  {
    this.sensitive = aSensitive;
  }
  
  public void reset()
  {
    this.instance = null;
    this.section = null;
    this.sensitive = false;
  }
  
  protected void copyResult(TargetableCommand cmdFrom) {}
  
  protected boolean hasReturnResult()
  {
    return false;
  }
  
  @Deprecated
  public String getInstance()
  {
    return this.instance;
  }
  
  public String getScope()
  {
    return this.instance;
  }
  
  public String getSection()
  {
    return this.section;
  }
  
  public boolean isSensitive()
  {
    return this.sensitive;
  }
}
