/*
 * Pushes a caller-supplied critical notification configuration DTO to a named configuration
 * component. A caller fills the single DTO field through the setter, and isReadyToCallExecute
 * reports ready only when that field is non-null. performExecute then hands the command to the
 * nested Executive. Executive looks up the component by name, passes the DTO to its update method,
 * and rethrows each of four component exceptions as the command exception of the same simple name.
 * hasReturnResult reports false, so nothing is carried back, and reset returns the field to null.
 */
package com.rsa.criticalnotification;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.criticalnotification.data.CriticalNotificationConfigurationDTO;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.criticalnotification.CriticalNotificationConfiguration;

/**
 * Update CN configuration command.
 */
public final class UpdateCriticalNotificationConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = 371138541315202865L;

    /**
     * The setter assigns this by reference and does not copy it, so the command and the caller
     * share one DTO object.
     */
    private CriticalNotificationConfigurationDTO criticalNotificationConfigurationDTO;

    /**
     * @throws CommandException CommandException
     * @throws SystemException  SystemException
     */
    protected void performExecute() throws CommandException, SystemException {
        UpdateCriticalNotificationConfigurationCommand.Executive.execute(this);
    }

    /**
     * Reset criticalNotificationConfigurationDTO.
     */
    public void reset() {
        this.criticalNotificationConfigurationDTO = null;
    }

    protected boolean isReadyToCallExecute() {
        // Only null is rejected; a DTO with null strings or a null email list still counts as
        // ready and reaches the update call unchanged.
        if (this.criticalNotificationConfigurationDTO != null) {
            return true;
        }
        return false;
    }

    /**
     * No result is copied back, unlike the lookup command, which returns its DTO on the same field
     * type.
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * get criticalNotificationConfigurationDTO
     *
     * @return CriticalNotificationConfigurationDTO
     */
    public CriticalNotificationConfigurationDTO getCriticalNotificationConfigurationDTO() {
        return this.criticalNotificationConfigurationDTO;
    }

    /**
     * set criticalNotificationConfigurationDTO
     *
     * @param criticalNotificationConfigurationDTO CriticalNotificationConfigurationDTO
     */
    public void setCriticalNotificationConfigurationDTO(CriticalNotificationConfigurationDTO criticalNotificationConfigurationDTO) {
        this.criticalNotificationConfigurationDTO = criticalNotificationConfigurationDTO;
    }

    private static final class Executive {

        protected Executive() {
        }

        /**
         * @param cmd UpdateCriticalNotificationConfigurationCommand
         * @throws InvalidConfigurationException  InvalidConfigurationException
         * @throws InsufficientPrivilegeException InsufficientPrivilegeException
         * @throws DataNotFoundException          DataNotFoundException
         * @throws InvalidArgumentException       InvalidArgumentException
         */
        public static void execute(UpdateCriticalNotificationConfigurationCommand cmd)
                throws InvalidConfigurationException, InsufficientPrivilegeException,
                DataNotFoundException, InvalidArgumentException {

            // As in the lookup command, the bean is fetched by name and cast, so a different bean
            // type fails with ClassCastException before any update happens.
            CriticalNotificationConfiguration configuration =
                    (CriticalNotificationConfiguration)
                            ComponentUtils.getBean("CriticalNotificationConfiguration");
            try {
                configuration.updateCriticalNotificationConfiguration(cmd.getCriticalNotificationConfigurationDTO());
            } catch (com.rsa.common.InvalidConfigurationException e) {
                // Each wrapper keeps the component exception as its cause, while an unchecked
                // exception thrown by the update passes through these catch blocks unwrapped.
                throw new InvalidConfigurationException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }

        }
    }
}
