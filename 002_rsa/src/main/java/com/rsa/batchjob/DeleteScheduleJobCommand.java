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
 * Delete Schedule Job Command -- delete a previously submitted ScheduleJob by jobId.
 * <br>
 * <br>
 * Input:
 * <br>
 *        scheduleJobId - Type: String (GUID) - The id of the job to be deleted.
 *        forceDelete - Type: boolean -- whether it is forced delete or not     
 *        
 *
 */
public final class DeleteScheduleJobCommand extends TargetableCommand
{
   private static final long serialVersionUID = -3945658531026213422L;
	// Input/Output parameters   
	private String scheduleJobId = null; 
	private boolean forceDelete = false;
	
	//// Setters/Getters for Input/Output parameters
	
	public DeleteScheduleJobCommand ()
	{
	}	
	
	/**
	 * Get the id of the schedule job required to be deleted
	 * @return String Job Id
	 */
	public String getScheduleJobId ()
	{
		return this.scheduleJobId;
	}
	
	/**
	 * Set the id of the schedule job required to be deleted
	 * @param jobId
	 */
	public void setScheduleJobId (String jobId) 
	{
		this.scheduleJobId = jobId;
	}
	
	/**
	 * Determine whether the deletion is forced on non-terminal schedule jobs
	 * @return boolean Whether it is forced or not
	 */
	public boolean isForceDelete () 
	{
		return this.forceDelete;
	}
	
	/**
	 * Forced deletion when job is not in terminal state
	 * @param force Set to delete the job, no matter what.
	 */
	public void setForceDelete (boolean force)
	{
		this.forceDelete = force;
	}
	
	//// Overriding new-style methods 
	protected byte getTxOption()
    {
		return 1;
	}
	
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
			// Force and state rules for schedule jobs are applied by the processor; this command
			// only passes the flag through.
			jp.deleteScheduleJob(GUID.parse2(this.scheduleJobId), this.forceDelete);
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
        catch(com.rsa.common.InvalidArgumentException e)
        {
			// The processor's InvalidArgumentException is wrapped whole, which keeps its cause. A
			// GUID parse error instead keeps only the message.
			throw new InvalidArgumentException(e);
		}
        catch(GUID.UnknownGUIDTypeException e)
        {
        	throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID");
        }
	}
	
	protected boolean isReadyToCallExecute()
    {
		// Only the id is required, and forceDelete defaults to false. reset clears neither field.
		return scheduleJobId != null;
	}
		
	
	public void reset()
    {		
	}
}
