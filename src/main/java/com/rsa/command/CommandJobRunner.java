package com.rsa.command;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Handles the execution of Command on the BatchManager
 * 
 */
public class CommandJobRunner extends BatchJobRunner
{
    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.batchjob.common.BatchJobRunner#requireTransaction()
     */
    public boolean requireTransaction()
    {
        // Command jobs run without a transaction from the runner; the command controls its own.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.batchjob.common.BatchJobRunner#validate()
     */
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
    {
        // no validation required for a Command
        // it is the simple wrapper object of a TargetableCommand
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.batchjob.common.BatchJobRunner#checkAddJobPermission()
     */
    public void checkAddJobPermission() throws InsufficientPrivilegeException
    {
        // no special permission required for adding a background command
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.batchjob.common.BatchJobRunner#checkCancelPermission()
     */
    @Override
    public void checkCancelPermission() throws InsufficientPrivilegeException
    {
        // Status 1 is treated as executing; cancelling is refused only then, other states defer to
        // the base permission check.
        BatchJob batchJob = getBatchJob();
        // should not cancel background command while it is executing (status 1)
        if (batchJobHelper.getBatchJobStatus(batchJob.getId()) == 1)
        {
            throw new InsufficientPrivilegeException(
                    "Command job is currently executing. Cannot cancel job.",
                    "INSUFFICIENT_PRIVILEGE", null);
        }
        else
        {
            super.checkCancelPermission();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.batchjob.common.BatchJobRunner#cleanup()
     */
    public void cleanup() throws Exception
    {  
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.batchjob.common.BatchJobRunner#startBatchJob()
     */
    @SuppressWarnings("unchecked")
    public byte startBatchJob()
    {
        // just execute the command
        CommandJob batchJob = (CommandJob) getBatchJob();

        // Progress is fixed at 10 steps: 1 of 10 on start, 10 of 10 on success, so callers can see
        // the job has begun.
        batchJob.setTotalNumber(10);
        batchJob.setFinishedNumber(1);
        refreshProgress(); // make it visible ASAP

        Exception e = null;
        try
        {
            CommandServerEngine engine = (CommandServerEngine) ComponentUtils.getBean("CommandServerEngine");
            // Only non-null principals are added; a job without either runs with an empty
            // principal set.
            Set principals = new HashSet();
            if (batchJob.getRsaPrincipal() != null) {
                principals.add(batchJob.getRsaPrincipal());
            }
            if (batchJob.getRealmPrincipal() != null) {
                principals.add(batchJob.getRealmPrincipal());
            }
            // already preped before added
            TargetableCommand ret = engine.execute(
                                 new Subject(true,
                                         principals,
                                         Collections.EMPTY_SET,
                                         Collections.EMPTY_SET),
                                         batchJob.getCommand());
            // Stores the executed command so a later status lookup can return its results.
            batchJob.setCommand(ret);
        }
        catch (CommandException ex)
        {
            batchJob.setCommandException(ex);
            e = ex;
        }
        catch (SystemException ex)
        {
            batchJob.setSystemException(ex);
            e = ex;
        }
        // Returns 7 (failed) with the exception kept on the job, or 2 (finished);
        // searchBackgroundCommand reads the same codes.
        if (e != null)
        {
            batchJob.setErrorMessage(e.getMessage());
            return 7; // failed
        }
        else
        {
            batchJob.setFinishedNumber(10);
            refreshProgress(); // make it visible ASAP
            return 2; // finished
        }
    }
}
