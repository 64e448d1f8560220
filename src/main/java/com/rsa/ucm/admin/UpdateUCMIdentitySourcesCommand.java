/*
 * Saves the identity sources configured for one realm and records the display name for the
 * identity sources component. The caller sets the realm ID, the display name and, optionally, the
 * source DTOs, and execution passes to the nested Executive. Executive validates the realm ID and
 * name, then either replaces the realm's sources with the converted DTOs or, when none are given,
 * deletes the realm's sources, and last stores the display name. Lower-layer exceptions are mapped
 * to command-layer ones, and anything not matched earlier is wrapped in SystemException.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;

import java.util.HashMap;
import java.util.Map;

/**
 * Update/Sets UCM Administration Information
 * 
 */
public final class UpdateUCMIdentitySourcesCommand extends TargetableCommand {

    private static final long serialVersionUID = -19208240999312770L;

    /**
     * Null or empty selects the delete path in execute instead of the update path.
     */
    private UCMIdentitySourceDTO[] identitySources;
    private String componentDisplayName;
    /**
     * Parsed as a GUID during execution; it must be non-null and not "" to pass validation.
     */
    private String realmID = null;

    /**
     * Stores UCM Identity Source Information
     */
    protected void performExecute() throws InvalidArgumentException,
            CommandException, SystemException, DataNotFoundException,
            UCMLicenseException {
        Executive.execute(this);
    }

    /**
     * A static helper class responsible for executing requests
     */
    private static final class Executive {

        protected Executive() {

        }

        /**
         * Both argument checks run before the configuration bean is fetched, so bad input fails
         * before the bean is used. The catch blocks must keep the specific types ahead of the
         * final catch of Exception, which would otherwise absorb them, including the
         * com.rsa.common.InvalidArgumentException thrown by the checks here.
         */
        public static void execute(UpdateUCMIdentitySourcesCommand cmd)
                throws InvalidArgumentException, CommandException,
                SystemException, DataNotFoundException, UCMLicenseException {
            UCMConfiguration ucmConfig;
            try {
                if (cmd.realmID == null || cmd.realmID.equals("")) {
                    throw new com.rsa.common.InvalidArgumentException(
                            "Realm ID cannot be null",
                            "INVALID_ARGUMENT");
                }
                if (cmd.componentDisplayName == null
                        || cmd.componentDisplayName.equals("")) {
                    throw new com.rsa.common.InvalidArgumentException(
                            "Component display name cannot be null.",
                            "INVALID_ARGUMENT");
                }
                ucmConfig = (UCMConfiguration) ComponentUtils
                        .getBean("UCMConfiguration");
                // Example: an array of two DTOs is converted and sent with the realm's ID, while
                // null or a zero-length array deletes the realm's identity sources instead.
                if ((cmd.identitySources != null)
                        && (cmd.identitySources.length != 0)) {
                    UCMIdentitySource[] bizDTOs = new UCMIdentitySource[cmd.identitySources.length];
                    bizDTOs = AdminConverter.convert(cmd.identitySources);
                    // GUID.parse may throw UnknownGUIDTypeException for a realm ID it cannot
                    // parse, which the handler below reports as INVALID_GUID.
                    ucmConfig.updateUCMIdentitySources(bizDTOs,
                            GUID.parse(cmd.realmID).getId());
                } else {
                    ucmConfig.deleteUCMIdentitySources(GUID.parse(cmd.realmID)
                            .getId());
                }
                // Reached on both the update and the delete path, and only if that step returned
                // normally.
                updateComponentName(cmd.componentDisplayName);
            } catch (UnexpectedDataStoreException e) {
                // No cause is attached, so the data store detail is not passed to the caller.
                throw new InvalidArgumentException("Access denied",
                        "ACCESS_DENIED");
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(
                        "Invalid Identity Source or Realm guid.",
                        "INVALID_GUID");
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (Exception e) {
                // Catches every exception type not handled above, including unchecked ones and
                // failures from updateComponentName, and wraps it in SystemException.
                throw new SystemException(e);
            }
        }

        /**
         * Stores the component display name used for identity sources.
         * 
         * @param componentDisplayName
         *            The new componentDisplayName value
         */
        private static void updateComponentName(String componentDisplayName)
                throws Exception {
            // Writes a one-entry map under the identity sources key; exceptions are left to
            // propagate to execute, whose last catch turns them into SystemException.
            Map<String, Object> mapConfig = new HashMap<String, Object>(); //NOSONAR
            mapConfig.put("ucm.admin.IdentitySources.ComponentDisplayName",
                    componentDisplayName);
            UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");
            ucmConfiguration.setConfiguration(mapConfig);
        }
    }

    /**
     * 
     * @return The identity sources
     */
    public UCMIdentitySourceDTO[] getIdentitySources() {
        return identitySources;
    }

    /**
     * 
     * @param identitySources
     *            The new identitySources value
     */
    public void setIdentitySources(UCMIdentitySourceDTO[] identitySources) {
        this.identitySources = identitySources;
    }

    /**
     * Resets the identity sources of the command.
     */
    public void reset() {
        // Only the identity sources are cleared; the realm ID and display name keep their values
        // for the next run.
        this.identitySources = null;
    }

    /**
     * Gets the componentDisplayName attribute of the
     * UpdateUCMIdentitySourcesCommand object
     * 
     * @return The componentDisplayName value
     */
    public String getComponentDisplayName() {
        return componentDisplayName;
    }

    /**
     * Sets the componentDisplayName attribute of the
     * UpdateUCMIdentitySourcesCommand object
     * 
     * @param componentDisplayName
     *            The new componentDisplayName value
     */
    public void setComponentDisplayName(String componentDisplayName) {
        this.componentDisplayName = componentDisplayName;
    }

    /**
     * The value is checked against null and "" only when the command executes, not here.
     */
    public void setRealmID(String realmID) {
        this.realmID = realmID;
    }

    public String getRealmID() {
        return realmID;
    }
}
