/*
 * Saves changes to an existing schedule job through the BatchJobProcessor bean and records the id
 * of the stored job. The caller sets the job and runs an execute overload. performExecute hands
 * off to the nested Executive, which calls updateScheduleJob and writes the returned object's
 * typed GUID into jobId.
 */
package com.rsa.batchjob;

import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

public class ReplaceScheduleCommand extends TargetableCommand {

	private static final long serialVersionUID = -3945658531026213250L;

	private ScheduleJob job = null;

	/**
	 * Output rather than input: execution overwrites whatever the caller set here.
	 */
	private String jobId = null;

	public void setJob(ScheduleJob job) {
		this.job = job;
	}

	public ScheduleJob getJob() {
		return this.job;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobId() {
		return this.jobId;
	}

	public void execute() throws BatchJobFailedException, CommandException,
			SystemException {
		super.execute();
	}

	public void execute(final CommandTarget target)
			throws BatchJobFailedException, CommandException, SystemException {
		super.execute(target);
	}

	public void reset() {
	}

	/**
	 * Readiness depends on the job only, since jobId is produced by the run.
	 */
	protected boolean isReadyToCallExecute() {
		return this.job != null;
	}

	protected byte getTxOption() {
		return 0;
	}

	protected void copyResult(TargetableCommand command) {
		this.jobId = ((ReplaceScheduleCommand) command).jobId;
	}

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * Holds no state of its own and does the work through the command's own getters and setters.
	 */
	private static final class Executive {
		public static void execute(final ReplaceScheduleCommand command)
				throws CommandException, SystemException {
			BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils
					.getBean("BatchJobProcessor");
			try {
				command.setJobId(processor.updateScheduleJob(command.getJob())
						.getTypedGuid());
			} catch (com.rsa.common.SystemException e) {
				// Passed on unchanged; each checked lower-level exception below, including a
				// not-found error for the job, is rewrapped in the matching command-layer type.
				throw e;
			} catch (com.rsa.ims.batchjob.BatchJobFailedException e) {
				throw new BatchJobFailedException(e);
			} catch (InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			} catch (InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}
		}
	}

}
