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
 * Cancel Batch Job Command -- cancel a previously scheduled BatchJob by jobId.
 * <br>
 * Input parameter:
 * <br>
 *        batchJobId - Type: String (a GUID) - The Guid for the job to be canceled.
 *
 */
public final class CancelBatchJobCommand extends TargetableCommand
{
	// Input/Output parameters
	private String batchJobId = null;
	private static final long serialVersionUID = -3245658531026223419L;

	/**
	 * Creates a new instance of this class.
	 *
	 */
	public CancelBatchJobCommand()
	{
	}

	/**
	 * Returns the transaction option of this command.
	 *
	 * @return  byte The transaction option of this command
	 */
	protected byte getTxOption()
	{
		// Cancelling writes to the store, so this returns the transaction option 1; the read-only
		// status query returns 0.
		return 1;
	}

	//// Overriding new-style methods

	/**
	 * Used to execute this command in-process.
	 * <br>
	 * Related base classes:
	 * <li>com.rsa.command.TargetableCommand </li>
	 * @exception DataNotFoundException
	 *            The job to be cancelled does not exist.
	 * @exception InsufficientPrivilegeException InsufficientPrivilegeException
	 *            Executing principal does not have privilege to perform the operation
	 * @exception  InvalidArgumentException InvalidArgumentException -- The specified GUID is invalid.
	 * @exception  CommandException Standard command exception -- please check the nested cause of the exception or any of its sub class of "CommandException"
	 * @exception SystemException - System error.  Check the nested exception for details
	 */
	public void execute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException
	{
		super.execute();
	}

	/**
	 * Used to execute this command on the given target.
	 * <br>
	 * Related base classes:
	 * <li>com.rsa.command.TargetableCommand </li>
	 * @param target the component where this command should be executed on.
	 * @exception DataNotFoundException
	 *            The job to be cancelled does not exist.
	 * @exception InsufficientPrivilegeException InsufficientPrivilegeException
	 *            Executing principal does not have privilege to perform the operation
	 * @exception  InvalidArgumentException InvalidArgumentException -- The specified GUID is invalid.
	 * @exception  CommandException Standard command exception -- please check the nested cause of the exception or any of its sub class of "CommandException"
	 * @exception SystemException - System error.  Check the nested exception for details
	 */
	public void execute(CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException
	{
		super.execute(target);
	}

	//// Overriding protected methods

	/**
	 * Used to process the business logic behind <code>execute()</code> or <code>execute(target)</code>.
	 * <br>
	 * Related base classes:
	 * <li>com.rsa.command.TargetableCommand </li>
	 * @exception  DataNotFoundException
	 *            The job to be cancelled does not exist.
	 * @exception  InsufficientPrivilegeException
	 *            Executing principal does not have privilege to perform the operation
	 * @exception  InvalidArgumentException
 	 *            The specified GUID is invalid.
	 */
	protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException
	{
		BatchJobProcessor jp = (BatchJobProcessor) ComponentUtils.getBean("BatchJobProcessor");
		try
		{
            // parse2 turns the string id into a GUID; a string of an unknown GUID type ends up in
            // the INVALID_GUID branch.
            jp.cancelBatchJob(GUID.parse2(this.batchJobId));
		} catch(SystemException e)
		{
			// Rethrown as is; the three clauses below only translate common-package exceptions
			// into their command-package counterparts.
			throw e;
		} catch(com.rsa.common.DataNotFoundException e)
		{
			throw new DataNotFoundException(e);
		} catch(com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new InsufficientPrivilegeException(e);
		} catch(GUID.UnknownGUIDTypeException e)
		{
			// Only the message of the parse error is kept, not the exception itself, under the
			// error code INVALID_GUID.
			throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID");
		}
	}

	protected boolean isReadyToCallExecute()
	{
		// A null id blocks execution; an empty or malformed id passes this check and fails later
		// at parse time.
		return batchJobId != null;
	}


	//// Overriding not implemented methods in super class

	/**
	 * Nothing is reset for this command.
	 * <br>
	 * Related base classes:
	 * <li>com.rsa.command.TargetableCommand </li>
	 */
	public void reset()
	{
	}

	//// Setters/Getters for Input/Output parameters

	public String getBatchJobId()
	{
		return this.batchJobId;
	}

	public void setBatchJobId(String id)
	{
		this.batchJobId = id;
	}

}
