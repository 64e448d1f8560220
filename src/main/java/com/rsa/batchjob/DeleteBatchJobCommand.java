/*
 * Deletes a batch job in two steps. prepareBackgroundExecute loads the job, checks its status and
 * writes status 8 back through updateBatchJob. performExecute asks the processor to delete the
 * job, passing forceDelete along. Both steps parse the same string id and convert common-package
 * failures into command-package exceptions. The command stays ready only while the id is non-null.
 */
package com.rsa.batchjob;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * <p>
 * This command deletes a job in the batch job management system.
 * </p>
 * 
 */
public final class DeleteBatchJobCommand extends TargetableCommand
{
    /** The serial version UID */
    private static final long serialVersionUID = -3945658531026213421L;

    /**
     * The Batch Job to delete
     */
    private String batchJobId = null;

    /**
     * Indicates if the job should be force deleted
     */
    private boolean forceDelete = false;

    /**
     * <p>
     * Default constructor.
     * </p>
     */
    public DeleteBatchJobCommand()
    {
        // The id starts as null and forceDelete starts as false.
        super();
    }

    /**
     * Gets the transaction option for the command
     * 
     * @see com.rsa.command.Command#getTxOption()
     * @return the transaction option
     */
    protected byte getTxOption()
    {
        // Fixed option 1, the same as both cancel commands.
        return 1;
    }

    /**
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException
    {
        // Delegates unchanged and declares the specific command exceptions.
        super.execute();
    }

    /**
     * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException
    {
        // Passes the target straight to the superclass.
        super.execute(cmdTarget);
    }

    /**
     * @see com.rsa.command.Command#reset()
     */
    public void reset()
    {
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute()
    {
        // Only a null id blocks execution; forceDelete has no effect on readiness.
        if (batchJobId != null)
        {
            // A set id is all that readiness requires.
            return true;
        }

        // Reached while batchJobId is null.
        return false;
    }

    /**
     * @see com.rsa.command.TargetableCommand#prepareBackgroundExecute()
     */
    protected void prepareBackgroundExecute()
        throws CommandException, SystemException
    {
        // Uses the same bean name as performExecute, but fetches the processor separately.
        BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils
            .getBean("BatchJobProcessor");

        // Covers the parse, the lookup and the update of the status.
        try
        {
            // The job is loaded so that its current status can be checked before anything is
            // changed.
            BatchJob job = processor.lookupBatchJob(
                GUID.parse2(batchJobId));

            // The byte status is widened to int for each comparison below.
            byte status = job.getStatus();
            // Without force, only jobs in the finished states 2, 7, 3 and 6 may be deleted
            if (!forceDelete
                && (status != 2)
                && (status != 7)
                && (status != 3)
                && (status != 6))
            {
                // Status 8 or 9 also lands here when force is off. With force off and status 8,
                // this branch throws UNDELETABLE_BEFORE_COMPLETE, so the branch below is never
                // reached.
                throw new InvalidArgumentException(
                    "Cannot delete a job that is not completed or cancelled",
                    "UNDELETABLE_BEFORE_COMPLETE");
            }
            else if (status == 8
                || status == 9)
            {
                // Reached only with force on. For example, force on with status 9 throws here,
                // while force on with status 1 passes and the job is marked 8.
                throw new InvalidArgumentException("Cannot delete a job that "
                    + "is already marked for deletion or currently being "
                    + "deleted", "DELETING_OR_MARKED_FOR_DELETION");
            }

            // Mark the job for deletion
            job.setStatus((byte) 8);
            // Writes the marked status back before performExecute deletes the job.
            processor.updateBatchJob(job, false);
        }
        catch (com.rsa.common.DataNotFoundException dne)
        {
            // Wraps the not-found failure from the parse, lookup or update.
            throw new DataNotFoundException(dne);
        }
        catch (com.rsa.common.InsufficientPrivilegeException ipe)
        {
            // Converts the privilege failure into the command-package type.
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (GUID.UnknownGUIDTypeException ugex)
        {
            // An id with an unknown GUID type stops the command with the key INVALID_GUID before
            // the job is marked.
            throw new InvalidArgumentException(ugex.getMessage(),
                "INVALID_GUID");
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException
    {
        // Obtains the processor again, by the same bean name.
        BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils
            .getBean("BatchJobProcessor");
        // Each failure of the parse or the delete call is translated below.
        try
        {
            // forceDelete is passed to the processor as well as deciding the status check in
            // prepareBackgroundExecute.
            processor.deleteBatchJob(
                GUID.parse2(batchJobId), forceDelete);
        }
        catch (com.rsa.common.DataNotFoundException dne)
        {
            // The not-found failure is wrapped in the command-package type.
            throw new DataNotFoundException(dne);
        }
        catch (com.rsa.common.InvalidArgumentException iae)
        {
            // Unlike prepareBackgroundExecute, which raises its own argument errors, this step
            // wraps the argument error thrown by the processor.
            throw new InvalidArgumentException(iae);
        }
        catch (com.rsa.common.InsufficientPrivilegeException ipe)
        {
            // Privilege failures become the command-package type.
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (GUID.UnknownGUIDTypeException ugex)
        {
            // The parse failure is reported with the key INVALID_GUID.
            throw new InvalidArgumentException(ugex.getMessage(),
                "INVALID_GUID");
        }
    }

    /**
     * Returns the unparsed id.
     */
    public String getBatchJobId()
    {
        // Null until the id has been set.
        return batchJobId;
    }

    /**
     * The format is checked only when both steps parse the id.
     */
    public void setBatchJobId(String batchJobId)
    {
        // Setting null makes the command not ready.
        this.batchJobId = batchJobId;
    }

    /**
     * False unless the setter has turned it on.
     */
    public boolean isForceDelete()
    {
        // Read directly as a field by both steps.
        return forceDelete;
    }

    /**
     * Turning this on skips the finished-state check but not the check for statuses 8 and 9, and
     * the value is also passed to deleteBatchJob.
     */
    public void setForceDelete(boolean forceDelete)
    {
        // Stored as given; reset leaves it unchanged.
        this.forceDelete = forceDelete;
    }
}
