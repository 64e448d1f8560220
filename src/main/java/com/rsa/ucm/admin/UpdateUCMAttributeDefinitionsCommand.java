package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;

/**
 * Updates the list of attributes for IS Group
 */
public final class UpdateUCMAttributeDefinitionsCommand extends TargetableCommand {
    /** For Serializable */
    private static final long serialVersionUID = -3636250116794580943L;
    /**
     * Must be non-null before execute: its length is read before conversion.
     */
    private UCMAttributeDefinitionDTO[] attributeDefinitions;

    /** {@inheritDoc} */
    protected void performExecute() throws CommandException, SystemException, DataNotFoundException,
            InvalidArgumentException, UCMLicenseException {
        Executive.execute(this);
    }

    private static final class Executive {

        /** Protected constructor */
        protected Executive() {
        }

        /**
         * Execute this command.
         * 
         * @param cmd
         *            The Command.
         * @throws CommandException
         *             Any command exception.
         * @throws SystemException
         *             Any system exception.
         * @throws DataNotFoundException
         *             Thrown for any data not found.
         * @throws InvalidArgumentException
         *             Thrown for any invalid argument exception.
         * @throws UCMLicenseException
         *             Thrown for any licenses exception.
         */
        public static void execute(final UpdateUCMAttributeDefinitionsCommand cmd) throws CommandException,
                SystemException, DataNotFoundException, InvalidArgumentException, UCMLicenseException {
            try {
                UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
                // This array is replaced at once by the converter's result; it serves only to fail
                // fast with a NullPointerException, which ends up as a SystemException.
                UCMAttributeDefinition[] bizDTOs = new UCMAttributeDefinition[cmd.attributeDefinitions.length];
                // Create biz object
                bizDTOs = AdminConverter.convert(cmd.attributeDefinitions);
                ucmConfig.updateUCMAttributesForIS(bizDTOs);

            } catch (GUID.UnknownGUIDTypeException e) {
                // The original exception is dropped and a fixed message and key are used.
                throw new InvalidArgumentException("Invalid group guid.", "INVALID_GUID");
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (Exception e) {
                // Invalid argument and privilege exceptions from the update have no handler of
                // their own and come out here as SystemException.
                throw new SystemException(e);
            }
        }
    }

    /** {@inheritDoc} */
    public void reset() {
        attributeDefinitions = null;
    }

    /**
     * Set the list of attribute definitions
     * 
     * @param attributeDefinitions
     *            the attribute definitions
     */
    public void setAttributeDefinitions(final UCMAttributeDefinitionDTO[] attributeDefinitions) {
        this.attributeDefinitions = attributeDefinitions;
    }

    /**
     * get the list of attribute definitions
     * 
     * @return attribute definitions
     */
    public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
        return attributeDefinitions;
    }

}
