/*
 * Looks up the current status of a batch job. The caller sets the job id string, runs execute, and
 * then reads the result from getBatchJobStatus. performExecute parses the id into a GUID, asks the
 * BatchJobProcessor bean for the status and stores it in batchJobStatus. Processor not-found and
 * privilege exceptions are rewrapped as command exceptions, and an unparsable id becomes an
 * InvalidArgumentException with the code INVALID_GUID. copyResult carries only the status from a
 * command run elsewhere back into this instance.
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
 * Check Batch Job Status Command -- check on the status of the job by jobId.
 * <br>
 * <br>
 * Input:
 * batchJobId - Type: String (GUID) - Id of the job
 * <br>
 * <br>
 * Output:
 * batchJobStatus - Type: BatchJobStatus -- The status of the job
 * <br>
 *
 */
public final class CheckBatchJobStatusCommand extends TargetableCommand
{
   private static final long serialVersionUID = -3923658531026213456L;
	// Input/Output parameters   
	private String batchJobId = null;  
	/**
	 * Output field, null until a successful run fills it.
	 */
	private BatchJobStatus batchJobStatus = null;
	
	//// Setters/Getters for Input/Output parameters
	public CheckBatchJobStatusCommand ()
	{
	}	
	
	public String getBatchJobId ()
	{
		return this.batchJobId;
	}
	
	public void setBatchJobId (String jobId) 
	{
		this.batchJobId = jobId;
	}
	
	public BatchJobStatus getBatchJobStatus ()
	{
		return this.batchJobStatus;
	}
	
	public void setBatchJobStatus (BatchJobStatus jobStatus) 
	{
		this.batchJobStatus = jobStatus;
	}
	
	protected byte getTxOption()
    {
		return 0;
	}
	
	protected byte getCmdCategory () 
	{
		return (byte)70; //Command used to query status.
	}
		
	//// Overriding new-style methods 
	
	public void execute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException 
	{
		super.execute();
	}
	
	public void execute(CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException 
	{
		super.execute(target);
	}
		
	//// Overriding protected methods
	
	protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException
	{
		BatchJobProcessor jp = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
		try 
		{
			// If parsing or the lookup throws, this assignment never happens, so batchJobStatus
			// keeps its earlier value, which is null on a fresh command.
			batchJobStatus = jp.checkBatchJobStatus(GUID.parse2(this.batchJobId));		
		}
        catch(SystemException e) 
        {
			throw e;
        }
        catch(com.rsa.common.DataNotFoundException e)
        {
			throw new DataNotFoundException(e);
        }
        catch(com.rsa.common.InsufficientPrivilegeException e)
        {
			throw new InsufficientPrivilegeException(e);
        }
        catch(GUID.UnknownGUIDTypeException e)
        {
        	throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
	}	
		
	protected boolean isReadyToCallExecute()
    {
		return batchJobId != null;
	}
	
	/**
	 * The cast assumes the source is the same command type; only the status is copied, since
	 * batchJobId is input the caller already holds.
	 */
	protected void copyResult (TargetableCommand srcCmd) 
	{
		CheckBatchJobStatusCommand src = (CheckBatchJobStatusCommand)srcCmd;
		this.batchJobStatus = src.batchJobStatus;
	}		
	
	/**
	 * Neither field is cleared, so a reused command still reports the previous status until the
	 * next successful run.
	 */
	public void reset()
    {
		
	}
}
