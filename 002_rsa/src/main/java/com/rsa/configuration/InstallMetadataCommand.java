/*
 * Sends a metadata map for one scope to the ConfigurationService bean through installMetadata. The
 * caller sets the scope and the map, then calls execute; performExecute normalizes the scope and
 * makes the single service call. Nothing is returned, so hasReturnResult is false and copyResult
 * does nothing.
 */
package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class InstallMetadataCommand extends TargetableCommand
  implements Serializable
{
	static final long serialVersionUID = -8147702279296607037L;
  private String instance;
  /**
   * Defaults to an empty HashMap; setMetadata stores the caller's map by reference, and reset sets
   * it to null, in which case null is what reaches installMetadata.
   */
  private Map<String, Object> metadata;
  
  public InstallMetadataCommand()
  {
    this.instance = null;
    this.metadata = new HashMap();
  }
  
  public void execute()
    throws DuplicateDataException, InsufficientPrivilegeException, UnexpectedDataStoreException, CommandException, SystemException
  {
    super.execute();
  }
  
  public void execute(CommandTarget aTarget)
    throws DuplicateDataException, InsufficientPrivilegeException, UnexpectedDataStoreException, CommandException, SystemException
  {
    super.execute(aTarget);
  }
  
  protected void performExecute()
    throws DuplicateDataException, InsufficientPrivilegeException, UnexpectedDataStoreException
  {
    ConfigurationService lsvc = (ConfigurationService)ComponentUtils.getBean("ConfigurationService");
    
    String uuid = null;
    // GUID scopes go to the service in normalized form; strings GUID.parse cannot classify go
    // unchanged.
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
      lsvc.installMetadata(uuid, this.metadata);
    }
    catch (com.rsa.common.InsufficientPrivilegeException e)
    {
      // A duplicate reported by the service surfaces as the command-layer DuplicateDataException,
      // and a privilege failure as the command-layer InsufficientPrivilegeException; both wrap the
      // original.
      throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
    }
    catch (com.rsa.common.DuplicateDataException e)
    {
      throw new com.rsa.command.exception.DuplicateDataException(e);
    }
  }
  
  public void setMetadata(Map<String, Object> aMetadata)
  {
    this.metadata = aMetadata;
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
  
  /**
   * Unlike the constructor, leaves metadata null, so setMetadata must be called again before
   * reuse.
   */
  public void reset()
  {
    this.instance = null;
    this.metadata = null;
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
  
  public Map<String, Object> getMetadata()
  {
    return this.metadata;
  }
}
