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
 * Delete Batch Job Command -- delete an existing job in the IMS database.
 * <br>
 * Input parameters:
 * <br>
 * batchJobId - Type: String (GUID) -- id of the job to be deleted
 * forceDelete - Type: boolean -- forced deletion of job
 *
 */
public final class DeleteBatchJobCommand extends TargetableCommand
{
	
   private static final long serialVersionUID = -3945658531026213421L;
   
	// Input/Output parameters   
	private String batchJobId = null;  
	private boolean forceDelete = false;
	
	//// Setters/Getters for Input/Output parameters
	
	/**
	 * Get the id of the job to be deleted
	 * @return String job id.
	 */
	public String getBatchJobId ()
	{
		return this.batchJobId;
	}
	
	/**
	 * Set the id of the job to be deleted
	 * @param jobId Job id
	 */
	public void setBatchJobId (String jobId) 
	{
		this.batchJobId = jobId;
	}
	
	/**
	 * Whether to force delete job that is not yet completed or cancelled
	 * @return boolean - true: force delete; false:otherwise
	 */
	public boolean isForceDelete ()
	{
		return this.forceDelete;
	}
	
	/**
	 * Whether to force delete job that is not yet completed or cancelled
	 * @param force true to force deletion; false otherwise
	 */
	public void setForceDelete (boolean force) 
	{
		this.forceDelete = force;
		
	}
	
	protected byte getTxOption()
    {
		return 1;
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
	
	protected void prepareBackgroundExecute() throws CommandException, SystemException 
	{
		// This runs before the background execution. It validates the job state and marks it
		// before performExecute does the actual delete.
		BatchJobProcessor jp = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
		try
		{
			BatchJob job = jp.lookupBatchJob(GUID.parse2(this.batchJobId));
			// Because of the checks below, a job already in status 8 or 9 is rejected even when
			// forceDelete is set.
			byte btyStatus = job.getStatus();
		
			// without force, only jobs in statuses 2, 7, 3 or 6 may be deleted
			if (!this.forceDelete && btyStatus != 2 && btyStatus != 7 &&
			    btyStatus != 3 && btyStatus != 6)
			{
				throw new InvalidArgumentException ("Cannot delete a job that is not completed or cancelled",
				                                    "UNDELETABLE_BEFORE_COMPLETE");
			}
			
			// 8: marked for deletion, 9: being deleted
			if (btyStatus == 8 || btyStatus == 9)
			{
				throw new InvalidArgumentException ("Cannot delete a job that is already marked for deletion or currently being deleted",
				                                    "DELETING_OR_MARKED_FOR_DELETION");
			}
		   
			// Marks the job with status 8 so that a second delete request fails the check above
			// while this one is still pending.
			job.setStatus((byte) 8);
			// The job is saved with status 8 before the background delete starts, so other lookups
			// see the mark.
			jp.updateBatchJob(job, false);
		 
	    }
         catch (com.rsa.common.DataNotFoundException e) 
         {
            throw new DataNotFoundException(e);
         }
         catch (com.rsa.common.InsufficientPrivilegeException e) 
         {
            throw new InsufficientPrivilegeException(e);
         } 
         catch(GUID.UnknownGUIDTypeException e) 
         {
        	 throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
         } 
	}
	
	protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException
	{
		BatchJobProcessor jp = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
		try
		{
            // The force flag goes to the processor as well, so the processor can apply its own
            // rules for non-terminal jobs.
            jp.deleteBatchJob(GUID.parse2(this.batchJobId), this.forceDelete);
         }
         catch (com.rsa.common.DataNotFoundException e) 
         {
            throw new DataNotFoundException(e);
         } 
         catch(com.rsa.common.InvalidArgumentException e)
         {
         	// Unlike prepareBackgroundExecute, this path also translates the processor's
         	// InvalidArgumentException.
         	throw new InvalidArgumentException(e);
         }
         catch (com.rsa.common.InsufficientPrivilegeException e) 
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
		// Only the id is required; forceDelete defaults to false when it is not set.
		return batchJobId != null;
	}
	
	public void reset()
    {
		
	}
}
