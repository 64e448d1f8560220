/*
 * Reads the virtual host configuration, which needs no input, and copies its host name, port, last
 * update date, maximum number of load balancers and load balancer list into a VirtualHostDTO.
 * performExecute fills a new DTO and stores it through setVirtualHostDTO. Business-layer
 * exceptions are wrapped in the matching command-layer types, and reset clears the stored DTO.
 */
package com.rsa.admin;

import com.rsa.admin.data.VirtualHostDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.VirtualHostAdministration;
import com.rsa.ims.admin.data.VirtualHost;
import com.rsa.ims.components.ComponentUtils;

public class LookupVirtualHostCommand extends TargetableCommand
{
  private static final long serialVersionUID = 4610365414404892221L;

  /**
   * Lookup result: null until performExecute or the setter assigns it, and cleared by reset.
   */
  private VirtualHostDTO virtualHostDTO;
  /**
   * {@inheritDoc}
   * @see com.rsa.command.TargetableCommand#execute()
   */
  @Override
  public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
      DuplicateDataException, DataNotFoundException, CommandException, SystemException
  {
    super.execute();
  }

  /**
   * {@inheritDoc}
   * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
   */
  @Override
  public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
      InsufficientPrivilegeException, DuplicateDataException, DataNotFoundException,
      CommandException, SystemException
  {
    super.execute(cmdTarget);
  }

  /**
   * {@inheritDoc}
   * @see com.rsa.command.TargetableCommand#performExecute()
   */
  @Override
  protected final void performExecute() throws CommandException
  {
    // The bean is fetched outside the try, so a failure to obtain it is not mapped by the catches
    // below.
    VirtualHostAdministration vhAdmin = (VirtualHostAdministration) ComponentUtils
    .getBean("VirtualHostAdministration");

    try
    {
      // The DTO is filled completely before it is stored, so a failure partway leaves any earlier
      // value of virtualHostDTO in place.
      VirtualHostDTO dto = new VirtualHostDTO();
      VirtualHost vhost = vhAdmin.lookupVirtualHost();
      
      dto.setHostName(vhost.getHostName());
      dto.setPort(vhost.getPortNumber());
      dto.setLastUpdateDate(vhost.getLastUpdateDate());
      dto.setMaxLoadBalancers(vhost.getMaxLoadBalancers());
      dto.setLoadBalancers(vhost.getLoadBalancers());
      
      setVirtualHostDTO(dto);
    }
    catch (SystemException se)
    {
      // SystemException is rethrown as it is, without being wrapped.
      throw se;
    }
    catch (com.rsa.common.InsufficientPrivilegeException ipe)
    {
      // The business privilege, argument and not-found exceptions are each wrapped in the
      // command-layer type of the same name.
      throw new InsufficientPrivilegeException(ipe);
    }
    catch (com.rsa.common.InvalidArgumentException ire)
    {
      throw new InvalidArgumentException(ire);
    }
    catch (com.rsa.common.DataNotFoundException dnfe)
    {
      throw new DataNotFoundException(dnfe);
    }    
  }

 
  /** {@inheritDoc} */
  @Override
  public void reset()
  {
    this.virtualHostDTO = null;
  }
  
  public VirtualHostDTO getVirtualHostDTO()
  {
    return virtualHostDTO;
  }

  public void setVirtualHostDTO(VirtualHostDTO virtualHostDTO)
  {
    this.virtualHostDTO = virtualHostDTO;
  }

  /** {@inheritDoc} */
  @Override
  protected byte getCmdCategory()
  {
    return 66;
  }

  

}
