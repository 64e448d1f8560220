/*
 * Fetches metadata, rather than configuration values, for one scope from the ConfigurationService
 * bean and keeps the resulting map as the command's properties. Scope and optional section are set
 * first, execute runs the lookup in performExecute, and getProperties exposes the answer
 * afterwards. With hasReturnResult true, copyResult pulls scope, section and result across from
 * another GetMetadataCommand.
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

public class GetMetadataCommand extends TargetableCommand implements Serializable
{
  static final long serialVersionUID = 6660386132130540695L;
  /**
   * Single backing field for both the scope accessors and the deprecated instance accessors, so
   * setting either name changes both.
   */
  private String instance;
  private String section;
  private Map<String, Object> properties;
  
  public GetMetadataCommand()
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
    // Normalizes GUID scopes through GUID.parse(...).toString(); any scope that GUID.parse rejects
    // as an unknown type is used verbatim.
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
      // With no section the whole metadata of the scope is fetched; with one, only that section's
      // entries.
      if (this.section == null) {
        this.properties = lsvc.getMetadata(uuid);
      } else {
        this.properties = lsvc.getMetadata(uuid, this.section);
      }
    }
    catch (com.rsa.common.InsufficientPrivilegeException e)
    {
      // Maps the common-layer privilege and not-found exceptions onto the command-layer exceptions
      // declared by this method.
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
  
  /**
   * After reset, properties is null rather than an empty map, so callers reading getProperties
   * before the next run must handle null.
   */
  public void reset()
  {
    this.instance = null;
    this.section = null;
    this.properties = null;
  }
  
  protected void copyResult(TargetableCommand cmdFrom)
  {
    // The cast fails with ClassCastException for other command classes; the map reference is
    // shared, not copied.
    GetMetadataCommand cmd = (GetMetadataCommand)cmdFrom;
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
