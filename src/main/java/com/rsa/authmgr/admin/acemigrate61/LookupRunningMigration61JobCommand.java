/*
 * Finds a batch job in the Ace61MigrationBatchJob category whose status is 0 or 1, which the
 * filter comment calls ready or running, and keeps it as the command's result, or null if none
 * matches. The nested Executive builds the search filter and queries the BatchJobProcessor bean.
 * copyResult then moves the found job from the executed instance to the caller's instance. At most
 * the first returned job is kept.
 */
package com.rsa.authmgr.admin.acemigrate61;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command that returns to the caller an existing migration job that is
 * ready or running, or null if there is none.
 * 
 */
public class LookupRunningMigration61JobCommand extends TargetableCommand {

    private static final long serialVersionUID = -8787117788187789994L;
    
    /**
     * Result of the lookup; null means no ready or running migration job was found.
     */
    private BatchJob batchJob = null;

    protected byte getTxOption() {
        return 0;
    }

    /**
     * Category 70, while the data and log submit commands use 65 and the pre-migration command
     * uses 66.
     */
    protected byte getCmdCategory() {
        return 70;
    }

    @Override
    public void execute() throws CommandException, SystemException,
            InvalidArgumentException {
        
        // This override, like the targeted one below, only delegates to the superclass.
        super.execute();
    }
    
    @Override
    public void execute(CommandTarget cmdTarget) throws CommandException,
        SystemException, InvalidArgumentException {
        
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        
        Executive.execute(this);
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // No actions are performed, this command can be executed when idle
        return true;
    }

    @Override
    public void reset() {
        // Clears the result only, since the command takes no input.
        this.batchJob = null;
    }
    
    @Override
    protected void copyResult(TargetableCommand tc){

        // The cast requires tc to be this same command type; any other type throws
        // ClassCastException.
        LookupRunningMigration61JobCommand result =
            (LookupRunningMigration61JobCommand) tc;
        
        this.batchJob = result.batchJob;
    }

    /**
     * @return the batchJob
     */
    public BatchJob getBatchJob() {
        return batchJob;
    }
    
    private static final class Executive {

        protected Executive() {
            // insulate against instantiation
        }
        
        public static void execute(LookupRunningMigration61JobCommand cmd) throws CommandException, SystemException {
            
            // The filter matches the CATEGORY constant shared with Ace61MigrationBatchJob, AND a
            // STATUS of 0 OR 1. Statuses are compared as short values.
            BatchJobProcessor processor = 
                (BatchJobProcessor) ComponentUtils.getBean("BatchJobProcessor");
            
            // migration jobs with status 0 (ready) or 1 (running)
            Filter jobFilter = 
                Filter.and(
                        Filter.equal("CATEGORY", Ace61MigrationBatchJob.CATEGORY )
                        ,Filter.or(
                            Filter.equal("STATUS", 
                                    (short) 0),
                            Filter.equal("STATUS", 
                                    (short) 1)
                )
            );
            
            BatchJob[] imsBatchJobs = processor.searchBatchJob(jobFilter,1);
            // A null array and an empty array both give a null result. If several jobs come back,
            // only the first is kept.
            if (imsBatchJobs != null && imsBatchJobs.length > 0){
                cmd.batchJob = imsBatchJobs[0];
            } else {
                cmd.batchJob = null;
            }
        }
    }
}
