/*
 * Cancels a schedule named by a string id through the BatchJobProcessor bean. Setting the id is
 * the only precondition that isReadyToCallExecute checks. performExecute parses the id with
 * GUID.parse2 and calls cancelSchedule. It converts common-package failures and GUID type errors
 * into command-package exceptions. No result comes back, and reset leaves the id in place.
 */
package com.rsa.batchjob;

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
 * This command cancels a schedule.
 * </p>
 * 
 */
public final class CancelScheduleJobCommand extends TargetableCommand
{
    /** The serial version UID */
    private static final long serialVersionUID = -3845658531026213420L;

    /**
     * The Schedule Job to cancel
     */
    private String scheduleJobId = null;

    /**
     * <p>
     * Default constructor.
     * </p>
     */
    public CancelScheduleJobCommand()
    {
        // Starts with a null schedule id, so the command reports not ready until the setter runs.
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
        // Fixed option 1, shared with the batch-job cancel and delete commands.
        return 1;
    }

    /**
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException
    {
        // Calls straight through; the narrower throws clause lets callers handle not-found,
        // privilege and argument failures separately.
        super.execute();
    }

    /**
     * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException
    {
        // Same as the no-argument form, but hands the given target to the superclass.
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
    protected boolean isReadyToCallExecute() {
        // The id is tested only for null here; its format is checked only when it is parsed.
        if (scheduleJobId != null) {
            // A set id is all this command requires.
            return true;
        }

        // Reached only while scheduleJobId is null.
        return false;
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
        throws DataNotFoundException,
            InsufficientPrivilegeException,
            InvalidArgumentException
    {
        // The processor is looked up by bean name each time performExecute runs.
        BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils
            .getBean("BatchJobProcessor");
        // The handlers below cover both the parse and the cancel call.
        try
        {
            // Parsing happens before the processor call, so an id with an unknown GUID type never
            // reaches cancelSchedule.
            processor.cancelSchedule(
                GUID.parse2(scheduleJobId));
        }
        catch (SystemException se)
        {
            // Unchecked, since performExecute does not declare it; it is rethrown unwrapped.
            throw se;
        }
        catch (com.rsa.common.DataNotFoundException dne)
        {
            // The common-package exception becomes the command-package one imported above.
            throw new DataNotFoundException(dne);
        }
        catch (com.rsa.common.InsufficientPrivilegeException ipe)
        {
            // Wrapped so that the exception type matches what execute declares.
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (GUID.UnknownGUIDTypeException ugex)
        {
            // The parse failure surfaces as an argument error with the key INVALID_GUID and the
            // original message.
            throw new InvalidArgumentException(ugex.getMessage(),
                "INVALID_GUID");
        }
    }

    /**
     * Returns the unparsed string.
     */
    public String getScheduleJobId()
    {
        // Null until a schedule id has been set.
        return scheduleJobId;
    }

    /**
     * No validation happens here; a malformed id fails only during performExecute.
     */
    public void setScheduleJobId(String scheduleJobId)
    {
        // Assigning null returns the command to its not-ready state.
        this.scheduleJobId = scheduleJobId;
    }
}
