/*
 * Returns the current UCM SID smart card configuration without changing it, and takes no input.
 * performExecute hands the command to Executive, which fetches the helper bean and stores the
 * result of its getConfig call in the dto field. Not-found and insufficient-privilege failures are
 * first logged at ERROR through the class trace logger and then rethrown as the command-layer
 * exception types. reset clears the stored configuration.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.admin.data.UCMSIDSmartCardConfigDTO;
import com.rsa.ucm.internal.admin.UCMSIDSmartCardConfigHelper;

/**
 * Command that will deliver the UCM SID Smart Card Configuration to the
 * caller. The command does not modify the config in any way, it just
 * looks it up
 */
@SuppressWarnings("javadoc")
public class LookupUCMSIDSmartCardConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = 2002585427717810448L;

    /**
     * Shared by every instance; only Executive's error paths write to it.
     */
    private static final TraceLog trace = TraceLog.getTraceLogger(LookupUCMSIDSmartCardConfigCommand.class);

    private UCMSIDSmartCardConfigDTO dto;
    
    public LookupUCMSIDSmartCardConfigCommand() {
        
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {

        public static void execute(LookupUCMSIDSmartCardConfigCommand cmd)
        throws  DataNotFoundException, InsufficientPrivilegeException {
            UCMSIDSmartCardConfigHelper helper =
                (UCMSIDSmartCardConfigHelper)ComponentUtils.getBean("UCMSIDSmartCardConfigHelper");
             
            try {
            	// The helper already returns the DTO type, so no conversion step is needed before
            	// storing it.
            	cmd.dto = helper.getConfig();
            }
            catch (com.rsa.common.DataNotFoundException e) {
            	// Logging happens before the rethrow so the failure is traced even if the caller
            	// swallows the exception.
            	trace.log(Level.ERROR,
                "UCM SID Smart Card configuration could not be found");
                throw new DataNotFoundException(e);
            }
            catch (com.rsa.common.InsufficientPrivilegeException e) {
                trace.log(Level.ERROR,
                "Caller has insufficient privileges for UCM SID Smart Card config lookup");
                throw new InsufficientPrivilegeException(e);
            }
           
        }
    }
    
    /**
     * Returns the SID Smart Card Config DTO
     * @return the configuration
     */
    public UCMSIDSmartCardConfigDTO getSIDSmartCardConfigDTO()
    {
    	return dto;
    }
    
    /**
     * Sets the DTO to be returned 
     * @param dto DTO
     */
    public void setSIDSmartCardConfigDTO(UCMSIDSmartCardConfigDTO dto)
    {
    	this.dto = dto;
    }
    
    @Override
    public void reset() {
    	dto = null;
    }

}
