/*
 * Command-level exception that wraps the processor package's exception of the same simple name,
 * handing it to CommandException as the nested cause.
 */
package com.rsa.batchjob;

import com.rsa.command.CommandException;

/**
 * Commandized exception wrapper -- thrown by AddBatchJob command.
 *
 */
public class BatchJobFailedException extends CommandException
{
   private static final long serialVersionUID = -6224025001083974175L;
	public BatchJobFailedException ()
	{
	}
	
	public BatchJobFailedException (com.rsa.ims.batchjob.BatchJobFailedException rootCause)
	{
		super (rootCause);
	}
}
