/*
 * Runs a filtered search for batch jobs through the BatchJobProcessor bean and keeps the resulting
 * array. The caller sets a filter and optionally a limit and basicDetails, then runs an execute
 * overload. performExecute passes filter and limit straight to the processor. With basic details,
 * it replaces each entry of the returned array in place with a SimpleBatchJob built from it.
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

    private Filter      searchFilter;
    private BatchJob[]        batchJobs;
    /**
     * Handed to the processor unchanged; it is 0 when never set, and how 0 is treated rests with
     * the processor.
     */
    private int         limit;
    private boolean basicDetails;
    private static final long   serialVersionUID = -3945458531126213433L;

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory(){
        return 70;
    }

    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    public void execute(final CommandTarget target) throws CommandException,
            SystemException {
        super.execute(target);
    }

    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException {
        BatchJobProcessor processor = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
        try {  

            batchJobs = processor.searchBatchJob(searchFilter,limit);
            // Skipped when the search gave null; null entries inside the array are left in place,
            // so with three results where the second is null only the first and third are
            // rewritten.
            if(basicDetails && batchJobs != null)
            {
                for(int index = 0; index < batchJobs.length; index ++)
                {
                    if(batchJobs[index] != null)
                    {
                        batchJobs[index] = new SimpleBatchJob(batchJobs[index]);
                    }
                }
            }
        }
        catch (com.rsa.common.SystemException e) {
            // Passed on unchanged; no other exception is caught here.
            throw e;
        }
    }

    protected boolean isReadyToCallExecute() {
        // A filter is required; limit and basicDetails fall back to 0 and false.
        return searchFilter != null;
    }

    protected void copyResult(TargetableCommand command) {
        batchJobs = ((SearchBatchJobCommand)command).batchJobs; 
    }

        public void reset() {
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Filter getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(Filter filter) {
        this.searchFilter = filter;
    }

    public BatchJob[] getBatchJobs()
    {
        return batchJobs;
    }

    public void setBatchJobs(BatchJob[] batchJobs)
    {
        this.batchJobs = batchJobs;
    }

    public void setBasicDetails(boolean basicDetails) {
        this.basicDetails = basicDetails;
    }

    public boolean getBasicDetails()
    {
        return basicDetails;
    }
}
