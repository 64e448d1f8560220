/*
 * Replaces the UCM administration groups and records the display name for the groups component.
 * The caller sets the group DTOs and the display name, and executing the command hands off to the
 * nested Executive. Executive checks both inputs, converts the DTOs to internal UCMGroup objects
 * and passes them to the UCMConfiguration bean, then writes the display name under its own
 * configuration key. Failures from the lower layer, which uses com.rsa.common exception types, are
 * rethrown as command-layer exceptions, and two of them become InvalidArgumentException with fixed
 * codes.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Update UCM Administration Group Parameters
 */
public final class UpdateUCMGroupsCommand extends TargetableCommand {

    private static final long serialVersionUID = 4783554531752919176L;

    /**
     * Set through setGroups and read by Executive.execute; it must hold at least one element for
     * execution to pass validation.
     */
    private UCMGroupDTO[] groups;
    /**
     * Must be non-null and not exactly "" when executed; a value of " " passes the check.
     */
    private String componentDisplayName;

    /**
     * Update UCMGroups
     */
    protected void performExecute() throws CommandException, SystemException,
            InvalidArgumentException, InsufficientPrivilegeException,
            DataNotFoundException, DuplicateDataException, UCMLicenseException {
        Executive.execute(this);
    }

    private static final class Executive {
        protected Executive() {

        }

        /**
         * The configuration bean is looked up before either check runs. The checks throw
         * com.rsa.common.InvalidArgumentException inside the try, and the matching catch below
         * wraps it in the command-layer InvalidArgumentException.
         */
        public static void execute(UpdateUCMGroupsCommand cmd)
                throws CommandException, SystemException,
                InvalidArgumentException, InsufficientPrivilegeException,
                DataNotFoundException, DuplicateDataException,
                UCMLicenseException {

            UCMConfiguration ucmConfig;
            try {
                ucmConfig = (UCMConfiguration) ComponentUtils
                        .getBean("UCMConfiguration");
                // An empty array is rejected the same way as null, so this command cannot be run
                // with zero groups.
                if (cmd.groups == null || cmd.groups.length == 0) {
                    throw new com.rsa.common.InvalidArgumentException(
                            "Group array is either empty or null",
                            "INSUFFICIENT_DATA");
                }

                if (cmd.componentDisplayName == null
                        || cmd.componentDisplayName.equals("")) {
                    throw new com.rsa.common.InvalidArgumentException(
                            "Component Display name cannot be null.",
                            "INVALID_ARGUMENT");
                }
                UCMGroup[] bizDTOs = new UCMGroup[cmd.groups.length];
                bizDTOs = AdminConverter.convert(cmd.groups);
                ucmConfig.updateUCMGroups(bizDTOs);
                // The name is written only after updateUCMGroups returns without throwing; if the
                // group update fails, this command does not write the display name.
                updateComponentName(cmd.componentDisplayName);
            } catch (UnexpectedDataStoreException e) {
                // UnexpectedDataStoreException reaches the caller as an access-denied argument
                // error, and the original exception is not passed along as a cause.
                throw new InvalidArgumentException(
                        "Access denied and cannot be performed now",
                        "ACCESS_DENIED");
            } catch (GUID.UnknownGUIDTypeException e) {
                // An UnknownGUIDTypeException from the conversion or update calls above surfaces
                // as INVALID_GUID.
                throw new InvalidArgumentException(
                        "Invalid group guid.",
                        "INVALID_GUID");
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            }
        }

        /**
         * Builds a one-entry map keyed "ucm.admin.Groups.ComponentDisplayName" and passes it to
         * setConfiguration, fetching the bean again rather than receiving it from execute. Any
         * exception, checked or unchecked, is wrapped in SystemException.
         */
        private static void updateComponentName(String componentDisplayName)
                throws SystemException {
            try {
                Map<String, Object> mapConfig = new HashMap<String, Object>(); //NOSONAR
                mapConfig.put("ucm.admin.Groups.ComponentDisplayName",
                        componentDisplayName);
                UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils
                        .getBean("UCMConfiguration");
                ucmConfiguration.setConfiguration(mapConfig);
            } catch (Exception e) {
                throw new SystemException(e);
            }
        }
    }

    /**
     * 
     * @return An array of UCMGroupDTO objects
     */
    public UCMGroupDTO[] getGroups() {
        return groups;
    }

    /**
     * Sets the groups property, an array of UCMGroupDTO objects, in this command. Call
     * this method before executing this command. When the cmd is run, these
     * groups will overwrite the groups in the system.
     * 
     * @param groups
     *            the array of UCMGroupDTO objects to set this cmd with.
     */
    public void setGroups(UCMGroupDTO[] groups) {
        // The array reference is stored as given, so changes the caller makes to it before
        // execution are seen when the command runs.
        this.groups = groups;
    }

    /**
     * Resets the custom instance variables of the command.
     */
    public void reset() {
        // Clears both inputs, so a reused command fails validation until they are set again.
        this.groups = null;
        componentDisplayName = null;
    }

    /**
     * Gets the componentDisplayName attribute of the UpdateUCMGroupsCommand
     * object
     * 
     * @return The componentDisplayName value
     */
    public String getComponentDisplayName() {
        return componentDisplayName;
    }

    /**
     * Sets the componentDisplayName attribute of the UpdateUCMGroupsCommand
     * object
     * 
     * @param componentDisplayName
     *            The new componentDisplayName value
     */
    public void setComponentDisplayName(String componentDisplayName) {
        this.componentDisplayName = componentDisplayName;
    }
}
