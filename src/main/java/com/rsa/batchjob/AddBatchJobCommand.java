package com.rsa.batchjob;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * <p>
 * This command adds a new job to the batch job management system.
 * </p>
 * 
 */
public final class AddBatchJobCommand extends TargetableCommand
{
    /** The serial version UID */
    private static final long serialVersionUID = -3945658531026213418L;

    /**
     * The Batch Job to add
     */
    private BatchJob job = null;

    /**
     * The ID of the job added
     */
    private String jobId = null;

    /**
     * <p>
     * Default constructor.
     * </p>
     */
    public AddBatchJobCommand()
    {
        super();
    }

    public void setJob(BatchJob job)
    {
        this.job = job;
    }

    public BatchJob getJob()
    {
        return job;
    }

    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }

    public String getJobId()
    {
        return jobId;
    }

    /**
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
        throws CommandException, SystemException
    {
        // Overridden only to narrow the declared exceptions; the base class does the dispatch.
        super.execute();
    }

    /**
     * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
        throws CommandException, SystemException
    {
        super.execute(cmdTarget);
    }

    /**
     * @see com.rsa.command.Command#reset()
     */
    public void reset()
    {
        // Clears both the input and the result, so the same instance can be reused for a new add.
        job = null;
        jobId = null;
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute()
    {
        // Execution is allowed only once a job is set; the job ID is an output, not an input.
        if (job != null)
        {
            return true;
        }

        return false;
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand tc)
    {
        // Copies back only the generated ID. The cast fails with ClassCastException if the command
        // passed in is of another type.
        AddBatchJobCommand abc = (AddBatchJobCommand)tc;

        jobId = abc.jobId;
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
        throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    /**
     * <p>
     * Implementation of the add new batch job command.
     * </p>
     * 
     */
    private static final class Executive
    {
        /**
         * <p>
         * Hidden no argument constructor.
         * </p>
         */
        private Executive()
        {
            // Do nothing
        }

        /**
         * <p>
         * Execute the add job.
         * </p>
         * 
         * @param cmd The add batch job command that is being executed.
         * 
         * @throws CommandException The job to add was invalid or could not be added
         * @throws SystemException Fail to add
         */
        public static void execute(AddBatchJobCommand cmd)
            throws CommandException, SystemException
        {
            // The processor is looked up on each call rather than cached.
            BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils
                .getBean("BatchJobProcessor");
            try
            {
                // The resulting GUID's typed form is what callers get back through getJobId.
                GUID result = processor.addBatchJob(cmd.getJob());
                cmd.setJobId(result.getTypedGuid());
            }
            catch (SystemException se)
            {
                // Rethrown unchanged, so it is not caught by a broader catch clause below.
                throw se;
            }
            catch (com.rsa.ims.batchjob.BatchJobFailedException be)
            {
                // Converts the ims-level failure into this package's command exception of the same
                // name.
                throw new BatchJobFailedException(be);
            }
            catch (InsufficientPrivilegeException ipe)
            {
                // Checked exceptions from the processor are wrapped into command-layer types so
                // callers see only command exceptions.
                throw new com.rsa.command.exception.InsufficientPrivilegeException(
                    ipe);
            }
            catch (InvalidArgumentException iae)
            {
                throw new com.rsa.command.exception.InvalidArgumentException(
                    iae);
            }
        }
    }
}
