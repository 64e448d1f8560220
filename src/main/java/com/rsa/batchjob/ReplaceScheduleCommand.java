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
 * The ReplaceScheduleCommand is used to replace the batch job
 * schedule information.
 */
public class ReplaceScheduleCommand extends TargetableCommand
{
    private static final long serialVersionUID = -3945658531026213250L;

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
     * @throws BatchJobFailedException - if the batch job update fails.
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
     * @throws BatchJobFailedException - if the batch job update fails.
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
      // Only the schedule is required; jobId is an output and is overwritten after the update.
      if (this.job != null)
        return true;

      return false;
    }

    /**
     * Needs Transaction.
     */
    @Override
    protected byte getTxOption() {
      // Writes data, so a transaction is requested.
      return 1;
    }
    
    /**
     * Copy the command result from tc to this command.
     * @param tc - TargetableCommand
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
      ReplaceScheduleCommand rsc = (ReplaceScheduleCommand) tc;
      // Copies back the id set by the executed command, which is this command's only result.
      this.jobId = rsc.jobId;
    }

    /**
     * Execute this command.
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    protected void performExecute() throws CommandException, 
        SystemException {
          // The work is done in the nested Executive class, which only uses the command's public
          // accessors.
          Executive.execute(this);
    }

    private static final class Executive {
      public static void execute(ReplaceScheduleCommand cmd) 
          throws CommandException, SystemException {
        BatchJobProcessor processor = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
        try {
          GUID result = processor.updateScheduleJob(cmd.getJob());
          // Stores the id as the returned GUID's typed form, which is a String.
          cmd.setJobId(result.getTypedGuid());
        } catch(SystemException se) {
          // Rethrown first so that it keeps its own type and is not wrapped.
          throw se;
        } catch (com.rsa.ims.batchjob.BatchJobFailedException be) {
          // The processor's batch-job failure is rewrapped as this package's
          // BatchJobFailedException.
          throw new BatchJobFailedException(be);
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
          throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.InvalidArgumentException iae) {
          throw new com.rsa.command.exception.InvalidArgumentException(iae);
        } catch (com.rsa.common.DataNotFoundException dne) {
          throw new com.rsa.command.exception.DataNotFoundException(dne);
        }
      }
    }

}
