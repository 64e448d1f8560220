/*
 * Applies an IdentitySourceSystemCleanupDTO to the background cleanup job for identity sources.
 * When cleanup is enabled, performExecute copies the DTO's schedule onto the existing job, or onto
 * a new ScheduleJob if cleanup is not yet enabled, and saves it. Otherwise it disables the
 * cleanup. Each exception from IdentitySourceAdministration is rethrown as the command-layer
 * exception of the same name.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceSystemCleanupDTO;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Updates the background system cleanup job for Identity Sources.  Replaces the existing job with the new
 * information in the specified  IdentitySourceSystemCleanupDTO, or disables the job.
 * <p>
 *
 */
public final class UpdateIdentitySourceSystemCleanupCommand extends TargetableCommand
{

    static final long serialVersionUID = 2687903273835946771L;

    /**
     * Null until set and again after reset; isReadyToCallExecute returns false while it is null.
     */
    private IdentitySourceSystemCleanupDTO identitySourceSystemCleanupDTO = null;

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    protected byte getTxOption()
    {
        // Returns 0 where the superclass asks for a transaction option; how the value is
        // interpreted is left to TargetableCommand.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
            throws DataNotFoundException,
            InsufficientPrivilegeException,
            InvalidArgumentException,
            InvalidConfigurationException
    {
        //
        // Get local references to the Component
        //
        IdentitySourceAdministration isAdmin = (IdentitySourceAdministration)ComponentUtils
                .getBean( "IdentitySourceAdministration" );

        //
        // Attempt scheduling the job
        //
        try
        {
            if( identitySourceSystemCleanupDTO.isCleanupEnabled() )
            {
                // The job already scheduled gets the new schedule; with cleanup not yet enabled a
                // new job is made.
                ScheduleJob job = isAdmin.isIdentitySourceSystemCleanupEnabled()
                    ? isAdmin.lookupIdentitySourceSystemCleanupSchedule() : new ScheduleJob();
                // Only the schedule is taken from the DTO; a reused job keeps its other settings.
                job.setSchedule( identitySourceSystemCleanupDTO.getSchedule() );
                isAdmin.updateIdentitySourceSystemSchedule( job );
            }
            else
                isAdmin.disableIdentitySourceSystemCleanup();
        }
        catch( com.rsa.common.DataNotFoundException e )
        {
            // The cause is wrapped, not copied, so the original exception stays reachable from the
            // command-layer one.
            throw new DataNotFoundException( e );
        }
        catch( com.rsa.common.InsufficientPrivilegeException e )
        {
            throw new InsufficientPrivilegeException( e );
        }
        catch( com.rsa.common.InvalidConfigurationException e )
        {
            throw new InvalidConfigurationException( e );
        }
        catch( com.rsa.common.InvalidArgumentException e )
        {
            throw new InvalidArgumentException( e );
        }
    }

    public void reset()
    {
        this.identitySourceSystemCleanupDTO = null;
    }

    protected boolean isReadyToCallExecute()
    {
        return identitySourceSystemCleanupDTO != null;
    }

    protected boolean hasReturnResult()
    {
        // The update produces no value for the caller.
        return false;
    }

    public IdentitySourceSystemCleanupDTO getIdentitySourceSystemCleanupDTO()
    {
        return identitySourceSystemCleanupDTO;
    }

    public void setIdentitySourceSystemCleanupDTO( IdentitySourceSystemCleanupDTO identSrcCleanupDTO )
    {
        this.identitySourceSystemCleanupDTO = identSrcCleanupDTO;
    }
}
