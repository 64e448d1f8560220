/*
 * Applies an administrator's changes to a virtual host. Its host name, port and load balancers are
 * copied from a VirtualHostDTO into a new VirtualHost, which is handed with the force flag to the
 * VirtualHostAdministration bean. performExecute passes the command to the private Executive
 * class, which reads both values through the public getters, so the DTO and the flag must be set
 * before execution. reset returns both fields to their defaults.
 */
package com.rsa.admin;

import com.rsa.admin.data.VirtualHostDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.VirtualHostAdministration;
import com.rsa.ims.admin.data.VirtualHost;
import com.rsa.ims.components.ComponentUtils;

public class UpdateVirtualHostCommand extends TargetableCommand { 

    private static final long serialVersionUID = 4151517675193625206L;
    private VirtualHostDTO virtualHostDTO = null;
    /**
     * Passed unchanged as the second argument of updateVirtualHost; false unless set, and put back
     * to false by reset.
     */
    private boolean forceUpdate = false;

    public void execute() throws InsufficientPrivilegeException, DuplicateDataException,
            InvalidArgumentException, ConcurrentUpdateException,
            DataNotFoundException,ObjectInUseException, CommandException, SystemException
    {
        super.execute();
    }
    
    public void execute(CommandTarget target) throws InsufficientPrivilegeException, DuplicateDataException,
            InvalidArgumentException, ConcurrentUpdateException,
            DataNotFoundException,ObjectInUseException, CommandException, SystemException
    {
        super.execute(target);
    }
    
    /**
     * Leaves the command as if freshly constructed: no DTO and forceUpdate false.
     */
    public void reset() 
    {
        virtualHostDTO = null;
        forceUpdate = false;
    }

    /**
     * Abstract method implementation from base Command classes.
     */
    protected void performExecute() throws CommandException
    {
        UpdateVirtualHostCommand.Executive.performExecute(this);
    }

    /**
     * @return Returns the virtualHostDTO.
     */
    public VirtualHostDTO getVirtualHostDTO()
    {
        return virtualHostDTO;
    }
    
    /**
     * @param virtualHostDTO The virtualHostDTO to set.
     */
    public void setVirtualHostDTO(VirtualHostDTO virtualHostDTO)
    {
        this.virtualHostDTO = virtualHostDTO;
    }

    /**
     * @return Returns the forceUpdate.
     */
    public boolean isForceUpdate()
    {
        return forceUpdate;
    }

    /**
     * @param forceUpdate The forceUpdate to set.
     */
    public void setForceUpdate(boolean forceUpdate)
    {
        this.forceUpdate = forceUpdate;
    }

    private static final class Executive 
    {
        protected static void performExecute(UpdateVirtualHostCommand cmd) throws CommandException
        {
            VirtualHostAdministration vhAdmin = (VirtualHostAdministration)ComponentUtils
                .getBean("VirtualHostAdministration");
            
            try {
                // A fresh VirtualHost is built on each call, so only the three fields set below
                // are carried over from the DTO; a null DTO makes getHostName throw
                // NullPointerException, which none of the catches below handle.
                VirtualHost vhost = new VirtualHost();
                VirtualHostDTO vhDto = cmd.getVirtualHostDTO();

                vhost.setHostName( vhDto.getHostName() ); 
                vhost.setPortNumber( vhDto.getPort() ); 
                vhost.setLoadBalancers( vhDto.getLoadBalancers() ); 
                
                vhAdmin.updateVirtualHost( vhost, cmd.isForceUpdate() );
            }
            catch(SystemException se) {
                // SystemException passes through unchanged; each catch after it wraps the business
                // exception in the command-layer exception of the same simple name, keeping the
                // original as the cause.
                throw se; 
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipe) { 
                throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
            }
            catch (com.rsa.common.DuplicateDataException doe) { 
                throw new com.rsa.command.exception.DuplicateDataException(doe);
            }
            catch (com.rsa.common.InvalidArgumentException ire) {
                throw new com.rsa.command.exception.InvalidArgumentException(ire);
            }
            catch (com.rsa.common.ConcurrentUpdateException cue) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(cue);
            }
            catch (com.rsa.common.DataNotFoundException dnfe) {
                throw new com.rsa.command.exception.DataNotFoundException(dnfe);
            }catch (com.rsa.common.ObjectInUseException e) {
                throw new com.rsa.command.exception.ObjectInUseException(e);
            }
        }
    } 
}
