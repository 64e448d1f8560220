package com.rsa.batchjob;

import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * The ScheduleBatchJobCommand is used to add a batch job schedule.
 */
public class ScheduleBatchJobCommand extends TargetableCommand
{
    private static final long serialVersionUID = -3912348531026213250L;

    private ScheduleJob job = null;
    private String jobId = null;

    public void setJob(ScheduleJob job)
    {
        this.job = job;
    }

    public ScheduleJob getJob()
    {
        return this.job;
    }

    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }
    
    public String getJobId()
    {
        return this.jobId;
    }
    
    /**
     * Execute this command.
     * @throws BatchJobFailedException - if batch job submission fails.
     * @throws CommandException - if the command cannot be executed.
     * @throws SystemException - if a serious system-level problem occurs.
     */
    @Override
    public void execute() throws BatchJobFailedException, CommandException, SystemException {
      super.execute();
    }

    /**
     * Execute this command.
     * @param cmdTarget - the CommandTarget.
     * @throws BatchJobFailedException - if batch job submission fails.
     * @throws CommandException - if the command cannot be executed.
     * @throws SystemException - if a serious system-level problem occurs.
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws BatchJobFailedException, 
        CommandException, SystemException{
      super.execute(cmdTarget);
    }
    
    /**
     * Reset this command. Does nothing.
     */
    public void reset() {
    }

    @Override
    protected boolean isReadyToCallExecute() {
      // Only the schedule is required; any jobId already set is replaced after the add.
      if (this.job != null)
        return true;

      return false;
    }

    /**
     * Needs Transaction.
     */
    @Override
    protected byte getTxOption() {
      // Creates data, so a transaction is requested.
      return 1;
    }
    
    /**
     * Copy the command result from tc to this command.
     * @param tc - the source command.
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
      ScheduleBatchJobCommand sbc = (ScheduleBatchJobCommand) tc;
      // The new id is the only result copied back.
      this.jobId = sbc.jobId;
    }

    /**
     * Execute this command.
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    protected void performExecute() throws CommandException, 
        SystemException {
          Executive.execute(this);
    }

    private static final class Executive {
      public static void execute(ScheduleBatchJobCommand cmd) 
          throws CommandException, SystemException {
        BatchJobProcessor processor = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
        try {
          GUID result = processor.addScheduleJob(cmd.getJob());
          // Stores the id as the assigned GUID's typed form, so callers can pass it to the lookup,
          // replace or delete commands.
          cmd.setJobId(result.getTypedGuid());
        } catch(SystemException se) {
          // Rethrown first so that it keeps its own type.
          throw se;
        } catch (com.rsa.ims.batchjob.BatchJobFailedException be) {
          throw new BatchJobFailedException(be);
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
          throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.InvalidArgumentException iae) {
          // Unlike replace, there is no data-not-found case to map here.
          throw new com.rsa.command.exception.InvalidArgumentException(iae);
        } 
      }
    }

}
