/*
 * Submits a batch job that migrates ACE 6.1 log entries and returns the new job's GUID as a
 * string. The caller sets a Migration61ParametersDTO, and isReadyToCallExecute requires its log
 * dump file name. The Executive then converts the parameters to the admin DTO and has the
 * Ace61MigrationAdmin bean validate them. It builds an Ace61MigrationBatchJob flagged as a log
 * migration and adds it to the BatchJobProcessor. The returned id is written to jobGuid and onto
 * the parameter DTO, and copyResult passes jobGuid to the caller's instance.
 */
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
 * Command that will start a new log migration job for the log
 * entries that should be migrated from ACE 6.1.  Must 
 * set the parameters on this command.
 * 
 *
 */
public class Migrate61LogCommand extends TargetableCommand {

    private static final long serialVersionUID = 3854487327765006480L;

    /**
     * Must be set before the command runs, because validateParameters reads from it.
     */
    private Migration61ParametersDTO migrationParameters = null;
    
    /**
     * Typed GUID string of the submitted job; null until execution succeeds.
     */
    private String jobGuid = null;
    
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        Migrate61LogCommand result = (Migrate61LogCommand) tc;
        // Only jobGuid is copied back; the mjobid set on the executed instance's parameters is
        // not.
        this.setJobGuid(result.getJobGuid());
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult(){
        // Returning true makes the framework call copyResult, which carries jobGuid back.
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.Command#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute(){
        return validateParameters();
    }

    private boolean validateParameters(){
        boolean result = true;
        
        //the log dump file is required
        if (StringUtils.isEmpty(this.migrationParameters.getLogDumpFileName())){
            result = false; 
        }
        return result; 
    }

    /**
     * Command performExecute method
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * Command reset method
     */
    @Override
    public void reset() {
        // Clears the parameters but leaves jobGuid from any earlier run.
        this.migrationParameters = null;
    }
    
    /**
     * @return the migration parameters
     */
    public Migration61ParametersDTO getMigrationParameters() {
        return this.migrationParameters;
    }

    /**
     * @param migrationParameters - the migration parameters to set
     */
    public void setMigrationParameters(
            Migration61ParametersDTO migrationParameters) {
        this.migrationParameters = migrationParameters;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.Command#getCmdCategory()
     */
    protected byte getCmdCategory(){
        // Category 65, the same value the data migration submit command uses.
        return 65;
    }
    
    /**
     * Command Executive
     * 
     */
    private static final class Executive  {       
        
        public static void execute(Migrate61LogCommand command)
                throws CommandException {
            try {
                //convert from command to the admin DTO
                MigrationParamsDTO adminParams = 
                    MigrationParametersConverter.convertCommandToBizDTO(command.migrationParameters);

                Ace61MigrationAdmin migrationAdmin =  
                    (Ace61MigrationAdmin) ComponentUtils.getBean("Ace61MigrationAdmin");

                // Validation runs before any job is built, so a rejected parameter set never adds
                // a job.
                migrationAdmin.validateLogMigrateParameters(adminParams);

                GUID jobID = null;
                BatchJobProcessor batchProcessor = 
                    (BatchJobProcessor) ComponentUtils.getBean("BatchJobProcessor");

                Ace61MigrationBatchJob batchJob = new Ace61MigrationBatchJob();
                batchJob.setName("ACE 6.1 Log migration");
                
                // For a log dump file named "logs.dmp" the description is "Migration of
                // logs.dmp.".
                batchJob.setDescription("Migration of " 
                        + adminParams.getLogDumpFileName() 
                        + ".");
                
                // Marks the job as a log migration; the delta flag keeps its default of false.
                batchJob.setLogMigrationJob(true);
                // The job stores the command-side DTO, not the converted adminParams.
                batchJob.setMigrationParams(command.migrationParameters);
                
                jobID = batchProcessor.addBatchJob(batchJob);

                //set the job ID on the return value of the command
                command.setJobGuid(jobID.getTypedGuid());
                // The same typed id is also stored as mjobid on the command's parameter DTO.
                command.getMigrationParameters().setMjobid(jobID.getTypedGuid());
            } catch (InvalidArgumentException iae) {
                // This handler must come before the generic one; otherwise a validation error
                // would become an AceMigrationException. It is rewrapped as the command-layer
                // InvalidArgumentException.
                throw new com.rsa.command.exception.InvalidArgumentException(iae);
            } catch (Exception e){
                // Any other failure becomes an AceMigrationException with key
                // ACEMIGRATE_UNEXPECTED_EXC. A LocalizableException supplies its localized
                // message, so a message "disk full" gives "Error submitting job: disk full".
                String message = e.getMessage();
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

}
