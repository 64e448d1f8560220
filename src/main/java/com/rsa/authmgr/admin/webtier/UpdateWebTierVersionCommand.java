/*
 * Reports a host's current web tier version to the WebTierConfigurationAdministration bean, along
 * with the host's online flag and the JVM, application server and TLS version strings. Unlike the
 * customization command, currentVersion is a String here. hasReturnResult is false and nothing is
 * copied back, so the caller sees only a normal return or one of the rewrapped command-layer
 * exceptions. All six inputs are read from this instance's fields at execution time.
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

public class UpdateWebTierVersionCommand extends TargetableCommand {
    private static final long serialVersionUID = 3388129621583230510L;

    private String  hostName;
    /**
     * Version as text, passed first to updateLatestWebTierConfigurationVersion; null by default
     * and after reset.
     */
    private String    currentVersion;
    private boolean online;
    /**
     * These three strings go unchanged as the last three arguments, in the order JVM, application
     * server, TLS.
     */
    private String  jvmversion;
    private String  appServerVersion;
    private String  tlsVersion;

    @Override
    protected boolean hasReturnResult() {
        // No result is returned; the command carries no output field.
        return false;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        UpdateWebTierVersionCommand.Executive.execute(this);
    }

    private static final class Executive {

        public static void execute(UpdateWebTierVersionCommand cmd) throws InsufficientPrivilegeException, DataNotFoundException, WebtierConfigurationsPackageException,
                InvalidConfigurationException, InvalidArgumentException {

            WebTierConfigurationAdministration wtAdministration = (WebTierConfigurationAdministration) ComponentUtils
                    .getBean("WebTierConfigurationAdministration");
            try {
                // Arguments go version first, then host name and online flag, then the three
                // version strings; a null in any of them reaches the bean as is.
                wtAdministration.updateLatestWebTierConfigurationVersion(cmd.currentVersion, cmd.hostName, cmd.online, cmd.jvmversion,
                	cmd.appServerVersion, cmd.tlsVersion
                        );
            }
            catch (com.rsa.common.InvalidArgumentException e) {
                // Library exceptions are rethrown as the command-layer exceptions of the same
                // simple name, wrapping the original.
                throw new InvalidArgumentException(e);
            }
            catch (com.rsa.common.InsufficientPrivilegeException e) {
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
        // Only hostName and currentVersion are cleared; online and the three version strings keep
        // their values between runs.
        hostName = null;
        currentVersion = null;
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
    public String getCurrentVersion() {
        return currentVersion;
    }

    /**
     * @param currentVersion
     *            the currentVersion to set
     */
    public void setCurrentVersion(String currentVersion) {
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

    public String getJvmversion() {
        return jvmversion;
    }

    public void setJvmversion(String jvmversion) {
        this.jvmversion = jvmversion;
        }

    public String getAppServerVersion() {
        return appServerVersion;
    }

    public void setAppServerVersion(String appServerversion) {
        this.appServerVersion = appServerversion;

    }

    public String getTLSVersion() {
        return tlsVersion;
    }

    public void setTLSVersion(String tlsVersion) {
        this.tlsVersion = tlsVersion;

    }

}
