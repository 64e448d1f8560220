package com.rsa.authmgr.admin.acemigrate61;

import com.rsa.authmgr.admin.acemigrate61.data.Migration61ParametersDTO;
import com.rsa.authmgr.internal.admin.acemigrate61.impl.Ace61MigrationBatchJobRunnerImpl;
import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;

/**
 * Batch Job used to create a job that migrates an ACE database
 * to the current format.
 * 
 */
public class Ace61MigrationBatchJob extends BatchJob implements Serializable {

    private static final long serialVersionUID = -7222037640691435097L;
    
    /**
     * Lookup commands filter batch jobs on this exact string, so changing it hides jobs already
     * stored under the old value.
     */
    public static final String CATEGORY = "Ace61MigrationBatchJobCategory";
    
    //fields contained directly on this batch job
    private Migration61ParametersDTO migrationParams = null;
    /**
     * Both flags default to false, which marks a full data migration; the data command sets the
     * delta flag and the log command sets the log flag.
     */
    private boolean isDeltaMigrationJob = false;
    private boolean logMigrationJob = false;
    
    /**
     * The category is set through super because this class overrides setCategory to ignore every
     * call; calling the override here would leave the category unset.
     */
    public Ace61MigrationBatchJob(){
        super();
        //set the category so that you can look this job up later
        super.setCategory(CATEGORY);
    }

    /**
     * Tells the batch framework how to start this job
     */
    public String retrieveBatchJobRunnerClassName() {
        // The framework starts the job by this class name, so renaming or moving the runner class
        // changes which jobs can be started.
        return Ace61MigrationBatchJobRunnerImpl.class.getCanonicalName();
    }

    /**
     * The migration writes the migrated data, so it runs on the primary only,
     * as AceMigrationBatchJob does.
     */
    @Override
    public InstanceRestriction getInstanceRestriction() {
        return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
    }

    /**
     * @return the migrationParams
     */
    public Migration61ParametersDTO getMigrationParams() {
        // Null until setMigrationParams is called; the constructor does not create parameters.
        return migrationParams;
    }

    /**
     * @param migrationParams the migrationParams to set
     */
    public void setMigrationParams(Migration61ParametersDTO migrationParams) {
        // Null is accepted and stored.
        this.migrationParams = migrationParams;
    }

    /**
     * Overriden so that you can not override the category of this 
     * job. 
     */
    @Override
    public void setCategory(String category) {
        //so that you can not override the category of this class
    }

    /**
     * Specify that this job is a delta migration job, that is a 
     * partial migration of ACE -> AM that is synchronizing changes 
     * to ACE at a particular point in time. 
     * 
     * @param isDeltaMigrationJob - true if this is a delta migration job
     */
    public void setDeltaMigrationJob(boolean isDeltaMigrationJob) {
        // Independent of the log flag: setting one never clears the other, so both can be true at
        // once.
        this.isDeltaMigrationJob = isDeltaMigrationJob;
    }

    /**
     * @return the isDeltaMigrationJob
     */
    public boolean isDeltaMigrationJob() {
        return this.isDeltaMigrationJob;
    }

    /**
     * @return the logMigrationJob boolean
     */
    public boolean isLogMigrationJob() {
        return logMigrationJob;
    }

    /**
     * @param logMigrationJob - true if this job is a specific request to 
     * migrate logs.
     */
    public void setLogMigrationJob(boolean logMigrationJob) {
        // Independent of the delta flag: setting this leaves isDeltaMigrationJob unchanged.
        this.logMigrationJob = logMigrationJob;
    }
}
