/*
 * Runs a pre-migration check of an ACE 6.1 dump and license through the Ace61MigrationAdmin bean
 * and returns the results to the caller. The caller sets the parameters and may set supressOutput.
 * isReadyToCallExecute requires both a dump file name and a license file name. The Executive
 * converts the parameters, calls preMigration, and converts the returned PreMigrationContext into
 * a Pre61MigrationResultsDTO kept on the command; copyResult then hands that to the caller's
 * instance. No batch job is submitted; the check runs while the command executes.
 */
package com.rsa.authmgr.admin.acemigrate61;

import com.rsa.authmgr.admin.acemigrate61.converter.MigrationParametersConverter;
import com.rsa.authmgr.admin.acemigrate61.converter.PreMigrationResultsConverter;
import com.rsa.authmgr.admin.acemigrate61.data.Migration61ParametersDTO;
import com.rsa.authmgr.admin.acemigrate61.data.Pre61MigrationResultsDTO;
import com.rsa.authmgr.admin.acemigrate61.exception.AceMigrationException;
import com.rsa.authmgr.internal.admin.acemigrate61.Ace61MigrationAdmin;
import com.rsa.authmgr.internal.admin.acemigrate61.PreMigrationContext;
import com.rsa.authmgr.internal.admin.acemigrate61.data.MigrationParamsDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Submits a request to verify a migration from ACE 6.1 and see if 
 * this migration is valid.
 *
 */
public class Migrate61PreMigrationCommand extends TargetableCommand {

    private static final long serialVersionUID = -2502043900706536082L;

    /**
     * Must be set before the command runs, because validateParameters reads from it.
     */
    private Migration61ParametersDTO migrationParameters = null;
    
    /**
     * Filled only after a successful execution; null before that.
     */
    private Pre61MigrationResultsDTO preMigrationResults = null; 
    
    /**
     * Passed as given as the second argument to preMigration; reset sets it back to false.
     */
    private boolean supressOutput = false; 
    
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        Migrate61PreMigrationCommand result = (Migrate61PreMigrationCommand) tc;
        // Only the results are copied back; the parameters and supressOutput stay as the caller
        // set them.
        this.setPreMigrationResults(result.getPreMigrationResults());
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
     * @see com.rsa.command.Command#getTxOption()
     */
    @Override
    protected byte getTxOption(){
        // Transaction option 0, the same value the running-job lookup command uses.
        return 0;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.Command#getCmdCategory()
     */
    protected byte getCmdCategory() {
        // Category 66, which sets this check apart from the submit commands that use 65.
        return 66;
    }

    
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
        // The previous preMigrationResults are left in place; only the inputs are reset.
        this.migrationParameters = null;
        this.supressOutput = false; 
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
        
        public static void execute(Migrate61PreMigrationCommand command)
                throws CommandException {
            try {
                //convert from command to the admin DTO
                MigrationParamsDTO adminParams = 
                    MigrationParametersConverter.convertCommandToBizDTO(command.migrationParameters);

                Ace61MigrationAdmin migrationAdmin =  
                    (Ace61MigrationAdmin) ComponentUtils.getBean("Ace61MigrationAdmin");

                // The admin bean receives the converted DTO and the suppress-output flag.
                PreMigrationContext preMigrateCtx = 
                    migrationAdmin.preMigration(adminParams, command.supressOutput);

                // A null context is treated as a failure, not as an empty result.
                if (preMigrateCtx == null){
                    throw new AceMigrationException(
                            "No results from pre-migration"
                            , "ACEMIGRATE_UNEXPECTED_EXC"
                            );
                }
                
                // Converts the admin-side context into the command-side results DTO that
                // copyResult returns.
                command.setPreMigrationResults(
                        PreMigrationResultsConverter.convertBizToCommandDTO(
                                preMigrateCtx));
                
            } catch (com.rsa.authmgr.internal.admin.acemigrate61.exception.AceMigrationException ame){
                // An internal-layer AceMigrationException is wrapped in the command-layer class of
                // the same name. This handler must come before the generic one below.
                throw new AceMigrationException(ame);
            } catch (InvalidArgumentException iae) {
                // Invalid parameters are rewrapped as the command-layer InvalidArgumentException,
                // not reported as an unexpected error.
                throw new com.rsa.command.exception.InvalidArgumentException(iae);
            }  catch (Exception e) {
                // Any other failure uses its localized message after the "Error processing
                // pre-migration: " prefix, and the original exception is passed as the only
                // message argument.
                String message = e.getLocalizedMessage();
                throw new AceMigrationException("Error processing pre-migration: " 
                        + message
                        , "ACEMIGRATE_UNEXPECTED_EXC"
                        , new Object[]{e}
                        );
            } 
        }
    }

    /**
     * @return the preMigrationResults
     */
    public Pre61MigrationResultsDTO getPreMigrationResults() {
        return preMigrationResults;
    }

    /**
     * @param preMigrationResults the preMigrationResults to set
     */
    public void setPreMigrationResults(Pre61MigrationResultsDTO preMigrationResults) {
        this.preMigrationResults = preMigrationResults;
    }

    /**
     * @return the supressOutput
     */
    public boolean isSupressOutput() {
        return supressOutput;
    }

    /**
     * @param supressOutput the supressOutput to set
     */
    public void setSupressOutput(boolean supressOutput) {
        this.supressOutput = supressOutput;
    }

}
