/*
 * Searches schedule jobs through the BatchJobProcessor bean and keeps the result array on the
 * command. The caller sets the filter, the limit and the basicDetails flag, and reads
 * getScheduleJobs afterwards. isReadyToCallExecute accepts the command only once a filter is set.
 * With basicDetails on, the batch job inside each returned ScheduleJob is replaced through setJob.
 * The array and its ScheduleJob objects stay the ones the processor returned.
 */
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
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

public final class SearchScheduleJobCommand extends TargetableCommand {
	private static final long serialVersionUID = -3922228531126213433L;

	/**
	 * filter
	 */
	private Filter searchFilter;

	/**
	 * scheduleJobs
	 */
	private ScheduleJob[] scheduleJobs;

	/**
	 * limit
	 */
	private int limit;

	/**
	 * Flag if we return only basic details of the batch job
	 */
	private boolean basicDetails;


	@Override
	protected byte getTxOption() {
		return 1;
	}

	@Override
	protected byte getCmdCategory() {
		return 70;
	}

	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget) throws CommandException,
			SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException {

		// The processor bean is looked up by name on every run, and the cast throws if the bean
		// has another type.
		BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils
				.getBean("BatchJobProcessor");

		try {
			scheduleJobs = processor.searchScheduleJob(searchFilter, limit);
			// This differs from the batch job search: the array entries are not replaced. Each
			// ScheduleJob is changed in place, and its nested job becomes a SimpleBatchJob copy.
			if (basicDetails && scheduleJobs != null) {
				for (ScheduleJob job : scheduleJobs) {
					BatchJob bj = job.getJob();
					// A schedule whose job is null is left as it is.
					if (bj != null) {
						job.setJob(new SimpleBatchJob(bj));
					}
				}
			}
		} catch (SystemException se) {
			throw se;
		}
	}

	@Override
	protected boolean isReadyToCallExecute() {
		if (null != getSearchFilter()) {
			return true;
		}
		return false;
	}

	@Override
	protected void copyResult(TargetableCommand tc) {
		// tc must be a SearchScheduleJobCommand. Only the scheduleJobs reference is taken, not the
		// inputs.
		SearchScheduleJobCommand abc = (SearchScheduleJobCommand) tc;
		scheduleJobs = abc.scheduleJobs;
	}

	@Override
	public void reset() {

	}

	/**
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * @param limit
	 *            the limit to set
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * @return the searchFilter
	 */
	public Filter getSearchFilter() {
		return searchFilter;
	}

	/**
	 * @param searchFilter
	 *            the searchFilter to set
	 */
	public void setSearchFilter(Filter searchFilter) {
		this.searchFilter = searchFilter;
	}

	/**
	 * @return the scheduleJobs
	 */
	public ScheduleJob[] getScheduleJobs() {
		return scheduleJobs;
	}

	/**
	 * @param scheduleJobs
	 *            the scheduleJobs to set
	 */
	public void setScheduleJobs(ScheduleJob[] scheduleJobs) {
		this.scheduleJobs = scheduleJobs;
	}
	
	public void setBasicDetails(boolean basicDetails) {
		this.basicDetails = basicDetails;
	}

	public boolean getBasicDetails() {
		return this.basicDetails;
	}
}
