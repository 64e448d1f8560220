/*
 * Writes one configuration entry, application.command_server_mask, for a scope through the
 * ConfigurationService bean's setConfiguration. The caller sets the scope with setInstance and a
 * mask with setMask, then calls execute; performExecute wraps the mask in a single-entry map.
 * There is no result to copy back, and the scope is reached only through getInstance and
 * setInstance.
 */
package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SetCommandMaskConfigurationCommand extends TargetableCommand
  implements Serializable
{
  /**
   * Named mask values for setMask; the field's default of 0 matches PARIMARY_MASK.
   */
  public static final int PARIMARY_MASK = 0;
  public static final int REPLICA_MASK = 71;
	static final long serialVersionUID = -1766152629234692447L;
  private String instance;
  /**
   * Stays 0 until setMask is called, and keeps its last value across reset because reset clears
   * only the scope.
   */
  private int mask = 0;
  
  public SetCommandMaskConfigurationCommand()
  {
    this.instance = null;
  }
  
  protected byte getCmdCategory()
  {
    return 68;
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
    throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidConfigurationException
  {
    ConfigurationService lsvc = (ConfigurationService)ComponentUtils.getBean("ConfigurationService");
    
    String uuid = null;
    // A GUID scope is passed in normalized form; any other string that GUID.parse rejects is
    // passed as is.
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
      // Only this one key is put in the map, so the request carries just the mask and no other
      // configuration values.
      Map<String, Object> props = new HashMap();
      props.put("application.command_server_mask", new Integer(this.mask));
      lsvc.setConfiguration(uuid, props);
    }
    catch (com.rsa.common.InsufficientPrivilegeException e)
    {
      // Each common-layer failure, including InvalidConfigurationException, is rethrown as its
      // command-layer counterpart wrapping the original.
      throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
    }
    catch (com.rsa.common.DataNotFoundException e)
    {
      throw new com.rsa.command.exception.DataNotFoundException(e);
    }
    catch (com.rsa.common.InvalidConfigurationException e)
    {
      throw new com.rsa.command.exception.InvalidConfigurationException(e);
    }
  }
  
  public String getInstance()
  {
    return this.instance;
  }
  
  public void setInstance(String scope)
  {
    this.instance = scope;
  }
  
  public int getMask()
  {
    return this.mask;
  }
  
  public void setMask(int mask)
  {
    this.mask = mask;
  }
  
  public void reset()
  {
    this.instance = null;
  }
  
  protected void copyResult(TargetableCommand cmdFrom) {}
  
  protected boolean hasReturnResult()
  {
    return false;
  }
}
