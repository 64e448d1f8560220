/*
 * Cancels a schedule job by id. The caller sets the id as a string and runs execute or
 * execute(target), and performExecute then parses the id into a GUID and asks the
 * BatchJobProcessor bean to cancel that schedule. Processor-level not-found and privilege
 * exceptions are rewrapped as their command-package counterparts. An id that cannot be parsed
 * becomes an InvalidArgumentException with the code INVALID_GUID. The command has no output field;
 * success is signalled only by returning without an exception.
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
 * Cancel Schedule Job Command -- cancel a previously scheduled ScheduleJob by jobId.
 * <br>
 * <br>
 * Input/Output:
 * <br>
 * <br>
 * Input:
 *        scheduleJobId - Type: String (GUID) -- The id of the ScheduleJob to be canceled
 *        
 *
 */
public final class CancelScheduleJobCommand extends TargetableCommand
{
   private static final long serialVersionUID = -3845658531026213420L;
	// Input/Output parameters   
	private String scheduleJobId = null;  
	
	//// Setters/Getters for Input/Output parameters
	
	public CancelScheduleJobCommand ()
	{
	}	
	
	public String getScheduleJobId ()
	{
		return this.scheduleJobId;
	}
	
	public void setScheduleJobId (String jobId) 
	{
		this.scheduleJobId = jobId;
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
	
	protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException
	{
		BatchJobProcessor jp = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
		try
		{
			// Parsing happens inside the try, so a malformed id surfaces as INVALID_GUID rather
			// than escaping as GUID.UnknownGUIDTypeException.
			jp.cancelSchedule(GUID.parse2(this.scheduleJobId));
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
			throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID");
		}
	}
	
	/**
	 * Only null is rejected here; any non-null string, whatever its form, is left for GUID.parse2
	 * to accept or refuse.
	 */
	protected boolean isReadyToCallExecute()
    {
		return scheduleJobId != null;
	}
	
	public void reset()
    {		
	}
}
