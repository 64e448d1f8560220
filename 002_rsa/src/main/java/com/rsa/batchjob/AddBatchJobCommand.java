package com.rsa.batchjob;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * Add Batch Job Command -- add a new job to the IMS database.
 * <br>
 * <br>
 * Input/Output:
 * <br>
 * <br>
 *
 *        job - Type: BatchJob -- The job to be added
 *        jobId - Type: String (GUID) (output param) -- the assigned id of the job
 *
 */
public final class AddBatchJobCommand extends TargetableCommand
{
	
   private static final long serialVersionUID = -3945658531026213418L;
	// Input/Output parameters   
	private BatchJob job = null;   
	private String jobId = null;  
	
	//// Setters/Getters for Input/Output parameters
	
    /**
     * Set the job parameter
     * @param job  job object
     */
	public void setJob (BatchJob job)
	{
		this.job = job;
	}
	
    /**
     * Get the job parameter
     * @return BatchJob    job object
     */
	
	public BatchJob getJob ()
	{
		return this.job;
	}

	/**
	 * Set the jobId parameter
	 * @param jobId  The newly assigned id for the job
	 */
	
	public void setJobId (String jobId)
	{
		this.jobId = jobId;
	}
	
	/**
	 * Get the jobId parameter
	 * @return String      the newly assigned job id
	 */
	
	public String getJobId () 
	{
		return this.jobId;
	}
	
	//// Overriding new-style methods 
	
	public void execute() throws CommandException, SystemException 
	{
		super.execute();
	}
	
	public void execute(CommandTarget target) throws CommandException, SystemException 
	{
		super.execute(target);		
	}
	//// Overriding protected methods
	
	protected void performExecute() throws CommandException, SystemException 
	{
		// The work is done in a static nested class that takes the command as an argument, so all
		// reads and writes go through the public getters and setters.
		Executive.execute(this);
	}
	
	protected void copyResult (TargetableCommand srcCmd) 
	{
		// Only jobId is copied back; the job input stays as the caller set it.
		AddBatchJobCommand src = (AddBatchJobCommand)srcCmd;
		this.jobId = src.jobId;
	}
	
	protected boolean isReadyToCallExecute() 
    {
		// A null job is the only input that blocks execution; jobId is output only and is never
		// checked here.
		return job != null;
	}		
	
	//// Overriding not implemented methods in super class	
	
	public void reset() 
    {
		// Clears both input and output, so the job must be set again before the next execute.
		job = null;
		jobId = null;
	}
	
	//// Executive class containing static method to do the work
	
	private static final class Executive
	{
		public static void execute (AddBatchJobCommand cmd) throws CommandException, SystemException
		{
			BatchJobProcessor jp = (BatchJobProcessor) ComponentUtils.getBean ("BatchJobProcessor");
			try
			{
				// The id returned by the processor is stored on this command instance; copyResult
				// then carries it back when the command ran on another target.
				cmd.setJobId(jp.addBatchJob (cmd.getJob()).getTypedGuid());
			} 
            catch(SystemException e)
            {
				// SystemException is rethrown unchanged so it is not caught by the wrapping
				// clauses below.
				throw e;
			}
            catch(com.rsa.ims.batchjob.BatchJobFailedException e)
            {
				// The processor's exception is wrapped in this package's command-level exception
				// of the same simple name.
				throw new BatchJobFailedException (e);
			}
            catch(com.rsa.common.InsufficientPrivilegeException e)
            {
				throw new com.rsa.command.exception.InsufficientPrivilegeException (e);
			}
            catch(com.rsa.common.InvalidArgumentException e)
            {
            	throw new com.rsa.command.exception.InvalidArgumentException (e);
            }
		}	
	}
}
