/*
 * Writes a caller-supplied map of configuration values for one scope through the
 * ConfigurationService bean's setConfiguration. The caller sets the scope and the map, then calls
 * execute; performExecute normalizes the scope and forwards the map unchanged. Nothing is
 * returned, so copyResult is empty and hasReturnResult is false.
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

public class SetConfigurationCommand extends TargetableCommand
  implements Serializable
{
	static final long serialVersionUID = -1766152629504692446L;
  private String instance;
  /**
   * Starts as an empty HashMap; setConfigdata keeps the caller's map by reference, so changes the
   * caller makes before execute are what gets sent, and reset leaves it null.
   */
  private Map<String, Object> configdata;
  
  public SetConfigurationCommand()
  {
    this.instance = null;
    this.configdata = new HashMap();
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
    // Scopes GUID.parse accepts are sent in its normalized string form; ones rejected with
    // UnknownGUIDTypeException are sent verbatim.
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
      // The map goes to the service exactly as held, including null after reset without a
      // following setConfigdata.
      lsvc.setConfiguration(uuid, this.configdata);
    }
    catch (com.rsa.common.InsufficientPrivilegeException e)
    {
      // Privilege, not-found and invalid-configuration failures from the common layer become the
      // command-layer exceptions this method declares, each wrapping the original.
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
  
  @Deprecated
  public void setInstance(String aInstance)
  {
    this.instance = aInstance;
  }
  
  public void setScope(String aScope)
  {
    this.instance = aScope;
  }
  
  public void setConfigdata(Map<String, Object> aValueArray)
  {
    this.configdata = aValueArray;
  }
  
  public void reset()
  {
    this.instance = null;
    this.configdata = null;
  }
  
  protected void copyResult(TargetableCommand cmdFrom) {}
  
  protected boolean hasReturnResult()
  {
    return false;
  }
  
  public Map<String, Object> getConfigdata()
  {
    return this.configdata;
  }
  
  @Deprecated
  public String getInstance()
  {
    return this.instance;
  }
  
  /**
   * Overrides the category code with 68, the same value SetCommandMaskConfigurationCommand uses,
   * while the read commands use 66.
   */
  protected byte getCmdCategory()
  {
    return 68;
  }
  
  public String getScope()
  {
    return this.instance;
  }
}
