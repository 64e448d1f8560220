/*
 * Tells the WebTierConfigurationAdministration bean to record a customization version for a host,
 * together with the host's online flag. Nothing is brought back to the caller: hasReturnResult is
 * false and the class has no result field or copyResult override. The three inputs are set through
 * the setters before execution; any left unset go through as null, 0 or false. Library exceptions
 * from the bean are rewrapped as the matching command-layer exceptions.
 */
package com.rsa.authmgr.admin.webtier;

import com.rsa.authmgr.internal.admin.webtier.WebTierConfigurationAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class UpdateWebTierCustomizationVersionCommand extends TargetableCommand {

    private static final long serialVersionUID = 3388129621583230510L;

    private String  hostName;
    /**
     * Numeric version passed as the first argument of the update call; 0 is both its default and
     * the value reset restores.
     */
    private long    currentVersion;
    private boolean online;

    @Override
    protected boolean hasReturnResult() {
        // No result is returned; the command has no output field to fill.
        return false;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        UpdateWebTierCustomizationVersionCommand.Executive.execute(this);
    }

    private static final class Executive {

        public static void execute(UpdateWebTierCustomizationVersionCommand cmd) throws InsufficientPrivilegeException, DataNotFoundException, WebtierConfigurationsPackageException,
                InvalidConfigurationException, InvalidArgumentException {

            WebTierConfigurationAdministration wtAdministration = (WebTierConfigurationAdministration) ComponentUtils
                    .getBean("WebTierConfigurationAdministration");
            try {
                // The argument order differs from the field order: version first, then host name,
                // then the online flag.
                wtAdministration.updateLatestWebTierCustomizationVersion(cmd.currentVersion, cmd.hostName, cmd.online);
            }
            catch (com.rsa.common.InvalidArgumentException e) {
                // Each library exception is rethrown as the command exception of the same simple
                // name, with the original kept inside.
                throw new InvalidArgumentException(e);
            }catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.authmgr.internal.admin.webtier.WebtierConfigurationsPackageException e) {
                throw new WebtierConfigurationsPackageException(e);
            }
            catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }
    }

    @Override
    public void reset() {
        // Clears hostName and sets currentVersion to 0; online keeps its last value.
        hostName = null;
        currentVersion = 0L;
    }

    /**
     * @return the hostName
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param hostName
     *            the hostName to set
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * @return the currentVersion
     */
    public long getCurrentVersion() {
        return currentVersion;
    }

    /**
     * @param currentVersion
     *            the currentVersion to set
     */
    public void setCurrentVersion(long currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * @return the online
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * @param online
     *            the online to set
     */
    public void setOnline(boolean online) {
        this.online = online;
    }
}
