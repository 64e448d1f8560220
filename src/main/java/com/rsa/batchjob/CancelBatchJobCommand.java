/*
 * Cancels one batch job named by a string id. The caller sets the id, and isReadyToCallExecute
 * reports readiness only once it is non-null. performExecute parses the id into a GUID and asks
 * the BatchJobProcessor bean to cancel that job. It translates the common-package not-found and
 * privilege exceptions, and GUID type errors, into the command-package exceptions that execute
 * declares. The command produces no result, so no copyResult override is needed.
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
 * This command cancels a job in the batch job management system.
 * </p>
 * 
 */
public final class CancelBatchJobCommand extends TargetableCommand
{
    /** The serial version UID */
    private static final long serialVersionUID = -3245658531026223419L;

    /**
     * The Batch Job to cancel
     */
    private String batchJobId = null;

    /**
     * <p>
     * Default constructor.
     * </p>
     */
    public CancelBatchJobCommand()
    {
        // Adds no setup of its own; the batch job id stays null until setBatchJobId is called.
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
        // Returns the fixed option 1, the same value the schedule-cancel and delete commands
        // return; the status check returns 0.
        return 1;
    }

    /**
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException
    {
        // Delegates unchanged; the override only declares the specific command exceptions so that
        // callers can catch them.
        super.execute();
    }

    /**
     * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, CommandException, SystemException
    {
        // Behaves like the no-argument form but passes the target through to the superclass.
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
        // Only null blocks execution; a non-null id with an unknown GUID type is caught later,
        // when performExecute parses it.
        if (batchJobId != null) {
            // A non-null id is the only input this command needs.
            return true;
        }

        // Reached only while batchJobId is still null.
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
        // Fetches the processor by bean name on every run rather than keeping it in a field; the
        // cast fails if that bean has another type.
        BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils
            .getBean("BatchJobProcessor");
        // Each checked failure of the parse or the cancel call is mapped to a command-package
        // exception below.
        try
        {
            // The string id is parsed into a GUID first, so a bad id fails before the processor is
            // asked to cancel anything.
            processor.cancelBatchJob(
                GUID.parse2(batchJobId));
        }
        catch (SystemException se)
        {
            // performExecute declares no SystemException, so it is unchecked; this clause passes
            // it up without wrapping.
            throw se;
        }
        catch (com.rsa.common.DataNotFoundException dne)
        {
            // Wraps the common-package exception; the unqualified name here refers to the
            // command-package import.
            throw new DataNotFoundException(dne);
        }
        catch (com.rsa.common.InsufficientPrivilegeException ipe)
        {
            // Converts the privilege failure into the command-package type that execute declares.
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (GUID.UnknownGUIDTypeException ugex)
        {
            // Keeps the parser's message and adds the key INVALID_GUID.
            throw new InvalidArgumentException(ugex.getMessage(),
                "INVALID_GUID");
        }
    }

    /**
     * Returns the id exactly as it was set, unparsed.
     */
    public String getBatchJobId()
    {
        // May still be null if the setter was never called.
        return batchJobId;
    }

    /**
     * Parsing is deferred to performExecute, so any string is accepted here.
     */
    public void setBatchJobId(String batchJobId)
    {
        // Setting null makes isReadyToCallExecute report false again.
        this.batchJobId = batchJobId;
    }
}
