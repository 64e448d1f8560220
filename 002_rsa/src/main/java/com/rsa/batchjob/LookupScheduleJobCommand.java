/*
 * Fetches one schedule job by its id through the BatchJobProcessor bean and keeps it as the
 * result. The caller sets the id and optionally basicDetails before running an execute overload.
 * performExecute parses the id and does the lookup. When basic details are asked for, it replaces
 * the batch job held inside the schedule job with a SimpleBatchJob built from it, leaving the
 * schedule job object itself as returned.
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
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

public final class LookupScheduleJobCommand extends TargetableCommand {

    /**
     * Parsed by GUID.parse2 only during execution; an id of unknown GUID type becomes
     * InvalidArgumentException with code INVALID_GUID.
     */
    private String                  scheduleJobId;
    private ScheduleJob                scheduleJob;        
    private static final long       serialVersionUID = -3945658531026213436L;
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
            scheduleJob = processor.lookupScheduleJob(GUID.parse2(scheduleJobId));
            // The outer check skips the step when the lookup gave null, and the inner one skips it
            // when the schedule job holds no batch job, so neither case fails.
            if(basicDetails && scheduleJob != null)
            {
                BatchJob batchJob = scheduleJob.getJob();
                if(batchJob != null)
                {
                    // Changes the object the processor returned through setJob rather than
                    // building a new schedule job, so scheduleJob keeps the same reference.
                    scheduleJob.setJob(new SimpleBatchJob(batchJob));
                }
            }
        }
        catch (com.rsa.common.SystemException e) {
            // Passed on as is; only the checked lower-level exceptions below are rewrapped.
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
        return scheduleJobId != null;
    }

    /**
     * Carries over only the result; the receiving command's id and flag are left as they were.
     */
    protected void copyResult(TargetableCommand command) {
        scheduleJob = ((LookupScheduleJobCommand)command).scheduleJob; 
    }

    public void reset() {
    }

    public String getScheduleJobId() {
        return scheduleJobId;
    }

    public void setScheduleJobId(String scheduleJobId) {
        this.scheduleJobId = scheduleJobId;
    }

    public ScheduleJob getScheduleJob() {
        return scheduleJob;
    }

    public void setScheduleJob(ScheduleJob scheduleJob) {
        this.scheduleJob = scheduleJob;
    }

    public void setBasicDetails(boolean basicDetails) {
        this.basicDetails = basicDetails;
    }

    public boolean getBasicDetails()
    {
        return basicDetails;
    }

}
