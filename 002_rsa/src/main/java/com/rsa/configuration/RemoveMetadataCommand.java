/*
 * Deletes metadata for one scope through the ConfigurationService bean, either all of it or a
 * single section. The caller sets the scope and optionally the section before execute;
 * performExecute resolves the scope and picks the service overload. No result comes back, so
 * copyResult is empty and hasReturnResult is false.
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

public class RemoveMetadataCommand extends TargetableCommand
  implements Serializable
{
	static final long serialVersionUID = -560840798579049965L;
  private String instance;
  /**
   * Null by default and after reset; while null, execution removes metadata for the whole scope
   * rather than one section.
   */
  private String section;
  
  public RemoveMetadataCommand()
  {
    this.instance = null;
    this.section = null;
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
    // Scope strings that GUID.parse accepts are replaced by the parsed GUID's string form; those
    // it rejects as an unknown type are kept as given.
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
      // The branch on section picks between the one-argument removeMetadata for the whole scope
      // and the two-argument form for one section.
      if (this.section == null) {
        lsvc.removeMetadata(uuid);
      } else {
        lsvc.removeMetadata(uuid, this.section);
      }
    }
    catch (com.rsa.common.InsufficientPrivilegeException e)
    {
      // Common-layer privilege and not-found failures are rewrapped in the command-layer
      // exceptions this method declares.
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
  
  public void reset()
  {
    this.instance = null;
    this.section = null;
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
}
