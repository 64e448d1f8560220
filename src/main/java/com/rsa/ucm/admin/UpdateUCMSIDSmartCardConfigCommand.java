/*
 * Passes one SID smart card configuration DTO to the UCMSIDSmartCardConfigHelper bean. Execution
 * goes through the nested Executive, which hands the DTO over unchanged. For each of three
 * lower-layer failures, Executive writes an ERROR trace entry and rethrows the matching
 * command-layer exception.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.admin.data.UCMSIDSmartCardConfigDTO;
import com.rsa.ucm.internal.admin.UCMSIDSmartCardConfigHelper;

public class UpdateUCMSIDSmartCardConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = 1421769574016065763L;
    
    /**
     * Shared by all instances and used only to log the three failure cases in Executive.execute.
     */
    private static final TraceLog trace = TraceLog
    .getTraceLogger(UpdateUCMSIDSmartCardConfigCommand.class);

    /**
     * Not validated by this command; whatever is set, null included, is passed straight to the
     * helper.
     */
    private UCMSIDSmartCardConfigDTO dto;

    /**
     * Update UCM SID Smart Card configuration
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * Clears the DTO so a reused command does not resend the previous configuration.
     */
    public void reset() {
        this.dto = null;
    }

    /**
     * A static helper class responsible for executing requests
     */
    private static final class Executive {
        /**
         * The helper is fetched before the try, so a failure in the bean lookup is neither logged
         * nor mapped here. Each trace message is fixed text, and the original exception goes only
         * into the rethrown one.
         */
        public static void execute(UpdateUCMSIDSmartCardConfigCommand cmd)
                throws InvalidConfigurationException, DataNotFoundException,
                InsufficientPrivilegeException {
            UCMSIDSmartCardConfigHelper helper = (UCMSIDSmartCardConfigHelper) ComponentUtils
                    .getBean("UCMSIDSmartCardConfigHelper");

            try {
                helper.setConfig(cmd.dto);
            } catch (com.rsa.common.InvalidConfigurationException e) {
                trace.log(Level.ERROR,
                        "Invalid UCM SID Smart Card configuration");
                throw new InvalidConfigurationException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                    trace.log(Level.ERROR,
                            "UCM SID Smart Card meta data does not exist");
                    throw new DataNotFoundException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                trace
                        .log(
                                Level.ERROR,
                                "Caller does not have sufficient privileges to update UCM SID Smart Card configuration");
                throw new InsufficientPrivilegeException(e);
            }
        }
    }

    /**
     * 
     * @return The SID smart card configuration
     */
    public UCMSIDSmartCardConfigDTO getSIDSmartCardConfigDTO() {
        return this.dto;
    }

    /**
     * 
     * @param dto
     *            The new SID smart card configuration
     */
    public void setSIDSmartCardConfigDTO(UCMSIDSmartCardConfigDTO dto) {
        this.dto = dto;
    }
}
