/*
 * Asks the Ace61MigrationAdmin component to clear migration staging data for a realm and a batch
 * job, and turns its exceptions into command-layer exceptions. The caller sets realmId and/or
 * batchJobId. The command framework checks isReadyToCallExecute, then performExecute hands the
 * command to the nested Executive, which looks up the admin bean and passes both values to
 * clearStagingData. Nothing is returned to the caller.
 */
package com.rsa.authmgr.admin.acemigrate61;

import com.rsa.authmgr.internal.admin.acemigrate61.Ace61MigrationAdmin;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.GUID;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public final class ClearStagingDataCommand extends TargetableCommand {

    private static final long serialVersionUID = 6758846881000713048L;
    
    /**
     * Both ids are passed to the admin bean as given; at least one must be non-empty before the
     * command is ready to run.
     */
    private String realmId = null;
    private String batchJobId = null;
    
    @Override
    protected void performExecute() throws CommandException, SystemException {
        ClearStagingDataCommand.Executive.execute(this);
    }

    @Override
    public void reset() {
        // With both ids cleared, the command is not ready until one of them is set again.
        this.realmId = null;
        this.batchJobId = null;
    }
    
    
    @Override
    protected boolean hasReturnResult(){
        // No result is returned, so there is nothing to copy back to the caller's instance.
        return false;
    }
    
    @Override
    protected boolean isReadyToCallExecute(){
        return validateParameters();
    }
    
    private boolean validateParameters(){
        boolean result = true;
        
        // Fails only when both ids are empty, because StringUtils.isEmpty treats null and ""
        // alike; realmId "r1" with a null batchJobId still passes.
        if (StringUtils.isEmpty(this.batchJobId)
                && StringUtils.isEmpty(this.realmId)) {
            result = false; 
        }
        
        return result; 
    }

    /**
     * @return the batchJobId
     */
    public String getBatchJobId() {
        return batchJobId;
    }

    /**
     * @param batchJobId the batchJobId to set
     */
    public void setBatchJobId(String batchJobId) {
        this.batchJobId = batchJobId;
    }
    
    /**
     * @return the realmId
     */
    public String getRealmId() {
        return realmId;
    }

    /**
     * @param realmId the realmId to set
     */
    public void setRealmId(String realmId) {
        this.realmId = realmId;
    }

    /**
     * Command Executive
     * 
     */
    private static final class Executive  {       
        
        public static void execute(ClearStagingDataCommand command)
                throws CommandException {
            try {
                Ace61MigrationAdmin migrationAdmin =  
                    (Ace61MigrationAdmin) ComponentUtils.getBean("Ace61MigrationAdmin");
                
                // The batch job id string is parsed into a GUID here, so a string that GUID.parse
                // rejects ends in the UnknownGUIDTypeException handler below.
                migrationAdmin.clearStagingData(command.realmId, 
                        GUID.parse(command.batchJobId));
                
            } catch (ObjectInUseException e) {
                // The com.rsa.common exceptions are wrapped in their same-named
                // com.rsa.command.exception types, so callers only see command exceptions.
                throw new com.rsa.command.exception.ObjectInUseException(e);
            } catch (ConcurrentUpdateException e) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // A batch job id that cannot be parsed becomes an InvalidArgumentException with
                // key "INVALID_GUID" and no message arguments.
                throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", new Object[0]);
            } 
        }
    }
}
