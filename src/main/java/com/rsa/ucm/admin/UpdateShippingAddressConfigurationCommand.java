package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.ShippingAddressConfigurationDTO;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.ShippingAddressConfiguration;

/**
 * This command is used to update the ShippingAddressConfiguration.
 */
public class UpdateShippingAddressConfigurationCommand extends TargetableCommand {
    /** For Serialization. */
    private static final long serialVersionUID = -3010779227938227202L;
    /** The modified shipping address configurations */
    private ShippingAddressConfigurationDTO[] modifiedShippingConfigDTOs;

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     * @param tc
     *            a TargetableCommand
     * @throws SystemException
     *             the SystemException
     */
    protected void copyResult(final TargetableCommand tc) throws SystemException {
        // Copies back the array held by the target after execution.
        UpdateShippingAddressConfigurationCommand result = (UpdateShippingAddressConfigurationCommand) tc;
        this.modifiedShippingConfigDTOs = result.getModifiedShippingConfigDTOs();
    }

    /**
     * Execution specific to this command.
     * 
     * @throws CommandException
     *             The CommandException
     * @throws SystemException
     *             The SystemException
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /** Resets the Command */
    public void reset() {
        this.modifiedShippingConfigDTOs = null;
    }

    /**
     * Retrieves the modified ShippingAddressConfiguration.
     * 
     * @return Returns the modified ShippingAddressConfiguration.
     */
    public ShippingAddressConfigurationDTO[] getModifiedShippingConfigDTOs() {
        return modifiedShippingConfigDTOs;
    }

    /**
     * Sets the modified ShippingAddressConfiguration.
     * 
     * @param shippingConfigs
     *            To set the modified ShippingAddressConfiguration.
     */
    public void setModifiedShippingConfigDTOs(final ShippingAddressConfigurationDTO[] shippingConfigs) {
        this.modifiedShippingConfigDTOs = shippingConfigs;
    }

    /**
     * These overrides only call the superclass; they widen the declared exceptions so callers must
     * handle the not-found, argument and privilege cases.
     */
    public void execute() throws CommandException, SystemException, DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException {
        super.execute();
    }

    public void execute(final CommandTarget target) throws CommandException, SystemException, DataNotFoundException,
            InvalidArgumentException, InsufficientPrivilegeException {
        super.execute(target);
    }

    /** Nested class to perform the work. */
    private final static class Executive {

        /**
         * Perform the actual work of the command.
         * 
         * @param cmd
         *            The command object
         * @throws InsufficientPrivilegeException
         *             InsufficientPrivilegeException
         * @throws SystemException
         *             The system exception
         * @throws DataNotFoundException
         *             The data not found exception
         * @throws CommandException
         *             The command exception
         * @throws InvalidArgumentException
         *             The invalid argument exception
         */
        public static void execute(final UpdateShippingAddressConfigurationCommand cmd) throws CommandException,
                SystemException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {
            // A null or empty array returns without fetching the configuration bean or calling the
            // update.
            if (cmd.modifiedShippingConfigDTOs == null || cmd.modifiedShippingConfigDTOs.length == 0) {
                // Nothing to do.
                return;
            }
            try {
                UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
                ShippingAddressConfiguration[] shippingConfigs = AdminConverter
                        .convert(cmd.modifiedShippingConfigDTOs);

                ucmConfig.updateShippingAddressConfiguration(shippingConfigs);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (Exception e) {
                // Any exception not mapped above, including runtime ones, reaches the caller as a
                // SystemException.
                throw new SystemException(e);
            }
        }
    }
}
