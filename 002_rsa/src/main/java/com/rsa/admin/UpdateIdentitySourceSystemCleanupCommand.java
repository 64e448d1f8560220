/*
 * Switches the identity source system cleanup on with a new schedule, or off, according to the
 * DTO's enabled flag, through the IdentitySourceAdministration component. The base runs
 * performExecute once a DTO is set. Service-layer exceptions are rethrown as their command-layer
 * equivalents, and no result is returned.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceSystemCleanupDTO;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class UpdateIdentitySourceSystemCleanupCommand extends TargetableCommand
{
    /**
     * Identifies this class.
     */  
    static final long serialVersionUID = 2687903273835946771L;

    /*
     * The Identity Source System Cleanup state.
     */
    private IdentitySourceSystemCleanupDTO identitySourceSystemCleanupDTO = null;

    @Override
    protected byte getTxOption() {
        return 0;
    }
    
    /**
     * Updates the Identity Source System Cleanup state.
     */
    @Override
    protected void performExecute()
        throws
            DataNotFoundException,
            InsufficientPrivilegeException,
            InvalidArgumentException
    {

        // The bean is looked up by name on each execution.
        IdentitySourceAdministration bean = (IdentitySourceAdministration)
            ComponentUtils.getBean( "IdentitySourceAdministration" );

        try
        {
            // When cleanup is enabled, only the schedule is sent. When it is disabled, any
            // schedule in the DTO is ignored and cleanup is turned off.
            if (identitySourceSystemCleanupDTO.isCleanupEnabled()) {
                bean.updateIdentitySourceSystemSchedule(identitySourceSystemCleanupDTO.getSchedule());
            }
            else {
                bean.disableIdentitySourceSystemCleanup();
            }
        }
        catch (com.rsa.common.DataNotFoundException e)
        {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e)
        {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e)
        {
            throw new InvalidArgumentException(e);
        }
    }

    /**
     * After reset the command is not ready again until a new DTO is set.
     */
    public void reset()
    {
        identitySourceSystemCleanupDTO = null;
    }

    protected boolean isReadyToCallExecute()
    {
        // performExecute dereferences the DTO without checking it, so this check is what guards
        // it.
        return identitySourceSystemCleanupDTO != null;
    }

    protected boolean hasReturnResult()
    {
        return false;
    }

    /**
     * Gets an Identity Source System Cleanup state to update.
     * 
     * @return The Identity Source System Cleanup state.
     */
    public IdentitySourceSystemCleanupDTO getIdentitySourceSystemCleanupDTO()
    {
        return identitySourceSystemCleanupDTO;
    }

    /**
     * Sets the Identity Source System Cleanup state to update.
     * 
     * @param identitySourceSystemCleanupDTO
     *            The Identity Source System Cleanup state.
     */
    public void setIdentitySourceSystemCleanupDTO(
        IdentitySourceSystemCleanupDTO identitySourceSystemCleanupDTO) {
        this.identitySourceSystemCleanupDTO = identitySourceSystemCleanupDTO;
    }

}
