/*
 * Fetches the current critical notification configuration through a named component bean and
 * carries it back as a DTO on the command. performExecute hands the command to the nested
 * Executive, which looks up the configuration component and stores the retrieved DTO through the
 * setter. Executive also turns the component's privilege and not-found exceptions into the
 * command-layer types. hasReturnResult reports true, and copyResult copies the DTO reference from
 * another instance of this command, so the result travels in the single field, which reset clears
 * back to null.
 */
package com.rsa.criticalnotification;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.criticalnotification.data.CriticalNotificationConfigurationDTO;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.criticalnotification.CriticalNotificationConfiguration;

public class LookupCriticalNotificationConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = -2858939416907826024L;
    /**
     * Starts null and stays null until Executive stores the retrieved configuration or a caller
     * sets it.
     */
    private CriticalNotificationConfigurationDTO criticalNotificationConfigurationDTO = null;

    /**
     * @throws com.rsa.command.CommandException CommandException
     * @throws com.rsa.common.SystemException   SystemException
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * @return boolean
     */
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * @return byte
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @param tc Command
     * @throws com.rsa.common.SystemException SystemException
     */
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // The cast assumes tc is this same command type, and any other TargetableCommand raises
        // ClassCastException. The field is assigned by reference, so both commands then point at
        // the same DTO object.
        LookupCriticalNotificationConfigurationCommand result = (LookupCriticalNotificationConfigurationCommand) tc;
        this.criticalNotificationConfigurationDTO = result.criticalNotificationConfigurationDTO;
    }

    /**
     * Reset all field values.
     */
    public void reset() {
        criticalNotificationConfigurationDTO = null;
    }

    /**
     * get criticalNotificationConfigurationDTO
     *
     * @return CriticalNotificationConfigurationDTO
     */
    public CriticalNotificationConfigurationDTO getCriticalNotificationConfigurationDTO() {
        return criticalNotificationConfigurationDTO;
    }

    /**
     * set criticalNotificationConfigurationDTO
     *
     * @param criticalNotificationConfigurationDTO CriticalNotificationConfigurationDTO
     */
    public void setCriticalNotificationConfigurationDTO(
            CriticalNotificationConfigurationDTO criticalNotificationConfigurationDTO) {
        this.criticalNotificationConfigurationDTO = criticalNotificationConfigurationDTO;
    }

    private static final class Executive {

        protected Executive() {
        }

        /**
         * @param cmd LookupCriticalNotificationConfigurationCommand
         * @throws InsufficientPrivilegeException InsufficientPrivilegeException
         * @throws DataNotFoundException          DataNotFoundException
         */
        public static void execute(LookupCriticalNotificationConfigurationCommand cmd)
                throws InsufficientPrivilegeException, DataNotFoundException {

            // The bean is fetched by name and cast, so a bean registered under this name with
            // another type fails with ClassCastException before any retrieval happens.
            CriticalNotificationConfiguration configuration =
                    (CriticalNotificationConfiguration) ComponentUtils
                            .getBean("CriticalNotificationConfiguration");
            try {
                cmd.setCriticalNotificationConfigurationDTO(
                        configuration.retrieveCriticalNotificationConfiguration());
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Each component exception is wrapped in the command exception of the same simple
                // name, which keeps the original as the cause.
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }
    }
}
