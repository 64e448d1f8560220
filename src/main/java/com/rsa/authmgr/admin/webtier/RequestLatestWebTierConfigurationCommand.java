/*
 * Fetches the latest web tier configuration for one host. The caller sets the host name, the
 * online flag and the JVM, application server and TLS version strings. Execution looks up the
 * WebTierConfigurationAdministration bean, stores its answer in webtierComponentsDTO, and
 * copyResult carries that answer back onto the calling instance. Library exceptions thrown by the
 * bean are rewrapped as the command-layer exceptions of the same simple name, so callers only
 * handle command exception types.
 */
package com.rsa.authmgr.admin.webtier;

import com.rsa.authmgr.admin.webtier.data.WebTierConfigurationDTO;
import com.rsa.authmgr.internal.admin.webtier.WebTierConfigurationAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class RequestLatestWebTierConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = 2188671463243360136L;

    /**
     * Result slot: null until execution stores the bean's answer, and set back to null by reset.
     */
    private WebTierConfigurationDTO webtierComponentsDTO;
    /**
     * The inputs from here down are passed to getLatestWebTierConfiguration in declaration order;
     * none is checked here, so a null string reaches the bean unchanged.
     */
    private String hostName;
    private boolean webtierOnline;
    private String  jvmVersion;
    private String  appServerVersion;
    private String  tlsVersion;

    public RequestLatestWebTierConfigurationCommand() {
        super();
    }

    @Override
    public void reset() {
        // Only the result is cleared; hostName, webtierOnline and the version strings keep their
        // values, so the same inputs can be run again after a reset.
        webtierComponentsDTO = null;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        // Delegates to the static nested Executive, which writes the result straight into this
        // instance's field.
        Executive.execute(this);
    }

    private static final class Executive {

        public static void execute(RequestLatestWebTierConfigurationCommand cmd) throws InsufficientPrivilegeException, DataNotFoundException, WebtierConfigurationsPackageException,
                InvalidConfigurationException, InvalidArgumentException {

            // The bean is looked up by name on every run; if the registry returns an object of
            // another type, the cast throws ClassCastException.
            WebTierConfigurationAdministration wtAdministration = (WebTierConfigurationAdministration) ComponentUtils
                    .getBean("WebTierConfigurationAdministration");

            try {
                cmd.webtierComponentsDTO = wtAdministration.getLatestWebTierConfiguration(cmd.hostName, cmd.webtierOnline, cmd
                        .jvmVersion, cmd.appServerVersion, cmd.tlsVersion);
            }
            catch (com.rsa.common.InvalidArgumentException e) {
                // Each catch wraps the library exception in its command-layer counterpart with the
                // original inside; exceptions not listed here, such as runtime ones, propagate
                // unchanged.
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
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // tc must be the same command type or the cast throws; only the result is copied, so this
        // instance's input fields stay as the caller set them.
        RequestLatestWebTierConfigurationCommand returnedCmd = (RequestLatestWebTierConfigurationCommand) tc;
        this.webtierComponentsDTO = returnedCmd.webtierComponentsDTO;
    }

    public WebTierConfigurationDTO getWebtierComponentsDTO() {
        return webtierComponentsDTO;
    }

    public void setWebtierComponentsDTO(WebTierConfigurationDTO webtierComponents) {
        this.webtierComponentsDTO = webtierComponents;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * @return the webtierOnline
     */
    public boolean isWebtierOnline() {
        return webtierOnline;
    }

    /**
     * @param webtierOnline
     *            the webtierOnline to set
     */
    public void setWebtierOnline(boolean webtierOnline) {
        this.webtierOnline = webtierOnline;
    }

    /**
     * @return the jvmVersion
     */
    public String getJvmVersion() {
        return jvmVersion;
    }

    /**
     * @param jvmVersion the jvmVersion to set
     */
    public void setJvmVersion(String jvmVersion){
        this.jvmVersion = jvmVersion;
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
