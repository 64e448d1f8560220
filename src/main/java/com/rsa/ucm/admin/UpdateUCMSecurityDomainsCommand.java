/*
 * Saves the security domains configured for one realm and records the display name for the
 * security domains component. The caller sets the realm ID, the display name and, optionally, the
 * domain DTOs. The nested Executive validates the ID and name, then either replaces the realm's
 * domains with the converted DTOs or deletes them when none are given, and finally stores the
 * display name. Lower-layer exceptions become command-layer exceptions, and anything left over is
 * wrapped in SystemException.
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
import com.rsa.ucm.admin.data.UCMSecurityDomainDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;

import java.util.HashMap;
import java.util.Map;

public final class UpdateUCMSecurityDomainsCommand
        extends TargetableCommand {

    private static final long serialVersionUID = 1412011761295512491L;

    /**
     * Null or empty selects the delete path in execute instead of the update path.
     */
    private UCMSecurityDomainDTO[] securityDomains;
    private String componentDisplayName;
    /**
     * Parsed with GUID.parse2 during execution; it must be non-null and not "" to pass validation.
     */
    private String realmID;

    /**
     * Update UCMSecurityDomain Administration Information
     */
    
    protected void performExecute() throws InvalidArgumentException,
            CommandException, SystemException, UCMLicenseException,
            DataNotFoundException {
        Executive.execute(this);
    }

    /**
     * A static helper class responsible for executing requests
     */
    private static final class Executive {

        protected Executive() {

        }

        public static void execute(UpdateUCMSecurityDomainsCommand cmd)
                throws InvalidArgumentException, CommandException,
                SystemException, UCMLicenseException, DataNotFoundException {
            // The bean is fetched outside the try, so a lookup failure is not mapped by the
            // handlers below. The argument checks come next and throw
            // com.rsa.common.InvalidArgumentException, which the matching catch wraps in the
            // command-layer type.
            UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");
            try {

                if (cmd.realmID == null || cmd.realmID.equals("")) {
                    throw new com.rsa.common.InvalidArgumentException(
                            "Realm ID cannot be null.",
                            "INVALID_ARGUMENT");
                }
               
                if (cmd.componentDisplayName == null
                        || cmd.componentDisplayName.equals("")) {
                    throw new com.rsa.common.InvalidArgumentException(
                            "Component Display name cannot be null.",
                            "INVALID_ARGUMENT");
                }
                // Example: three DTOs are converted and sent with the realm's ID, while null or a
                // zero-length array deletes the realm's security domains instead.
                if ((cmd.securityDomains != null)
                        && (cmd.securityDomains.length != 0)) {
                    UCMSecurityDomain[] bizDTOs = new UCMSecurityDomain[cmd.securityDomains.length];
                    bizDTOs = AdminConverter.convert(cmd.securityDomains);
                    // A realm ID that parse2 rejects with UnknownGUIDTypeException is reported by
                    // the handler below as INVALID_GUID.
                    ucmConfig.updateUCMSecurityDomains(bizDTOs, GUID
                            .parse2(cmd.realmID).getId());
                } else {
                    ucmConfig.deleteUCMSecurityDomains(GUID.parse2(cmd.realmID)
                            .getId());
                }
                // Runs after either the update or the delete, and only if that step returned
                // normally.
                updateComponentName(cmd.componentDisplayName);
            } catch (UnexpectedDataStoreException e) {
                throw new InvalidArgumentException("Access denied",
                        "ACCESS_DENIED");
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(
                        "Invalid group guid.",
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
                // Takes every exception not matched above, including unchecked ones and anything
                // thrown by updateComponentName, and wraps it in SystemException.
                throw new SystemException(e);
            }
        }

        /**
         * Stores the display name as a one-entry map under the security domains key. The catch
         * rethrows the same exception unchanged, so execute's handlers see its original type.
         */
        private static void updateComponentName(String componentDisplayName)
                throws Exception {
            try {
                Map<String, Object> mapConfig = new HashMap<String, Object>(); //NOSONAR
                mapConfig.put("ucm.admin.SecurityDomains.ComponentDisplayName",
                        componentDisplayName);
                UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils
                        .getBean("UCMConfiguration");
                ucmConfiguration.setConfiguration(mapConfig);
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * 
     * @return The securityDomains value
     */
    public UCMSecurityDomainDTO[] getSecurityDomains() {
        return securityDomains;
    }

    /**
     * 
     * @param securityDomains
     *            The new securityDomains value
     */
    public void setSecurityDomains(UCMSecurityDomainDTO[] securityDomains) {
        this.securityDomains = securityDomains;
    }

    /**
     * Resets the custom instance variables of the command.
     */
    public void reset() {
        // Clears all three inputs, so a reused command must have its realm ID and display name set
        // again before it passes validation.
        this.securityDomains = null;
        this.componentDisplayName = null;
        this.realmID = null;
    }

    /**
     * Gets the componentDisplayName attribute of the
     * UpdateUCMSecurityDomainsCommand object
     * 
     * @return The componentDisplayName value
     */
    public String getComponentDisplayName() {
        return this.componentDisplayName;
    }

    /**
     * Sets the componentDisplayName attribute of the
     * UpdateUCMSecurityDomainsCommand object
     * 
     * @param componentDisplayName
     *            The new componentDisplayName value
     */
    public void setComponentDisplayName(String componentDisplayName) {
        this.componentDisplayName = componentDisplayName;
    }

    public void setRealmID(String realmID) {
        this.realmID = realmID;
    }

    public String getRealmID() {
        return realmID;
    }
}
