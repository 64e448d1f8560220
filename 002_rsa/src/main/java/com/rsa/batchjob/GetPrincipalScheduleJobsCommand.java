package com.rsa.batchjob;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.batchjob.common.SimpleBatchJob;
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
 * Get Principal Schedule Jobs Command -- get all the ScheduledJobs associated with a specified Principal.
 * <br>
 * <br>
 * Input/Output:
 * <br>
 * <br>
 * Input:
 *        principal - Type: String (GUID) - The id of the principal the jobs associated with.
 *        category - Type String -- The category to which the schedule jobs belongs, if not specified, all the jobs are returned
 *        basicDetails - Type boolean - Whether basic info or full info returned -- default is full.
 * <br>
 * Output:
 * <br>
 *        scheduleJobs - Type: ScheduleJob[] -- all the scheduled jobs associated with the principal   
 *
 */
public final class GetPrincipalScheduleJobsCommand extends TargetableCommand
{
	private static final long serialVersionUID = -7495713600964272346L;
	// Input/Output parameters   
	private String principal = null;
	private String category = null;
	private ScheduleJob[] scheduleJobs = null;
	private boolean basicDetails ; 
	
	//// Setters/Getters for Input/Output parameters
	
	/**
	 * Default constructor
	 */
	public GetPrincipalScheduleJobsCommand ()
	{
	}
	
	/**
	 * Get the principal id
	 * @return String principal id
	 */
	public String getPrincipal ()
	{
		return this.principal;
	}
	
	/**
	 * Set the principal id
	 * @param prin principal id
	 */
	public void setPrincipal (String prin)
	{
		this.principal = prin;
	}
	
	/**
	 * Get the category of the schedule job.  Null category means all the schedule jobs
	 * @return category of the schedule job
	 */
	public String getCategory ()
	{
		return this.category;
	}
	
	/**
	 * Set the category of the schedulejob.  Null value means all the jobs
	 * @param cate job category
	 */
	public void setCategory (String cate)
	{
		this.category = cate;
	}
	/**
	 * Get all the schedule jobs associated with the specified principal
	 * @return schedule jobs associated with the prin
	 */
	public ScheduleJob[] getScheduleJobs ()
	{
		return this.scheduleJobs;
	}
	
	/**
	 * Set the schedule jobs
	 * @param jobs new set of schedule jobs
	 */
	public void setScheduleJobs (ScheduleJob[] jobs) 
	{
		this.scheduleJobs = jobs;
	}
	
	/**
	 * Set whether only basic details of the schedule jobs are required
	 * @param basics basic details
	 */
	public void setBasicDetails(boolean basics)
	{
		this.basicDetails = basics;
	}
	/**
	 * Determines whether basic details of the job is required
	 * @return boolean True if basic details only required; False otherwise
	 */
	
	public boolean getBasicDetails()
	{
		return this.basicDetails;
	}
	
	protected byte getTxOption()
    {
		return 0;
	}
	
		protected byte getCmdCategory () 
		{
			return (byte)70; // command used to query status
		}	
		
	// not implemented methods in super class
	public void reset()
    {
		this.principal = null;
		this.scheduleJobs = null;
		// basicDetails is not reset, so a true value carries over to the next run of the same
		// instance.
		this.category = null;
	}	
	
	// Overriding new-style methods 
	
	public void execute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, CommandException, SystemException 
	{
		super.execute();
	}
	
	public void execute(CommandTarget target) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, CommandException, SystemException 
	{
		super.execute(target);		
	}
	
	// Overriding protected methods
	
	protected void performExecute() throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
	{
		
		BatchJobProcessor jp = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
		try
		{
			// A null category is passed through; per the accessor comments, it returns schedule
			// jobs of every category.
			this.scheduleJobs = jp.getPrincipalScheduleJobs(GUID.parse2(this.principal), this.category);
			//basic info was required
			if (this.basicDetails && null != this.scheduleJobs)
			{
				// The array itself is kept; only the job wrapped inside each schedule entry is
				// reduced to a SimpleBatchJob. A null element in the array would fail here with a
				// NullPointerException, which no catch clause handles.
				for(ScheduleJob job: this.scheduleJobs)
				{
					BatchJob bJob = job.getJob();
					// Schedule entries without a job are left unchanged.
					if (null != bJob)
						job.setJob(new SimpleBatchJob (bJob));
				}
			}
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
	
	protected void copyResult (TargetableCommand srcCmd) 
	{
		GetPrincipalScheduleJobsCommand src = (GetPrincipalScheduleJobsCommand)srcCmd;
		// Only the scheduleJobs output is copied back; the inputs keep the caller's values.
		this.scheduleJobs = src.scheduleJobs;
	}		
	
	protected boolean isReadyToCallExecute()
    {
		// A null principal blocks execution; a malformed one fails at parse time as INVALID_GUID.
		return principal != null;
	}	
}
