/*
 * Looks up the current status of one batch job by its string id. It stores the answer in
 * batchJobStatus, which getBatchJobStatus then returns. performExecute parses the id, asks the
 * BatchJobProcessor bean for the status and converts checked failures into command-package
 * exceptions. copyResult carries the status, and only the status, over from another instance of
 * this command. reset is empty, so a reused command keeps its previous id and status.
 */
package com.rsa.batchjob;

import com.rsa.batchjob.common.BatchJobStatus;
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
 * This command checks the status of a batch job.
 * </p>
 * 
 */
public final class CheckBatchJobStatusCommand extends TargetableCommand
{
    /** The serial version UID */
    private static final long serialVersionUID = -3923658531026213456L;

    /**
     * The Batch Job to get the status
     */
    private String batchJobId = null;

    /**
     * The Status of the Batch Job
     */
    private BatchJobStatus batchJobStatus = null;

    /**
     * <p>
     * Default constructor.
     * </p>
     */
    public CheckBatchJobStatusCommand()
    {
        // Both the id and the status start as null.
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
        // Returns 0, whereas the cancel and delete commands in this package return 1.
        return 0;
    }

    /**
     * Gets the command category
     * 
     * @see com.rsa.command.Command#getCmdCategory()
     * @return the command category
     */
    protected byte getCmdCategory()
    {
        // Returns the fixed category 70; among the commands shown in this package, only this one
        // overrides getCmdCategory.
        return 70;
    }

    /**
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException
    {
        // Delegates to the superclass, declaring the specific command exceptions for callers.
        super.execute();
    }

    /**
     * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException
    {
        // Passes the target to the superclass unchanged.
        super.execute(cmdTarget);
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute()
    {
        // Readiness depends only on the id being non-null; the status field plays no part.
        if (batchJobId != null)
        {
            // A non-null id is enough to run the lookup.
            return true;
        }

        // Reached while batchJobId is still null.
        return false;
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand tc)
    {
        // Throws ClassCastException if tc is any other command type.
        CheckBatchJobStatusCommand abc = (CheckBatchJobStatusCommand) tc;

        // Only the status is copied; this instance keeps its own batchJobId.
        batchJobStatus = abc.batchJobStatus;
    }

    /**
     * @see com.rsa.command.Command#reset()
     */
    public void reset()
    {
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException
    {
        // The processor bean is fetched by name on every execution.
        BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils
            .getBean("BatchJobProcessor");
        // The handlers below map each checked failure of parsing or lookup.
        try
        {
            // The field is assigned only if both the parse and the lookup succeed; on any
            // exception it keeps its earlier value, null on first use.
            batchJobStatus = processor.checkBatchJobStatus(GUID
                .parse2(batchJobId));
        }
        catch (SystemException se)
        {
            // Unchecked, because performExecute does not declare it; it passes through unwrapped.
            throw se;
        }
        catch (com.rsa.common.DataNotFoundException dne)
        {
            // The common-package not-found exception is wrapped in the command-package type.
            throw new DataNotFoundException(dne);
        }
        catch (com.rsa.common.InsufficientPrivilegeException ipe)
        {
            // The privilege failure is converted to the type that execute declares.
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (GUID.UnknownGUIDTypeException ugex)
        {
            // An id with an unknown GUID type becomes an argument error with the key INVALID_GUID.
            throw new InvalidArgumentException(ugex.getMessage(),
                "INVALID_GUID");
        }
    }

    /**
     * Returns the id as set, without parsing it.
     */
    public String getBatchJobId()
    {
        // Null means the command is not ready to execute.
        return batchJobId;
    }

    /**
     * Any string is accepted here; its format is checked only during performExecute.
     */
    public void setBatchJobId(String batchJobId)
    {
        // Changing the id does not clear an earlier status, because reset is empty.
        this.batchJobId = batchJobId;
    }

    /**
     * Holds the result of the last successful lookup, or a value copied in by copyResult.
     */
    public BatchJobStatus getBatchJobStatus()
    {
        // Null if no lookup has succeeded and nothing has been copied or set.
        return batchJobStatus;
    }

    /**
     * A value set here is overwritten by the next successful performExecute.
     */
    public void setBatchJobStatus(BatchJobStatus batchJobStatus)
    {
        // Stores the reference as given.
        this.batchJobStatus = batchJobStatus;
    }
}
