/*
 * Checks that the caller is the system or a super administrator, then fetches the
 * RefreshKerberosConf bean and has it rewrite the Kerberos configuration file, passing
 * defaultRealm only when it is not blank. The execute overrides only delegate to
 * TargetableCommand, and performExecute holds the work. Checked exceptions from the helper are
 * rewrapped as command-layer exceptions.
 */
package com.rsa.riat.kerberos;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;

import org.apache.commons.lang.StringUtils;

/**
 * Command that refreshes the kerberos configuration file.
 *
 *
 */
public class RefreshKerberosConfCommand extends TargetableCommand
{
  private static final long serialVersionUID = -2411623047492254642L;

  /**
   * Optional realm; a null, empty or whitespace-only value makes performExecute call the
   * no-argument refresh instead.
   */
  private String defaultRealm;
  
  public RefreshKerberosConfCommand()
  {
    // empty default constructor
  }
  
  public RefreshKerberosConfCommand(String defaultRealm)
  { 
    this.defaultRealm = defaultRealm;
  }
  
  public void reset()
  {
    defaultRealm = null;
  }
  
  @Override
  public void execute() 
  throws InsufficientPrivilegeException,
      CommandException,
      SystemException
  {
    super.execute();
  }
  
  @Override
  public void execute(CommandTarget cmdTarget)
  throws InsufficientPrivilegeException,
      CommandException,
      SystemException
  {
    super.execute(cmdTarget);
  }
  
  @Override
  protected boolean hasReturnResult()
  {
    return false;
  }

  @Override
  protected boolean isReadyToCallExecute()
  {
    return true;
  }

  public String getDefaultRealm()
  {
    return defaultRealm;
  }

  public void setDefaultRealm(String defaultRealm)
  {
    this.defaultRealm = defaultRealm;
  }


  @Override
  protected void performExecute() throws CommandException, SystemException
  {
    // The privilege check runs before the helper bean is fetched, so a caller without the
    // privilege causes no file rewrite.
    Authorization authz = (Authorization) ComponentUtils.getBean("Authorization");
    if(!authz.isSystemOrSuperAdmin())
    {
      throw new InsufficientPrivilegeException(new com.rsa.common.InsufficientPrivilegeException("Kerberos re-configuration command can only be executed by super administrator"));
    }
    RefreshKerberosConf refreshKerberosHelper = (RefreshKerberosConf)ComponentUtils.getBean("RefreshKerberosConf");
    try
    {
      // StringUtils.isBlank treats null, "" and "   " alike, so all three take the no-argument
      // path; a value such as " EXAMPLE.COM " is not blank and is passed on unchanged, spaces
      // included.
      if(StringUtils.isBlank(defaultRealm))
      {
        refreshKerberosHelper.refreshKerberosConfFile();
      }
      else
      {
        refreshKerberosHelper.refreshKerberosConfFile(defaultRealm);
      }
    }
    catch(DataNotFoundException e)
    {
      // Each common exception is wrapped in its command-layer counterpart, so callers see only the
      // exception types that the command declares.
      throw new com.rsa.command.exception.DataNotFoundException(e);
    }
    catch(com.rsa.common.InsufficientPrivilegeException e)
    {
      throw new InsufficientPrivilegeException(e);
    }
    
  }


}
