/*
 * Fetches one batch job by its id through the BatchJobProcessor bean and keeps it as the result.
 * The caller sets the id and optionally basicDetails, then runs an execute overload.
 * performExecute parses the id and does the lookup; if basic details were asked for, it swaps the
 * job for a SimpleBatchJob built from it.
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
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

public final class LookupBatchJobCommand extends TargetableCommand {

    /**
     * Parsed only at execution, so the setter does not catch a malformed id; it surfaces there as
     * InvalidArgumentException with code INVALID_GUID.
     */
    private String                  batchJobId;
    /**
     * Result slot; null until execution, and it stays null when the processor returns null.
     */
    private BatchJob                batchJob;  
    private static final long       serialVersionUID = -3945658531026213433L;
    private boolean basicDetails;

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory(){
        return 70;
    }

    public void execute() throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    public void execute(final CommandTarget target) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException, CommandException,
            SystemException {
        super.execute(target);
    }

    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException {
        BatchJobProcessor processor = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");
        try {
            batchJob = processor.lookupBatchJob(GUID.parse2(batchJobId));
            // The null check avoids building a SimpleBatchJob from a missing job; with
            // basicDetails false the processor's object is kept as returned.
            if(basicDetails && batchJob != null)
            {
                batchJob = new SimpleBatchJob(batchJob);
            }
        }
        catch (com.rsa.common.SystemException e) {
            // Passed on unchanged, while the checked lower-level exceptions below are wrapped in
            // their command-layer counterparts.
            throw e;
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }

    protected boolean isReadyToCallExecute() {
        return batchJobId != null;
    }

    /**
     * Copies only the result, not the id or flag; the cast throws ClassCastException for a command
     * of another class.
     */
    protected void copyResult(TargetableCommand command) {
        batchJob = ((LookupBatchJobCommand)command).batchJob; 
    }

    public void reset() {
    }

    public String getBatchJobId() {
        return batchJobId;
    }

    public void setBatchJobId(String batchJobId) {
        this.batchJobId = batchJobId;
    }

    public BatchJob getBatchJob() {
        return batchJob;
    }

    public void setBatchJob(BatchJob batchJob) {
        this.batchJob = batchJob;
    }

    public void setBasicDetails(boolean basicDetails) {
        this.basicDetails = basicDetails;
    }

    public boolean getBasicDetails()
    {
        return basicDetails;
    }

}
