/*
 * Fetches configuration values for one scope from the ConfigurationService bean and stores the
 * returned map on the command. A caller sets the scope and, optionally, a section, calls execute,
 * then reads getProperties. Since hasReturnResult answers true, copyResult moves scope, section
 * and result from another instance of this class into this one.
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
import java.util.HashMap;
import java.util.Map;

public class GetConfigurationCommand extends TargetableCommand implements Serializable
{
  static final long serialVersionUID = 8011314815256930938L;
  private String instance;
  private String section;
  /**
   * Empty HashMap after construction, null after reset, and replaced outright by the service's map
   * on each successful run.
   */
  private Map<String, Object> properties;
  
  public GetConfigurationCommand()
  {
    this.instance = null;
    this.section = null;
    this.properties = new HashMap();
  }
  
  protected byte getTxOption()
  {
    return 0;
  }
  
  protected byte getCmdCategory()
  {
    return 66;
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
    // A scope that parses as a GUID is passed in its normalized string form; a string rejected
    // with UnknownGUIDTypeException is passed unchanged.
    try
    {
      uuid = GUID.parse(this.instance).toString();
    }
    catch (GUID.UnknownGUIDTypeException e)
    {
      uuid = this.instance;
    }
    try
    {
      // Null section means the whole configuration for the scope; otherwise only the named section
      // is requested.
      if (this.section == null) {
        this.properties = lsvc.getConfiguration(uuid);
      } else {
        this.properties = lsvc.getConfiguration(uuid, this.section);
      }
    }
    catch (com.rsa.common.InsufficientPrivilegeException e)
    {
      // Service exceptions from com.rsa.common are rethrown as the command-layer types of the same
      // simple name, wrapping the original; other exceptions pass through uncaught.
      throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
    }
    catch (com.rsa.common.DataNotFoundException e)
    {
      throw new com.rsa.command.exception.DataNotFoundException(e);
    }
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
  
  public void setSection(String section)
  {
    this.section = section;
  }
  
  @Deprecated
  public void setInstance(String scope)
  {
    this.instance = scope;
  }
  
  public void setScope(String scope)
  {
    this.instance = scope;
  }
  
  public Map<String, Object> getProperties()
  {
    return this.properties;
  }
  
  public void reset()
  {
    this.instance = null;
    this.section = null;
    this.properties = null;
  }
  
  /**
   * Copies references, so both commands then share one map; an argument of any other class fails
   * the cast with ClassCastException.
   */
  protected void copyResult(TargetableCommand cmdFrom)
  {
    GetConfigurationCommand cmd = (GetConfigurationCommand)cmdFrom;
    this.instance = cmd.getScope();
    this.properties = cmd.getProperties();
    this.section = cmd.getSection();
  }
  
  protected boolean hasReturnResult()
  {
    return true;
  }
  
  public void setProperties(Map<String, Object> properties)
  {
    this.properties = properties;
  }
}
