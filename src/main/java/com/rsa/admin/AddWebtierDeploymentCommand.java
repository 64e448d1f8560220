package com.rsa.admin;

import com.rsa.admin.data.WebtierDeploymentDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.common.uri.HostUtil;
import com.rsa.ims.admin.WebtierDeploymentAdministration;
import com.rsa.ims.admin.data.WebTierDeployment;
import com.rsa.ims.admin.factory.WebtierDeploymentFactory;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.LinkedList;

/**
 * This command adds webtier deployments.
 */
public final class AddWebtierDeploymentCommand extends TargetableCommand
{    
  private static final long serialVersionUID = 1L;

  
  /**
   * The data to add.
   */
  private WebtierDeploymentDTO[] deployments = null;
 
  private String[] guids = null;
  private boolean force = false;

   
  /**
   * Constructor.
   */
  public AddWebtierDeploymentCommand()
  {
  }

  
  /**
   * Constructor.
   * 
   * @param deployments The data to add.
   */
  public AddWebtierDeploymentCommand(WebtierDeploymentDTO[] deployments)
  {
    this.deployments = deployments;
  }


  @Override
  public void execute()
    throws InvalidArgumentException, InsufficientPrivilegeException, 
           DuplicateDataException, DataNotFoundException, CommandException, 
           SystemException
  {
    super.execute();
  }

  
  @Override
  public void execute(CommandTarget cmdTarget) 
    throws InvalidArgumentException, InsufficientPrivilegeException, 
    DuplicateDataException, DataNotFoundException, CommandException, 
    SystemException
  {
    super.execute(cmdTarget);
  }
  
  
  /**
   * Clears deployments and guids but not force, so a reused command keeps its last force setting.
   */
  @Override
  public void reset()
  {
    deployments = null;
    guids = null;
  }
   
 
  /**
   * Whether the command is ready to execute.
   * 
   * @return true, if ready to execute.
   */
  @Override
  protected boolean isReadyToCallExecute()
  {
    // A null or empty array is not ready, so performExecute can assume at least one deployment.
    if ((deployments != null) && (deployments.length > 0))
    {
      return true;
    }
    
    return false;
  }

    
  /**
   * Adds the webtier deployment data to the database.
   * 
   * @throws CommandException
   */
  @Override
  protected void performExecute() 
    throws CommandException, SystemException
  {
    // Get the business logic tier.
    final WebtierDeploymentAdministration bizTier = (WebtierDeploymentAdministration)
      ComponentUtils.getBean("WebtierDeploymentAdministration");

    try
    {
      //
      // Hostnames are validated unless the command is forced.
      //
      if(!force)
      {
        validateHostnames(deployments);       
      }
      
      // Convert the DTOs to the business objects.
      final Collection<WebTierDeployment> webTierDeployments = convert(deployments);

      // Add the webtier deployment data.
      final Collection<GUID> newGuids = bizTier.add(webTierDeployments);
      
      this.guids = convert(newGuids);  
    } 
    catch (GUID.UnknownGUIDTypeException e)
    {
      throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");  
    }
    catch (com.rsa.common.InsufficientPrivilegeException e)
    {
      throw new InsufficientPrivilegeException(e);
    }
    catch (com.rsa.common.DuplicateDataException e)
    {
      throw new DuplicateDataException(e);
    }
    catch (com.rsa.common.InvalidArgumentException e)
    {
      throw new InvalidArgumentException(e);
    }
    catch (com.rsa.common.DataNotFoundException e)
    {
      throw new DataNotFoundException(e);
    }
    catch (LocalizableException e) {
        throw new InvalidArgumentException(e);
    }
  }
  

  /**
   * Gets the web tier deployment DTO data.
   * 
   * @return The web tier deployment DTO data.
   */
  public WebtierDeploymentDTO[] getDeployments()
  {
    return deployments;
  }


  /**
   * Sets the web tier deployment DTO data.
   * 
   * @param deployments The web tier deployment DTO data.
   */
  public void setDeployments(WebtierDeploymentDTO[] deployments)
  {
    this.deployments = deployments;
  }

  
  /**
   * @return Returns the guids.
   */
  public String[] getGuids()
  {
    return guids;
  }
  
  /**
   * @param guids The guids to set.
   */
  public void setGuids(String[] guids)
  {
    this.guids = guids;
  }


  public boolean getForce()
  {
    return force;
  }

  public void setForce(boolean force)
  {
    this.force = force;
  }
  

  /**
   * Converts web tier deployment DTOs to web tier deployment business objects.
   * 
   * @param dtos The DTOs.
   * @return The business objects.
   * @throws GUID.UnknownGUIDTypeException 
   */
  private Collection<WebTierDeployment> convert(WebtierDeploymentDTO[] dtos) throws com.rsa.common.GUID.UnknownGUIDTypeException
  {
    // A LinkedList keeps the DTO order, so the business objects match the input array one to one.
    final WebtierDeploymentFactory factory = (WebtierDeploymentFactory)
      ComponentUtils.getBean("WebtierDeploymentFactory");

    final Collection<WebTierDeployment> result = new LinkedList<WebTierDeployment>();
    
    for (WebtierDeploymentDTO dto : dtos)
    {
      result.add(factory.buildWebtierDeployment(dto));
    }
    
    return result;
  }
  

  /**
   * Fills the array in the collection's iteration order; a GUID without a known type aborts the
   * whole conversion.
   */
  private String[] convert(Collection<GUID> guids) throws GUID.UnknownGUIDTypeException
  {
    String[] result = new String[guids.size()];
    
    int index = 0;
    
    for(GUID g:guids)
    {
      result[index++] = g.getTypedGuid();
    }
    
    return result;
  }
  
  private void validateHostnames(WebtierDeploymentDTO[] dtos) throws com.rsa.common.InvalidArgumentException
  {
    for(WebtierDeploymentDTO dto:dtos)
    {
      HostUtil.validateHostname(dto.getHostname());    
    }     
  }  //validateHostnames method close
}
