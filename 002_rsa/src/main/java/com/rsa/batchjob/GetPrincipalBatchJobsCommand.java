package com.rsa.batchjob;

import com.rsa.batchjob.common.BatchJob;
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
 * GetPrincipalBatchJobsCommand -- get all the BatchJobs submitted by the 
 * specified Principal.
 * <br>
 * <br>
 * Input/Output:
 * <br>
 * <br>
 * Input:
 *        principal - Type: String (GUID) - The principal the jobs are associated with.
 *        category - Type String -- the category to which the jobs belongs, if not specified, all the jobs will be returned.
 *        basicDetails - return basic info ONLY for the jobs.
 * <br>
 * Output:
 * <br>
 *        batchJobs - Type: BatchJob[] -- All the jobs associated with the principal.       
 *
 */
public final class GetPrincipalBatchJobsCommand extends TargetableCommand
{
	// Input/Output parameters   
	private String principal = null;
	private String category =null;
	private static final long serialVersionUID = -7795713600964272345L;
	private BatchJob[] batchJobs = null;
	/**
	 * Defaults to false, so full job details are returned unless basic details are asked for.
	 */
	private boolean basicDetails;

	//// Setters/Getters for Input/Output parameters
	
	public GetPrincipalBatchJobsCommand ()
	{
	}
	
	
	public String getPrincipal ()
	{
		return this.principal;
	}
	
	public void setPrincipal (String prin)
	{
		this.principal = prin;
	}
	
	/**
	 * Get the category of the batch jobs.  Null category means all the batch jobs
	 * @return category of the batch jobs
	 */
	public String getCategory ()
	{
		return this.category;
	}
	
	/**
	 * Set the category of the batchjob.  Null value means all the jobs
	 * @param cate job category
	 */
	public void setCategory (String cate)
	{
		this.category = cate;
	}
	
	public BatchJob[] getBatchJobs ()
	{
		return this.batchJobs;
	}
	
	public void setBatchJobs (BatchJob[] job) 
	{
		this.batchJobs = job;
	}
	
	/**
	 * Set whether only basic details of the batch jobs are required.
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
			// Category 70 marks a status or query command, matching CheckBatchJobStatusCommand.
			return (byte)70; // command used to query status
		}	
		
	// not implemented methods in super class
		
	public void reset()
    {
		this.principal = null;
		this.batchJobs = null;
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
			// A null category is passed through as is; per the accessor comments, it means jobs of
			// every category.
			this.batchJobs = jp.getPrincipalBatchJobs(GUID.parse2(this.principal), this.category);
			//basic info was required
			if (this.basicDetails && null != this.batchJobs)
			{
				// Entries are replaced in place in the returned array, each by a SimpleBatchJob
				// built from the full job. Null entries are kept as null.
				for(int i=0; i< this.batchJobs.length; i++)
				{
					if (null != this.batchJobs[i])
						this.batchJobs[i] = new SimpleBatchJob (this.batchJobs[i]);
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
        	// Only an unknown GUID type in the principal id is reported as INVALID_GUID.
        	throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }

	}
	
	protected void copyResult (TargetableCommand srcCmd) 
	{
		GetPrincipalBatchJobsCommand src = (GetPrincipalBatchJobsCommand)srcCmd;
		// Only the result array is copied back; the principal, category and basicDetails inputs
		// keep the caller's values.
		this.batchJobs = src.batchJobs;
	}		
	
	protected boolean isReadyToCallExecute()
    {
		// Only the principal is required; a null category and the basicDetails default of false
		// are both allowed.
		return principal != null;
	}

}
