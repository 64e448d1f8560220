/*
 * Runs a filtered search for schedule jobs through the BatchJobProcessor bean and keeps the
 * resulting array. The caller sets a filter and optionally a limit and basicDetails, then runs an
 * execute overload. performExecute passes filter and limit to the processor. With basic details,
 * it walks the returned schedule jobs and replaces the batch job inside each with a SimpleBatchJob
 * built from it.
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

    private Filter            searchFilter;
    private ScheduleJob[]        scheduleJobs;
    /**
     * Given to the processor as is; an unset limit is 0, and its meaning is up to the processor.
     */
    private int               limit;
    private boolean           basicDetails;
    private static final long serialVersionUID = -3922228531126213433L;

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

            scheduleJobs = processor.searchScheduleJob(searchFilter,limit);
            // Skipped when the search returned null; each schedule job is changed in place through
            // setJob, so the array and its elements remain those the processor returned.
            if(basicDetails && scheduleJobs != null)
            {
                for(ScheduleJob scheduleJob : scheduleJobs)
                {
                    BatchJob batchJob = scheduleJob.getJob();
                    // A schedule job with no batch job is left as it is rather than wrapping null.
                    if(batchJob != null)
                    {
                        scheduleJob.setJob(new SimpleBatchJob(batchJob));
                    }
                }       
            }
        }
        catch (com.rsa.common.SystemException e) {
            // Passed on unchanged; nothing else is caught here.
            throw e;
        }
    }

    protected boolean isReadyToCallExecute() {
        return searchFilter != null;
    }

    /**
     * Copies only the result array reference, so both commands then share one array.
     */
    protected void copyResult(TargetableCommand command) {
        scheduleJobs = ((SearchScheduleJobCommand)command).scheduleJobs; 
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

    public ScheduleJob[] getScheduleJobs()
    {
        return scheduleJobs;
    }

    public void setScheduleJobs(ScheduleJob[] scheduleJobs)
    {
        this.scheduleJobs = scheduleJobs;
    }

    public void setBasicDetails(boolean basicDetails) {
        this.basicDetails = basicDetails;
    }

    public boolean getBasicDetails()
    {
        return basicDetails;
    }
}
