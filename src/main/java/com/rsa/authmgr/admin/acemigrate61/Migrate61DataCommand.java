package com.rsa.authmgr.admin.acemigrate61;

import com.rsa.authmgr.admin.acemigrate61.converter.MigrationParametersConverter;
import com.rsa.authmgr.admin.acemigrate61.data.Migration61ParametersDTO;
import com.rsa.authmgr.admin.acemigrate61.exception.AceMigrationException;
import com.rsa.authmgr.internal.admin.acemigrate61.Ace61MigrationAdmin;
import com.rsa.authmgr.internal.admin.acemigrate61.data.MigrationParamsDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Command that submits an ACE 6.1 data migration batch job and returns
 * the GUID of the submitted job.
 *
 */
public class Migrate61DataCommand extends TargetableCommand {

    private static final long serialVersionUID = -6826371262103642646L;

    /**
     * Default constructor
     */
    public Migrate61DataCommand() {
        
    }

    /**
     * @param isDeltaMigration - true if this command should execute a delta  
     * migration job, which synchronizes ACE changes to Access Manager.  See
     * the {@link #setDeltaMigration(boolean)} javadocs.  
     */
    public Migrate61DataCommand(boolean isDeltaMigration) {
        this.isDeltaMigration = isDeltaMigration;
    }
    
    private Migration61ParametersDTO migrationParameters = null;
    
    private String jobGuid = null;
    
    /**
     * A flag that tells this command to execute a delta migration job that 
     * will synchronize ACE changes made at a given point in time to ACE.  
     * This is done by with the Ace61MigrationBatchJob.setDeltaMigrationJob 
     * interface.
     */
    private boolean isDeltaMigration = false;
    
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // Returns the submitted job's GUID from the executing instance to the caller's instance.
        Migrate61DataCommand result = (Migrate61DataCommand) tc;
        this.setJobGuid(result.getJobGuid());
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult(){
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.Command#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute(){
        return validateParameters();
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.Command#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 65;
    }

    
    /**
     * Dereferences migrationParameters directly, so calling execute before setMigrationParameters
     * throws NullPointerException instead of returning false.
     */
    private boolean validateParameters(){
        boolean result = true;
        
        //both the dump file and the license file are required
        if (StringUtils.isEmpty(this.migrationParameters.getDumpFileName())){
            result = false; 
        } else if (StringUtils.isEmpty(this.migrationParameters.getLicenseFileName())){
            result = false; 
        }
        return result; 
    }

    /* (non-Javadoc)
     * @see com.rsa.command.Command#performExecute()
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.Command#reset()
     */
    @Override
    public void reset() {
        // Only the parameters are cleared; jobGuid and isDeltaMigration keep their values across a
        // reset.
        migrationParameters = null;
    }

    /**
     * @return the migrationParameters
     */
    public Migration61ParametersDTO getMigrationParameters() {
        return migrationParameters;
    }

    /**
     * @param migrationParameters the migrationParameters to set
     */
    public void setMigrationParameters(
            Migration61ParametersDTO migrationParameters) {
        this.migrationParameters = migrationParameters;
    }

    /**
     * Command Executive
     * 
     */
    private static final class Executive  {       
        
        public static void execute(Migrate61DataCommand command)
                throws CommandException {
            try {
                //convert from command to the admin DTO
                MigrationParamsDTO adminParams = 
                    MigrationParametersConverter.convertCommandToBizDTO(command.migrationParameters);

                Ace61MigrationAdmin migrationAdmin =  
                    (Ace61MigrationAdmin) ComponentUtils.getBean("Ace61MigrationAdmin");

                // Parameters are checked by the admin bean before any job is created, so invalid
                // input never reaches the batch queue.
                migrationAdmin.validateDataMigrateParameters(adminParams);

                GUID jobID = null;
                BatchJobProcessor batchProcessor = 
                    (BatchJobProcessor) ComponentUtils.getBean("BatchJobProcessor");

                Ace61MigrationBatchJob batchJob = new Ace61MigrationBatchJob();
                batchJob.setName("ACE 6.1 Migration");
                
                // Example: dump "ace.dmp" and license "lic.rec" give the description "Migration of
                // ace.dmp using license lic.rec.".
                batchJob.setDescription("Migration of " 
                        + adminParams.getDumpFileName() 
                        + " using license " 
                        + adminParams.getLicenseFileName() 
                        + ".");
                
                batchJob.setDeltaMigrationJob(command.isDeltaMigration());
                // The job keeps the command-level DTO, not the converted admin DTO, so the runner
                // receives the caller's original parameter object.
                batchJob.setMigrationParams(command.migrationParameters);
                
                // After this line the job exists; a failure in the GUID steps below is still
                // reported as a submission error even though the job was queued.
                jobID = batchProcessor.addBatchJob(batchJob);

                //set the job ID on the return value of the command
                command.setJobGuid(jobID.getTypedGuid());
                // The job GUID is also written into the parameter object the job holds, because
                // that same object was passed to setMigrationParams.
                command.getMigrationParameters().setMjobid(jobID.getTypedGuid());
            } catch (InvalidArgumentException iae) {
                throw new com.rsa.command.exception.InvalidArgumentException(iae);
            } catch (Exception e){
                String message = e.getMessage();
                // Localizable exceptions supply a localized message; others fall back to
                // getMessage, which may be null and would appear as "null" in the text.
                if (e instanceof LocalizableException){
                    message = e.getLocalizedMessage();
                }
                throw new AceMigrationException("Error submitting job: " 
                        + message
                        , "ACEMIGRATE_UNEXPECTED_EXC"
                        );
            } 
        }
    }

    /**
     * @return the jobGuid
     */
    public String getJobGuid() {
        return jobGuid;
    }

    /**
     * @param jobGuid the jobGuid to set
     */
    public void setJobGuid(String jobGuid) {
        this.jobGuid = jobGuid;
    }

    /**
     * If this command instance should perform a delta migration from ACE 
     * to IMS/Access Manager.  Default value is false.  Must be set to
     * true in order to invoke a delta migration job.
     * 
     * @param isDeltaMigration the isDeltaMigration to set
     */
    public void setDeltaMigration(boolean isDeltaMigration) {
        this.isDeltaMigration = isDeltaMigration;
    }

    /**
     * If this is a delta migration job.  Default value is false. 
     * @return the isDeltaMigration
     */
    public boolean isDeltaMigration() {
        return isDeltaMigration;
    }
}
