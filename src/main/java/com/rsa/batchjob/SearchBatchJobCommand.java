/*
 * Searches batch jobs through the BatchJobProcessor bean and keeps the result array on the
 * command. The caller sets the filter, the limit and the basicDetails flag, and reads getBatchJobs
 * afterwards. isReadyToCallExecute accepts the command only once a filter is set. performExecute
 * reads all three inputs, so they must be set before it runs. With basicDetails on, each found job
 * is swapped for a SimpleBatchJob built from it.
 */
package com.rsa.batchjob;

import com.rsa.batchjob.common.BatchJob;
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

public final class SearchBatchJobCommand extends TargetableCommand {
	private static final long serialVersionUID = -3945458531126213433L;

	/**
	 * filter
	 */
	private Filter searchFilter;

	/**
	 * batchJobs
	 */
	private BatchJob[] batchJobs;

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

		// The processor is fetched from the component registry by name on every run. The cast
		// throws ClassCastException if that bean is another type.
		BatchJobProcessor processor = (BatchJobProcessor) ComponentUtils
				.getBean("BatchJobProcessor");

		try {
			// limit is passed through unchanged, and it is 0 when setLimit was never called.
			batchJobs = processor.searchBatchJob(searchFilter, limit);
			// A null result stays null. Null entries are left in place, and each other entry is
			// replaced in its own slot, so the array length and order are kept.
			if (basicDetails && batchJobs != null) {
				for (int i = 0; i < batchJobs.length; i++) {
					if (batchJobs[i] != null) {
						batchJobs[i] = new SimpleBatchJob(batchJobs[i]);
					}
				}
			}
			
		} 
		
		catch (SystemException se) {
			throw se;
		}
		
		
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// check the input parameters
		if (null != getSearchFilter()) {
			return true;
		}
		return false;
	}

	@Override
	protected void copyResult(TargetableCommand tc) {
		// tc must be a SearchBatchJobCommand or the cast throws. Only the result array reference
		// is copied; the filter, limit and flag are not.
		SearchBatchJobCommand abc = (SearchBatchJobCommand) tc;
		batchJobs = abc.batchJobs;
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
	 * @return the batchJobs
	 */
	public BatchJob[] getBatchJobs() {
		return batchJobs;
	}

	/**
	 * @param batchJobs
	 *            the batchJobs to set
	 */
	public void setBatchJobs(BatchJob[] batchJobs) {
		this.batchJobs = batchJobs;
	}
	
	public void setBasicDetails(boolean basicDetails) {
		this.basicDetails = basicDetails;
	}
	
	public boolean getBasicDetails() {
		return this.basicDetails;
	}
}
