/*
 * Sends a set of shipping attribute definitions to the UCMConfiguration bean along with a
 * realm-level flag. The nested Executive converts the DTOs to internal attribute definitions and
 * passes both to updateUCMShippingAttributeDefinitions. No argument check is made. Lower-layer
 * failures are mapped to command-layer exceptions, and a final catch wraps anything else in
 * SystemException.
 */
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

public final class UpdateUCMShippingAttributeDefinitionsCommand
        extends TargetableCommand {

    private static final long serialVersionUID = -3403959328861532353L;

    private UCMAttributeDefinitionDTO[] attributeDefinitions;
    /**
     * Starts as true, so a command whose flag is never set passes true to the configuration
     * update.
     */
    private boolean realmLevel = true;

    /**
     * Update AttributeDefinitions
     */
    
    protected void performExecute() throws CommandException, SystemException,
            DataNotFoundException, InvalidArgumentException {
        Executive.execute(this);
    }

    /**
     * A static helper class responsible for executing requests
     */
    private static final class Executive {

        protected Executive() {

        }

        public static void execute(
                UpdateUCMShippingAttributeDefinitionsCommand cmd)
                throws CommandException, SystemException,
                DataNotFoundException, InvalidArgumentException {
            // The array is read without a null check: null makes the length read throw
            // NullPointerException, which the last catch wraps in SystemException. An empty array
            // is converted and sent like any other.
            UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");
            try {
                UCMAttributeDefinition[] bizDTOs = new UCMAttributeDefinition[cmd.attributeDefinitions.length];
                bizDTOs = AdminConverter.convert(cmd.attributeDefinitions);
                ucmConfig.updateUCMShippingAttributeDefinitions(bizDTOs,
                        cmd.realmLevel);
            } catch (GUID.UnknownGUIDTypeException e) {
                // An UnknownGUIDTypeException from the conversion or update calls above surfaces
                // as INVALID_GUID.
                throw new InvalidArgumentException(
                        "Invalid group guid.",
                        "INVALID_GUID", new Object());
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            }  catch (Exception e) {
                throw new SystemException(e);
            }
        }
    }

    /**
     * Resets the custom instance variables of the command.
     */
    public void reset() {
        // Returns both fields to the values a new instance starts with, so the flag goes back to
        // true.
        this.attributeDefinitions = null;
        this.realmLevel = true;
    }

    public void setAttributeDefinitions(
            UCMAttributeDefinitionDTO[] attributeDefinitions) {
        this.attributeDefinitions = attributeDefinitions;
    }

    public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
        return attributeDefinitions;
    }

    public void setRealmLevel(boolean realmLevel) {
        this.realmLevel = realmLevel;
    }
    
    public boolean isRealmLevel() {
        return this.realmLevel;
    }
}
